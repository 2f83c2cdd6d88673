/*
 * Replacement of outside code: xUtils 2's OtherUtils.
 */
package com.lidroid.xutils.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class OtherUtils {

    /**
     * The folder dirName in the app's external cache, or in its internal cache when no external
     * storage is mounted.
     */
    public static String getDiskCacheDir(Context context, String dirName) {
        File cache = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cache = context.getExternalCacheDir();
        }
        if (cache == null) {
            cache = context.getCacheDir();
        }
        return cache.getPath() + File.separator + dirName;
    }
}
