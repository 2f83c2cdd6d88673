/*
 * Sets rounded or circular colour backgrounds from the RoundUtils helpers, and loads remote images
 * into ImageViews through the BitmapUtils held by CoreCache. Drawing a background needs the view's
 * size, so a view not yet laid out gets the work deferred to a global-layout listener. Image
 * loading records the last requested URL in the view's tag, so asking again for the same URL
 * starts no new load. An optional ImageViewHandler can resize the view from the loaded bitmap's
 * dimensions before the bitmap is set.
 */
package com.bravonix.aframe.core.uitls;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bravonix.aframe.R;
import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.image.ImageCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;

/**
 * 新的背景工具类
 */
public class BackgroudUtils extends RoundUtils {

    /**
     * Resolves a dimension resource to pixels for the current display, using getContext().
     */
    protected static float getDimension(int Id) {
        return getContext().getResources().getDimension(Id);
    }

    protected static BitmapUtils getBitmapUtils() {
        return CoreCache.getBitmapUtils();
    }

    /**
     * Used by the colour-bitmap paths. The five-argument setColorRoundView sets the drawable it
     * gets from RoundUtils directly instead.
     */
    protected static void setViewBitmap(View view, Bitmap bitmap) {
        Drawable d = new BitmapDrawable(bitmap);
        view.setBackgroundDrawable(d);
    }

