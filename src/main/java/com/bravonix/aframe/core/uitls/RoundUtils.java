/*
 * Protected static helpers that build solid-colour bitmaps and RoundedDrawable objects. Resources
 * come from the application context through getContext. Overloads that take an int radius, corner
 * or border treat it as a dimension resource id and resolve it with getDimension, while float
 * overloads take pixels. String colours go through Color.parseColor, which throws
 * IllegalArgumentException for a string it cannot parse.
 */
package com.bravonix.aframe.core.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.bravonix.aframe.core.CoreApplication;
import com.bravonix.aframe.core.view.RoundedDrawable;

/**
 * 画bitmap和drawable相关的工具类
 */
public class RoundUtils {
    protected static Context getContext() {
        return CoreApplication.getApplication();
    }

    protected static Bitmap getBitmap(int resourceId) {
        return BitmapFactory.decodeResource(getContext().getResources(), resourceId);
    }

    protected static float getDimension(int dimensionId) {
        return getContext().getResources().getDimension(dimensionId);
    }

    //------------以下只对bitmap的处理----------//

    /**
     * 获取指定背景的bitmap
     *
     * @param width
     * @param height
     * @param color
     * @return
     */
    protected static Bitmap getRectBitmap(int width, int height, String color) {
        Bitmap roundCornerBitmap = null;
        // A non-positive width or height yields null rather than a bitmap.
        if (width > 0 && height > 0) {
            roundCornerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundCornerBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.parseColor(color));
            paint.setAntiAlias(true);//设置画笔的锯齿效果
            canvas.drawRect(0, 0, width, height, paint);
        }
        return roundCornerBitmap;
    }

    /**
     * 将bitmap获取 有颜色背景的圆角bitmap
     *
     * @param width
     * @param height
     * @param color
     * @param roundPx
     * @return
     */
    protected static Bitmap getColorRoundBitmap(int width, int height, int color, float roundPx) {
        Bitmap roundCornerBitmap = null;
        if (width > 0 && height > 0) {
            // A zero or negative radius is replaced by 10 pixels.
            if (roundPx <= 0) {
                roundPx = 10;
            }
            roundCornerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundCornerBitmap);
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);//设置画笔的锯齿效果

            Rect rect = new Rect(0, 0, width, height);
            RectF rectF = new RectF(rect);

            //首先画出一个圆角 _rect和_rectF是一样大小的矩形
            canvas.drawARGB(0, 0, 0, 0); //transparent!
            // The bitmap starts fully transparent, so the area outside the rounded rectangle, at
            // the corners, stays transparent.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            //只显示圆角矩形 去除其它区域
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(roundCornerBitmap, rect, rect, paint);

        }
        return roundCornerBitmap;
    }

    /**
     * 将bitmap获取 有颜色背景的圆角bitmap
     *
     * @param width
     * @param height
     * @param color
     * @param roundPx
     * @return
     */
    protected static Bitmap getColorRoundBitmap(int width, int height, String color, float roundPx) {

        return getColorRoundBitmap(width, height, Color.parseColor(color), roundPx);
    }

    /**
     * Java picks this overload for an int literal, so getColorRoundBitmap(w, h, "#ffffff", 10)
     * reads 10 as a dimension resource id, not as 10 pixels.
     */
    protected static Bitmap getColorRoundBitmap(int width, int height, String color, int dimension) {

        return getColorRoundBitmap(width, height, Color.parseColor(color), getDimension(dimension));
    }

    /**
     * 获取有颜色的圆bitmap
     *
     * @param edge
     * @param color
     * @return
     */
    protected static Bitmap getColorCircleBitmap(int edge, String color) {
        // A radius of half the edge turns the square into a circle, e.g. edge 40 gives radius 20.
        return getColorRoundBitmap(edge, edge, color, edge / 2.0F);
    }

    protected static Bitmap getColorCircleBitmap(int edge, int color) {
        return getColorRoundBitmap(edge, edge, color, edge / 2.0F);
    }

    //---------以下是对drawable的处理------------//

    /**
     * 获取指定背景的drawable
     *
     * @param width 背景宽度值
     * @param height 背景高度值
     * @param color 背景颜色值
     * @param corner 四个圆角弧度
     * @param borderColor 外边框颜色
     * @param borderWidth
     * @return 新的RoundedDrawable
     */
    protected static Drawable getRoundedDrawable(int width, int height, String color, int corner,
                                                 String borderColor, int borderWidth) {
        // The rectangle is filled with the colour, then RoundedDrawable gets the corner radius and
        // border width, both resolved from dimension resource ids.
        Bitmap bitmap = getRectBitmap(width, height, color);
        RoundedDrawable roundedDrawable = new RoundedDrawable(bitmap);
        roundedDrawable.setCornerRadius(getDimension(corner));
        roundedDrawable.setBorderColor(Color.parseColor(borderColor));
        roundedDrawable.setBorderWidth(getDimension(borderWidth));
        return roundedDrawable;
    }

    protected static Drawable getRoundDrawable(Bitmap bitmap, float bitmapRound) {
        if (bitmap == null) {
            return null;
        }
        // As with bitmaps, a radius of zero or less falls back to 10 pixels.
        if (bitmapRound <= 0) {
            bitmapRound = 10;
        }
        Drawable drawable = new RoundedDrawable(bitmap);
        ((RoundedDrawable) drawable).setCornerRadius(bitmapRound);
        return drawable;
    }

    /**
     * 获取指定背景的圆角Drawable
     *
     * @param bitmap 原背景图片
     * @param bitmapRound 圆角弧度
     * @return Drawable
     */
    protected static Drawable getRoundDrawable(Bitmap bitmap, int bitmapRound) {
        // Here bitmapRound is a dimension resource id resolved to pixels.
        return getRoundDrawable(bitmap, getDimension(bitmapRound));
    }

    /**
     * Because edge / 2 is a float, this calls the float overload, so bitmapId is a drawable
     * resource and edge is in pixels; 48f gives radius 24.
     */
    protected static Drawable getCircleDrawable(float edge, int bitmapId) {
        return getRoundDrawable(bitmapId, edge / 2);
    }

    protected static Drawable getCircleDrawable(float edge, Bitmap bitmapId) {
        if (bitmapId == null) {
            return null;
        }
        return getRoundDrawable(bitmapId, edge / 2);
    }


    /**
     * 获取指定背景的圆角drawable
     *
     * @param bitmapId 照片id
     * @param bitmapRound 圆角弧度
     * @return Drawable
     */
    protected static Drawable getRoundDrawable(int bitmapId, float bitmapRound) {
        // BitmapFactory.decodeResource returns null when the resource cannot be decoded, and the
        // bitmap overload then returns null.
        return getRoundDrawable(getBitmap(bitmapId), bitmapRound);
    }

    /**
     * 获取指定背景的圆角drawable
     *
     * @param bitmapId 照片id
     * @param bitmapRound 圆角弧度(使用资源Dimension)
     * @return Drawable
     */
    protected static Drawable getRoundDrawable(int bitmapId, int bitmapRound) {
        return getRoundDrawable(getBitmap(bitmapId), getDimension(bitmapRound));
    }
}
