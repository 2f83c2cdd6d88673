/*
 * Gives subclasses a lookup that turns a dimension resource into pixels, plus the shared
 * BitmapUtils from CoreCache, on top of RoundUtils.
 */
package com.bravonix.aframe.core.uitls;

import com.bravonix.aframe.core.CoreCache;
import com.lidroid.xutils.BitmapUtils;

/**
 * 旧的背景工具类
 */
public class BackgroudUtilsOld extends RoundUtils {

    protected static float getDimension(int Id) {
        return getContext().getResources().getDimension(Id);
    }

    protected static BitmapUtils getBitmapUtils() {
        return CoreCache.getBitmapUtils();
    }

}
