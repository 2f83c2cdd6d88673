/*
 * Replacement of outside code: xUtils 2's BitmapCommonUtils.
 */
package com.lidroid.xutils.bitmap;

import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {

    /**
     * The size a picture needs for this view: its laid-out, then its asked-for size, and the given
     * maximum where the view tells none.
     */
    public static BitmapSize optimizeMaxSizeByView(View view, int maxWidth, int maxHeight) {
        int width = view.getWidth();
        int height = view.getHeight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (width <= 0 && lp != null) {
            width = lp.width;
        }
        if (height <= 0 && lp != null) {
            height = lp.height;
        }
        return new BitmapSize(width > 0 ? width : maxWidth, height > 0 ? height : maxHeight);
    }
}