    public static void setColorRoundView(final View view, final String bgColor, final int radiusDimen, final String borderColor, final int widthDimen) {
        if (view != null) {
            int oldWidth = view.getWidth();
            int oldHeight = view.getHeight();
            // A view with a nonzero size gets its background at once. Otherwise the drawable is
            // built on the next layout pass.
            if (oldWidth > 0 && oldHeight > 0) {
                Drawable drawable = RoundUtils.getRoundedDrawable(view.getWidth(), view.getHeight(), bgColor, radiusDimen, borderColor, widthDimen);
                view.setBackgroundDrawable(drawable);
            } else {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Exceptions from reading the size or building the drawable are swallowed,
                        // which leaves the current background in place.
                        try {
                            // Removed first, so the listener runs for a single layout pass, even
                            // if the size is still zero then or the drawing throws.
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            int newWidth;
                            int newHeight;
                            if (view.getWidth() > 0 && view.getHeight() > 0) {
                                newWidth = view.getWidth();
                                newHeight = view.getHeight();
                            } else {
                                // Falls back to the measured size when layout has not yet assigned
                                // a width and height.
                                newWidth = view.getMeasuredWidth();
                                newHeight = view.getMeasuredHeight();
                            }

                            Drawable drawable = RoundUtils.getRoundedDrawable(newWidth, newHeight, bgColor, radiusDimen, borderColor, widthDimen);
                            view.setBackgroundDrawable(drawable);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * An int is read as a dimension resource id and converted to pixels. Java picks this overload
     * for any int argument, so pass a float to give the radius in pixels directly.
     */
    public static void setColorRoundView(final View view, final String color, int dinmen) {
        setColorRoundView(view, color, getContext().getResources().getDimension(dinmen));
    }

    public static void setColorRoundView(final View view, final String color, final float dinmen) {
        if (view != null) {
            int width = view.getWidth();
            int height = view.getHeight();
            if (width > 0 && height > 0) {
                Bitmap bitmap = getColorRoundBitmap(width, height, color, dinmen);
                setViewBitmap(view, bitmap);
            } else {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            int newWidth;
                            int newHeight;
                            if (view.getWidth() > 0 && view.getHeight() > 0) {
                                newWidth = view.getWidth();
                                newHeight = view.getHeight();
                            } else {
                                newWidth = view.getMeasuredWidth();
                                newHeight = view.getMeasuredHeight();
                            }
                            // Unlike the five-argument variant, this listener stays registered
                            // through layout passes that report no size. It is removed only once a
                            // positive size is found.
                            if (newWidth <= 0 || newHeight <= 0) {
                                return;
                            }
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            Bitmap bitmap = getColorRoundBitmap(newWidth, newHeight, color, dinmen);
                            setViewBitmap(view, bitmap);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    public static void setColorCircleView(final View v, final String color) {
        if (v != null) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // A layout-param width set in pixels is used. MATCH_PARENT and WRAP_CONTENT are negative
            // constants, so the laid-out width is used instead, waiting for layout if needed. Null
            // layout params throw.
            int size = lp.width > 0 ? lp.width : v.getWidth();
            // While the size is still zero, the listener re-enters this method after the next
            // layout pass, and that call registers a fresh listener if needed. So it retries on
            // every pass until a size appears.
            if (size <= 0) {
                v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        setColorCircleView(v, color);
                    }
                });
                return;
            }
            // The single size is used for both sides; the view's height is ignored.
            Bitmap bitmap = getColorCircleBitmap(size, color);
            setViewBitmap(v, bitmap);
        }
    }


    private static void setImageView(final ImageView iv, String imageUrl, final int defaultImage, final ImageViewHandler handler) {
        if (iv != null) {
            // The tag keyed by R.id.tag_image_url holds the last URL given to this view. It is
            // overwritten before the comparison, so even an empty URL replaces it.
            String tad = (String) iv.getTag(R.id.tag_image_url);
            iv.setTag(R.id.tag_image_url, imageUrl);
            if (TextUtils.isEmpty(imageUrl)) {
                iv.setImageResource(defaultImage);
            } else {
                // A URL equal to the previous one skips the load and leaves whatever the earlier
                // request displays. A different URL starts a new load through BitmapUtils.
                if (!imageUrl.equals(tad)) {
                    getBitmapUtils().display(iv, imageUrl, new ImageCallBack() {

                        @Override
                        public void setImage(ImageView container, Bitmap bitmap) {
                            // A failed load shows defaultImage. The handler runs only for a
                            // non-null bitmap and before the bitmap is set, so size changes are
                            // applied first.
                            if (bitmap == null) {
                                container.setImageResource(defaultImage);
                            } else {
                                if (handler != null) {
                                    handler.handler(container, bitmap);
                                }
                                ViewUtils.measureView(container);
                                container.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * With no handler, the view keeps its own size.
     */
    public static void setImageView(final ImageView iv, String imageUrl, final int defaultImage) {
        setImageView(iv, imageUrl, defaultImage, null);
    }

    /**
     * Passes the requested sizes and the loaded bitmap's pixel size to ViewUtils.adjustViewByWH
     * before the image is shown.
     */
    public static void setImageViewWithWH(final ImageView iv, String imageUrl, final int defaultImage, final int adjustW, int adjustH) {
        setImageView(iv, imageUrl, defaultImage, new ImageViewHandler() {

            @Override
            public void handler(ImageView imageView, Bitmap bitmap) {
                ViewUtils.adjustViewByWH(imageView, adjustW, adjustH, bitmap.getWidth(), bitmap.getHeight());
            }
        });
    }

    public static void setImageViewByWidth(final ImageView iv, String imageUrl, final int defaultImage, final int width) {
        setImageView(iv, imageUrl, defaultImage, new ImageViewHandler() {

            @Override
            public void handler(ImageView imageView, Bitmap bitmap) {
                ViewUtils.adjustViewByWidth(imageView, width, bitmap.getWidth(), bitmap.getHeight());
            }
        });
    }

    public static void setImageViewByHeight(final ImageView iv, String imageUrl, final int defaultImage, final int height) {
        setImageView(iv, imageUrl, defaultImage, new ImageViewHandler() {

            @Override
            public void handler(ImageView imageView, Bitmap bitmap) {
                ViewUtils.adjustViewByHeight(imageView, height, bitmap.getWidth(), bitmap.getHeight());
            }
        });
    }

    /**
     * Follows the same flow as setImageView, except isWidth chooses inline between adjusting by
     * width or by height, and measureView is not called.
     */
    private static void setImageViewByWH(final ImageView iv, String imageUrl, final int defaultImage, final int len, final boolean isWidth) {
        if (iv != null) {
            String tad = (String) iv.getTag(R.id.tag_image_url);
            iv.setTag(R.id.tag_image_url, imageUrl);
            if (TextUtils.isEmpty(imageUrl)) {
                iv.setImageResource(defaultImage);
            } else {
                if (!imageUrl.equals(tad)) {
                    getBitmapUtils().display(iv, imageUrl, new ImageCallBack() {

                        @Override
                        public void setImage(ImageView container, Bitmap bitmap) {
                            if (bitmap == null) {
                                container.setImageResource(defaultImage);
                            } else {
                                if (isWidth) {
                                    ViewUtils.adjustViewByWidth(container, len, bitmap.getWidth(), bitmap.getHeight());
                                } else {
                                    ViewUtils.adjustViewByHeight(container, len, bitmap.getWidth(), bitmap.getHeight());
                                }
                                container.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Callback that runs between a successful load and setImageBitmap. It receives the loaded
     * bitmap, so it can read the bitmap's width and height.
     */
    private interface ImageViewHandler {

        /**
         * 图片加载完成后、设置到控件前的操作
         */
        void handler(ImageView imageView, Bitmap bitmap);
    }
}
