/*
 * Replacement of outside code: xUtils 2's AsyncDrawable: the loading picture a view shows while its
 * load task runs, which also tells the task whether the view still waits for it.
 */
package com.lidroid.xutils.bitmap.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;

import java.lang.ref.WeakReference;

public class AsyncDrawable<T extends View> extends Drawable {

    private final Drawable baseDrawable;

    private final WeakReference<BitmapUtils.BitmapLoadTask<T>> taskReference;

    public AsyncDrawable(Drawable drawable, BitmapUtils.BitmapLoadTask<T> task) {
        baseDrawable = drawable;
        taskReference = new WeakReference<BitmapUtils.BitmapLoadTask<T>>(task);
    }

    public BitmapUtils.BitmapLoadTask<T> getBitmapWorkerTask() {
        return taskReference.get();
    }

    @Override
    public void draw(Canvas canvas) {
        if (baseDrawable != null) {
            baseDrawable.setBounds(getBounds());
            baseDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (baseDrawable != null) {
            baseDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (baseDrawable != null) {
            baseDrawable.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        return baseDrawable == null ? PixelFormat.TRANSPARENT : baseDrawable.getOpacity();
    }
}
