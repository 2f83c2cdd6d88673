/*
 * Replacement of outside code: xUtils 2's BitmapDisplayConfig.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {

    private BitmapSize bitmapMaxSize;

    /**
     * No setter exists for this, loadFailedDrawable or priority, so they stay null and 0; xUtils'
     * class lets callers set all three.
     */
    private Drawable loadingDrawable;

    private Drawable loadFailedDrawable;

    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    private int priority;

    public BitmapSize getBitmapMaxSize() {
        return bitmapMaxSize;
    }

    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    /**
     * Higher runs first among the loads that wait.
     */
    public int getPriority() {
        return priority;
    }

    public BitmapDisplayConfig cloneNew() {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.bitmapMaxSize = bitmapMaxSize;
        config.loadingDrawable = loadingDrawable;
        config.loadFailedDrawable = loadFailedDrawable;
        config.bitmapConfig = bitmapConfig;
        config.priority = priority;
        return config;
    }
}
