/*
 * Clips the ImageView's own drawing to an oval or a rounded rectangle over the whole view. The
 * clip is rebuilt on each draw from the current size, so the picture keeps its padding and scale
 * type inside the clip.
 */
package com.bravonix.aframe.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravonix.aframe.R;

/**
 * An ImageView whose picture shows with round corners (corner_radius), or as an oval (oval).
 */
public class RoundedImageView extends ImageView {

    private float cornerRadius;

    private boolean oval;

    /**
     * Reused across draws and reset at each one.
     */
    private final Path clip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor reads the XML attributes; a view built in code starts with radius
        // 0 and no oval, and oval has no setter.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
        oval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
        a.recycle();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        clip.reset();
        if (oval) {
            clip.addOval(rect, Path.Direction.CW);
        } else {
            clip.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // save and restore keep the clip from reaching what is drawn on this canvas after the
        // view.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
