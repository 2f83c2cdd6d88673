/*
 * Builds one composite avatar from several picture uris and shows it on a view through the base
 * bitmap loader. display sizes the output from the view, stores the list, the width and a scale
 * rate in fields, and starts a load task built with the first uri. When the task is built it
 * copies those fields, then in the background it fetches each picture and lays out two to five
 * circular tiles on one square bitmap. Tile positions are designed on an 800-unit square and
 * scaled by rate. Each tile has a crescent cut where the next tile overlaps it, leaving a gap of
 * width d.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bravonix.aframe.core.CoreApplication;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.AsyncDrawable;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.task.PriorityExecutor;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.List;

/**
 * Shares the base class caches, executors and pause state; the constructors only pass their
 * settings to it.
 */
public class MultiBitmapUtils extends BitmapUtils {

    public MultiBitmapUtils(Context context, String diskCachePath, float memoryCachePercent, int diskCacheSize) {
        super(context, diskCachePath, memoryCachePercent, diskCacheSize);
    }

    public MultiBitmapUtils(Context context, String diskCachePath, float memoryCachePercent) {
        super(context, diskCachePath, memoryCachePercent);
    }

    public MultiBitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
        super(context, diskCachePath, memoryCacheSize, diskCacheSize);
    }

    public MultiBitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
        super(context, diskCachePath, memoryCacheSize);
    }

    public MultiBitmapUtils(Context context, String diskCachePath) {
        super(context, diskCachePath);
    }

    public MultiBitmapUtils(Context context) {
        super(context);
    }

    /**
     * Hand-off slot from display to getBitmapLoadTask, read only while a task is being built.
     */
    private List<String> uris;

    /**
     * Returns at once with nothing done if container is null; uris must not be null, since isEmpty
     * is called on it. The first uri is the one the task is built with and the one that picks the
     * executor, though the task fetches every uri.
     */
    public <T extends View> void display(T container, List<String> uris, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack) {
        if (container == null) return;

        if (callBack == null) {
            callBack = new DefaultBitmapLoadCallBack<T>();
        }

        // Cloning keeps the shared default config from picking up the max size set below.
        if (displayConfig == null || displayConfig == defaultDisplayConfig) {
            displayConfig = defaultDisplayConfig.cloneNew();
        }

        // Optimize Max Size
        BitmapSize size = displayConfig.getBitmapMaxSize();
        // The max size is fitted to the view, and its width becomes the side of the square
        // composite.
        displayConfig.setBitmapMaxSize(BitmapCommonUtils.optimizeMaxSizeByView(container, size.getWidth(), size.getHeight()));
        w = displayConfig.getBitmapMaxSize().getWidth();

        // rate maps the 800-unit design grid to pixels: for a width of 400, rate is 0.5, so a
        // 480-unit tile becomes 240 pixels.
        rate = w / 800f;

        container.clearAnimation();
        // The task copies uris, w and rate from these fields when it is created, so a later display
        // call on this instance does not change them for any task still pending.
        this.uris = uris;

        // A list with no picture left (its blank ones are skipped by the callers) shows default
        // avatars in the two-tile layout.
        String uri = uris.isEmpty() ? "" : uris.get(0);

        BitmapLoadTask<T> loadTask = getBitmapLoadTask(container, uri, displayConfig, callBack);

        PriorityExecutor executor = globalConfig.getBitmapLoadExecutor();
        File diskCacheFile = getBitmapFileFromDiskCache(uri);
        boolean diskCacheExist = diskCacheFile != null && diskCacheFile.exists();
        // When the first picture is already on disk and the load executor is busy, the task runs
        // on the disk cache executor so it need not wait behind downloads.
        if (diskCacheExist && executor.isBusy()) {
            executor = globalConfig.getDiskCacheExecutor();
        }

        final Drawable loadingDrawable = displayConfig.getLoadingDrawable();
        // The view shows the loading drawable, wrapped together with the task, until the composite
        // is ready.
        callBack.setDrawable(container, new AsyncDrawable<T>(loadingDrawable, loadTask));
        loadTask.setPriority(displayConfig.getPriority());
        loadTask.executeOnExecutor(executor);
    }

    private <T extends View> BitmapLoadTask<T> getBitmapLoadTask(T container, String uri, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack) {
        return new BitmapLoadTask<T>(container, uri, displayConfig, callBack) {
            private final List<String> uris = MultiBitmapUtils.this.uris;
            private final float rate = MultiBitmapUtils.this.rate;
            private final int taskWidth = MultiBitmapUtils.this.w;

            @Override
            protected Bitmap doInBackground(Object... params) {
                // for lock
                synchronized (pauseTaskLock) {
                    // Blocks while loading is paused and re-checks after every wake-up; a cancel
                    // of all tasks ends this one with no bitmap.
                    while (pauseTask && !this.isCancelled()) {
                        try {
                            pauseTaskLock.wait();
                            if (cancelAllTask) {
                                return null;
                            }
                        } catch (Throwable e) {
                        }
                    }
                }

                try {

                    Bitmap result = null;

                    // Counts above five use only the first five uris; any count not handled by a
                    // case goes to the two-tile layout, whose missing tiles show the default avatar.
                    switch (uris.size() > 5 ? 5 : uris.size()) {
                        case 2:
                            result = getTwo();
                            break;
                        case 3:
                            result = getThree();
                            break;
                        case 4:
                            result = getFour();
                            break;
                        case 5:
                            result = getFive();
                            break;
                        default:
                            result = getTwo();
                            break;
                    }

                    return result;
                } catch (Exception e) {
                    // Any failure while fetching or drawing is logged and the task yields null.
                    LogUtils.w(e);
                }

                return null;
            }

            // Five 330-unit tiles with a 24-unit gap; each hole lands, to within a unit, on the
            // next tile's circle grown by 24, and tile 4 cuts tile 0 to close the ring. Tile 0 at
            // (235,12) with hole offset (-258,148) cuts at (-23,160), close to (-24,159), which is
            // tile 1's (0,183) less 24.
            private Bitmap getFive() {
                LogUtils.i("-----------------------getThree");

                int w = getLen(330);
                int r = getLen(165);
                int d = getLen(24);

                Bitmap result = null;
                result = getBitmap(result, getBitmap(w, r, d, getLen(-258), getLen(148), getBitmap(uris.get(0))), getLen(235), getLen(12));
                result = getBitmap(result, getBitmap(w, r, d, getLen(67), getLen(253), getBitmap(uris.get(1))), getLen(0), getLen(183));
                result = getBitmap(result, getBitmap(w, r, d, getLen(267), getLen(-23), getBitmap(uris.get(2))), getLen(90), getLen(459));
                result = getBitmap(result, getBitmap(w, r, d, getLen(67), getLen(-299), getBitmap(uris.get(3))), getLen(380), getLen(459));
                result = getBitmap(result, getBitmap(w, r, d, getLen(-258), getLen(-194), getBitmap(uris.get(4))), getLen(470), getLen(183));

                return result;
            }

            // Four 416-unit tiles in a two-by-two square, cut in the order top-left by
            // bottom-left, by bottom-right, by top-right, by top-left; tile 1 at (0,384) less the
            // 40-unit gap gives tile 0 its hole at (-40,344).
            private Bitmap getFour() {
                LogUtils.i("-----------------------getThree");

                int w = getLen(416);
                int r = getLen(208);
                int d = getLen(40);

                Bitmap result = null;
                result = getBitmap(result, getBitmap(w, r, d, getLen(-40), getLen(344), getBitmap(uris.get(0))), getLen(0), getLen(0));
                result = getBitmap(result, getBitmap(w, r, d, getLen(344), getLen(-40), getBitmap(uris.get(1))), getLen(0), getLen(384));
                result = getBitmap(result, getBitmap(w, r, d, getLen(-40), getLen(-424), getBitmap(uris.get(2))), getLen(384), getLen(384));
                result = getBitmap(result, getBitmap(w, r, d, getLen(-424), getLen(-40), getBitmap(uris.get(3))), getLen(384), getLen(0));

                return result;
            }

            // Three 416-unit tiles, one at the top and two below, cut in a cycle 0 by 1, 1 by 2, 2
            // by 0; tile 1's hole (344,-40) plus its position (0,359) is (344,319), which is tile
            // 2 at (384,359) less 40.
            private Bitmap getThree() {
                LogUtils.i("-----------------------getThree");

                int w = getLen(416);
                int r = getLen(208);
                int d = getLen(40);

                Bitmap result = null;
                result = getBitmap(result, getBitmap(w, r, d, getLen(-232), getLen(293), getBitmap(uris.get(0))), getLen(192), getLen(26));
                result = getBitmap(result, getBitmap(w, r, d, getLen(344), getLen(-40), getBitmap(uris.get(1))), getLen(0), getLen(359));
                result = getBitmap(result, getBitmap(w, r, d, getLen(-232), getLen(-373), getBitmap(uris.get(2))), getLen(384), getLen(359));

                return result;
            }

            // Two circles overlapping on the diagonal: tile 1 at (320,320) less the 48-unit gap
            // gives tile 0 its hole at (272,272). Tile 1's hole spans -600 to -24, wholly outside
            // its 480-unit square, so nothing is cut and it is drawn whole on top.
            private Bitmap getTwo() {
                LogUtils.i("-----------------------getTwo");
                int w = getLen(480);
                int r = getLen(240);
                int d = getLen(48);

                Bitmap result = null;
                result = getBitmap(result, getBitmap(w, r, d, getLen(272), getLen(272), getBitmap(uri(0))), getLen(0), getLen(0));
                result = getBitmap(result, getBitmap(w, r, d, getLen(-600), getLen(-600), getBitmap(uri(1))), getLen(320), getLen(320));
                return result;
            }

            // An index past the list gives a blank uri, which loads as the default avatar.
            private String uri(int index) {
                return index < uris.size() ? uris.get(index) : "";
            }

            // Scales a design length to pixels, truncating toward zero: at rate 0.5, 165 becomes
            // 82 and -23 becomes -11.
            private int getLen(int num) {
                return (int) (num * rate);
            }

            // Creates the taskWidth square on the first call, when result is null; later calls
            // draw onto that same bitmap, so later tiles cover earlier ones.
            private Bitmap getBitmap(Bitmap result, Bitmap bitmap, int left, int top) {
                if (result == null) {
                    result = Bitmap.createBitmap(taskWidth, taskWidth, Bitmap.Config.ARGB_8888);
                }
                Canvas canvas = new Canvas(result);

                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#ff0000"));
                paint.setAntiAlias(true);

                canvas.drawBitmap(bitmap, left, top, paint);

                return result;
            }

            // Tries the disk cache, then a download only while the task is not cancelled and its
            // view is still held, and otherwise decodes the application's default avatar resource.
            private Bitmap getBitmap(String uri) {
                Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromDiskCache(uri, displayConfig);

                if (bitmap == null && !this.isCancelled() && this.getTargetContainer() != null) {
                    bitmap = globalConfig.getBitmapCache().downloadBitmap(uri, displayConfig, this);
                }
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), CoreApplication.getApplication().defaultAvatar());
                }

                return bitmap;
            }

            /**
             * @param w      大图的边长
             * @param r      大图的圆角
             * @param d      挖洞和大图之间的边框宽度
             * @param left   挖洞相对于大图的左边距
             * @param top    挖洞相对于大图的上边距
             * @param bitmap 要裁剪的图片
             */
            private Bitmap getBitmap(int w, int r, int d, int left, int top, Bitmap bitmap) {
                //大图
                Bitmap result = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
                // The opaque round rect serves only as an alpha mask; since r is half of w in
                // every layout, it is a full circle.
                Canvas canvas = new Canvas(result);

                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#ff0000"));
                paint.setAntiAlias(true);

                //大圆
                Rect outRect = new Rect(0, 0, w, w);
                RectF arcRect = new RectF(outRect);
                canvas.drawRoundRect(arcRect, r, r, paint);

                //挖洞
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // The hole is w + 2d on a side with corner radius r + d, so it is the neighbouring
                // circle grown by d; it must be cleared before the picture is drawn to leave the
                // crescent and gap transparent.
                Rect outRect2 = new Rect(left, top, left + w + d * 2, top + w + d * 2);
                RectF arcRect2 = new RectF(outRect2);
                //挖洞比大圆大一圈，出现边界
                canvas.drawRoundRect(arcRect2, r + d, r + d, paint);

                //图片
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // SRC_IN keeps the picture only where the mask is still opaque, so it ends up
                // inside the circle minus the hole.
                canvas.drawBitmap(zoomBitmap(bitmap, w, w), 0, 0, paint);
                return result;
            }

            /**
             * 缩放Bitmap图片
             */
            private Bitmap zoomBitmap(Bitmap src, int w, int h) {
                // Scales each axis on its own to exactly w by h, so the aspect ratio is not kept:
                // a 200 by 100 picture at 416 by 416 is stretched by 2.08 across and 4.16 down.
                int width = src.getWidth();
                int height = src.getHeight();
                float scaleWidth = ((float) w) / width;
                float scaleHeight = ((float) h) / height;

                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);

                Bitmap newbmp = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
                return newbmp;
            }
        };
    }

    /**
     * Set by each display call from the view width and read when the next task is built: w is the
     * composite side in pixels and rate is w / 800.
     */
    private float rate;
    private int w;
}
