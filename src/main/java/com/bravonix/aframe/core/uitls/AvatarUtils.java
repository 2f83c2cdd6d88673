/*
 * Builds group avatars by drawing two to five source bitmaps as overlapping circles on a square
 * canvas of the given side. The private six-argument getBitmap makes each circle: it fills a disc,
 * clears a slightly larger disc where a neighbour sits, then paints the source image, stretched by
 * zoomBitmap, only into the pixels still opaque. The cut-out offsets are chosen so each circle is
 * notched by the next one around the group. This leaves a transparent gap of the border width
 * between circles.
 */
package com.bravonix.aframe.core.uitls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class AvatarUtils {

    /**
     * The layout is defined on an 800-pixel reference square and scaled by rate. For w = 400, rate
     * is 0.5, giving 165-pixel circles with radius 82 and a 12-pixel border.
     */
    public static Bitmap getBitmap(int w, Bitmap leftTopBitmap, Bitmap rightTopBitmap, Bitmap leftBottomBitmap, Bitmap rightBottomBitmap, Bitmap centerBitmap) {
        int b = w;

        float rate = b / 800f;
        int size = (int) (165 * 2 * rate);//大圆直径
        int r = (int) (165 * rate);//大圆半径
        int bw = (int) (24 * rate);//边框大小

        Bitmap outBitmap = Bitmap.createBitmap(b, b, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ff0000"));
        paint.setAntiAlias(true);

        //五个圆围成一圈，每个圆按相邻圆的位置裁出边框缺口
        canvas.drawBitmap(getBitmap(size, r, bw, (int) (-258 * rate), (int) (148 * rate), leftTopBitmap), (int) (235 * rate), (int) (12 * rate), paint);
        // Each cut-out offset plus the 24-unit border lands on another circle's draw position. The
        // circle drawn at (235, 12) above uses (-258, 148), which gives (1, 184), next to this
        // circle at (0, 183); the five notches chain around the ring.
        canvas.drawBitmap(getBitmap(size, r, bw, (int) (67 * rate), (int) (253 * rate), rightTopBitmap), 0, (int) (183 * rate), paint);

        canvas.drawBitmap(getBitmap(size, r, bw, (int) (267 * rate), (int) (-23 * rate), leftBottomBitmap), (int) (90 * rate), (int) (459 * rate), paint);
        canvas.drawBitmap(getBitmap(size, r, bw, (int) (67 * rate), (int) (-299 * rate), rightBottomBitmap), (int) (380 * rate), (int) (459 * rate), paint);

        canvas.drawBitmap(getBitmap(size, r, bw, (int) (-258 * rate), (int) (-194 * rate), centerBitmap), (int) (470 * rate), (int) (183 * rate), paint);

        return outBitmap;
    }

    public static Bitmap getBitmap(int b, Bitmap leftTopBitmap, Bitmap rightTopBitmap, Bitmap leftBottomBitmap, Bitmap rightBottomBitmap) {

        float a = 0.52f;//圆直径占边长的比率
        float i = 0.05f;//边框粗细占边长的比率

        int size = (int) (a * b);//大圆直径
        int r = (int) (a * b / 2);//大圆半径

        int bw = (int) (i * b);//边框大小
        // clearNear and clearFar are a neighbour's position relative to this circle, shifted back
        // by bw because the cleared disc is bw larger on each side. The notches form a cycle:
        // top-left is cut by bottom-left, bottom-left by bottom-right, bottom-right by top-right,
        // and top-right by top-left.
        int clearNear = (int) ((1f - a - i) * b);//裁剪圆的正向偏移
        int clearFar = (int) ((a - i - 1f) * b);//裁剪圆的反向偏移
        // Places the right and lower circles flush with the far edges, since start + size is about
        // b.
        int start = (int) ((1f - a) * b);//右侧/下侧圆的起点

        Bitmap outBitmap = Bitmap.createBitmap(b, b, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ff0000"));
        paint.setAntiAlias(true);

        canvas.drawBitmap(getBitmap(size, r, bw, -bw, clearNear, leftTopBitmap), 0, 0, paint);
        canvas.drawBitmap(getBitmap(size, r, bw, clearFar, -bw, rightTopBitmap), start, 0, paint);
        canvas.drawBitmap(getBitmap(size, r, bw, clearNear, -bw, leftBottomBitmap), 0, start, paint);
        canvas.drawBitmap(getBitmap(size, r, bw, -bw, clearFar, rightBottomBitmap), start, start, paint);

        return outBitmap;
    }

    public static Bitmap getBitmap(int b, Bitmap leftTopBitmap, Bitmap rightTopBitmap, Bitmap bottomBitmap) {

        float a = 0.52f;//圆直径占边长的比率
        float i = 0.05f;//边框粗细占边长的比率

        int size = (int) (a * b);//大圆直径
        int r = (int) (a * b / 2);//大圆半径

        int bw = (int) (i * b);//边框大小
        int tMarginLeftLeftTop = 0;
        // The centres form an equilateral triangle of side s = (1 - a) * b. The two lower circles
        // sit s apart, and the bottomBitmap circle sits midway between them, s * sqrt(3) / 2
        // higher. The offsets (2 - sqrt(3)) / 4 * s and (2 + sqrt(3)) / 4 * s leave equal margins
        // above and below, so the group is centred vertically.
        int tMarginTopLeftTop = (int) ((1f - a) * b * (2 + Math.sqrt(3)) / 4);

        int tMarginLeftRightTop = (int) ((1f - a) * b);
        int tMarginTopRightTop = tMarginTopLeftTop;

        int tMarginLeftBottom = (int) ((1f - a) * b / 2);
        int tMarginTopBottom = (int) ((1f - a) * b * (2 - Math.sqrt(3)) / 4);

        Bitmap outBitmap = Bitmap.createBitmap(b, b, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ff0000"));
        paint.setAntiAlias(true);

        canvas.drawBitmap(getBitmap(size, r, bw, (int) ((1f - a - i) * b), -bw, leftTopBitmap), tMarginLeftLeftTop, tMarginTopLeftTop, paint);

        // mbH is the triangle height as a fraction of b, plus or minus the border fraction, and
        // gives the vertical offset of the neighbour's cleared disc. Here too the three notches
        // form a cycle.
        double mbH = (1f - a) / 2 * Math.sqrt(3) + i;
        canvas.drawBitmap(getBitmap(size, r, bw, -(int) (b * ((1f - a) / 2 + i)), -(int) (b * mbH), rightTopBitmap), tMarginLeftRightTop, tMarginTopRightTop, paint);

        mbH = (1f - a) / 2 * Math.sqrt(3) - i;
        canvas.drawBitmap(getBitmap(size, r, bw, -(int) (b * ((1f - a) / 2 + i)), (int) (b * mbH), bottomBitmap), tMarginLeftBottom, tMarginTopBottom, paint);

        return outBitmap;
    }

    public static Bitmap getBitmap(int b, Bitmap leftTopBitmap, Bitmap rightBottomBitmap) {

        float a = 0.6f;//圆直径占边长的比率
        float i = 0.06f;//边框粗细占边长的比率

        Bitmap outBitmap = Bitmap.createBitmap(b, b, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ff0000"));
        paint.setAntiAlias(true);

        int size1 = (int) (b * a);//大rect直径/大rect边长
        int r1 = (int) (b * a / 2);//大rect半径

        Rect rect1 = new Rect(0, 0, size1, size1);
        RectF rectF1 = new RectF(rect1);

        // The first circle is drawn straight onto the output canvas, so the CLEAR below cuts into
        // it directly.
        canvas.drawRoundRect(rectF1, r1, r1, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // The cleared square is the second circle enlarged by the border width on every side. With
        // b = 100 it runs roughly from 34 to 106, and the part beyond 100 is clipped.
        int size2 = (int) (b * (1 - a - i));//小rect起点
        int size4 = (int) (b * (1 + i));//小rect终点

        int r2 = (int) (b * (a / 2 + i));//小rect半径

        Rect rect2 = new Rect(size2, size2, size4, size4);
        RectF rectF2 = new RectF(rect2);
        canvas.drawRoundRect(rectF2, r2, r2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(zoomBitmap(leftTopBitmap, size1, size1), 0, 0, paint);

        // SRC_OVER lets the second circle paint over the first at full size with no notch, so the
        // gap comes only from the cut above.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        Bitmap b1 = getBitmap(rightBottomBitmap, size1, r1);
        int start = (int) (b * (1 - a));
        canvas.drawBitmap(b1, start, start, paint);

        return outBitmap;
    }

    /**
     * 圆形头像，并按(l, t)处的外圆裁掉边框缺口
     */
    private static Bitmap getBitmap(int b, int r, int bw, int l, int t, Bitmap leftTop) {
        // The disc is a rounded rect with corner radius r, which makes a circle when r is half of
        // b. The cleared rect is b + 2 * bw wide with radius r + bw, so its edge runs bw outside
        // the neighbour circle. (l, t) is its top-left corner in this bitmap's coordinates.
        Bitmap outBitmap = Bitmap.createBitmap(b, b, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ff0000"));
        paint.setAntiAlias(true);

        Rect rect1 = new Rect(0, 0, b, b);
        RectF rectF1 = new RectF(rect1);
        canvas.drawRoundRect(rectF1, r, r, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        Rect rect2 = new Rect(l, t, l + b + bw * 2, t + b + bw * 2);
        RectF rectF2 = new RectF(rect2);
        canvas.drawRoundRect(rectF2, r + bw, r + bw, paint);
        // SRC_IN keeps the image only where the disc survived, so the red paint colour never
        // shows. The image is first stretched to exactly b by b.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(zoomBitmap(leftTop, b, b), 0, 0, paint);
        return outBitmap;
    }

    /**
     * Draws jpgBitmap into a b-by-b rounded rect of corner radius r with no notch, using the same
     * disc-then-SRC_IN masking.
     */
    private static Bitmap getBitmap(Bitmap jpgBitmap, int b, int r) {
        Bitmap outBitmap = Bitmap.createBitmap(b, b, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ff0000"));
        paint.setAntiAlias(true);

        Rect rect = new Rect(0, 0, b, b);
        RectF rectF = new RectF(rect);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, r, r, paint);//第二个参数是x半径，第三个参数是y半径
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(zoomBitmap(jpgBitmap, b, b), rect, rect, paint);
        return outBitmap;
    }

    private static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept. For example, a 300 by
        // 150 bitmap scaled to 100 by 100 shrinks by 1/3 across and 2/3 down.
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

}
