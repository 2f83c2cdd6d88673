/*
 * Replacement of outside code: xUtils 2's ViewUtils (view injection) with the layout helpers this
 * app calls on it. No registry serves xUtils here.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Fills the handler's @ViewInject fields with the views of root and sets its @OnClick methods
     * as click listeners, for the handler's class and its superclasses up to the framework's.
     */
    public static void inject(final Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    try {
                        field.setAccessible(true);
                        // Unlike xUtils 2, which sets a field only when its view is found and logs
                        // any failure instead of throwing, this stub writes null when root has no
                        // view of the id and rethrows an access failure as IllegalStateException.
                        field.set(handler, root.findViewById(inject.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    method.invoke(handler, v);
                                } catch (InvocationTargetException e) {
                                    throw new RuntimeException(e.getCause());
                                } catch (IllegalAccessException e) {
                                    throw new IllegalStateException(e);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    /**
     * Measures the view unconstrained, so getMeasuredWidth/Height give its wanted size.
     */
    public static void measureView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams lp = getLayoutParams(view);
        lp.width = width;
        view.setLayoutParams(lp);
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams(view);
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void setWH(View view, int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams(view);
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    public static void setTopMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams lp = getMarginLayoutParams(view);
        lp.topMargin = margin;
        view.setLayoutParams(lp);
    }

    public static void setBottomMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams lp = getMarginLayoutParams(view);
        lp.bottomMargin = margin;
        view.setLayoutParams(lp);
    }

    public static void setLeftMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams lp = getMarginLayoutParams(view);
        lp.leftMargin = margin;
        view.setLayoutParams(lp);
    }

    public static void setRightMargin(View view, int margin) {
        ViewGroup.MarginLayoutParams lp = getMarginLayoutParams(view);
        lp.rightMargin = margin;
        view.setLayoutParams(lp);
    }

    public static void setWHTopLeft(View view, int width, int height, int top, int left) {
        ViewGroup.MarginLayoutParams lp = getMarginLayoutParams(view);
        lp.width = width;
        lp.height = height;
        lp.topMargin = top;
        lp.leftMargin = left;
        view.setLayoutParams(lp);
    }

    public static void setWHLeftBottom(View view, int width, int height, int left, int bottom) {
        ViewGroup.MarginLayoutParams lp = getMarginLayoutParams(view);
        lp.width = width;
        lp.height = height;
        lp.leftMargin = left;
        lp.bottomMargin = bottom;
        view.setLayoutParams(lp);
    }

    /**
     * Gives the view this width and the height that keeps the picture's proportions.
     */
    public static void adjustViewByWidth(View view, int width, int picWidth, int picHeight) {
        setWH(view, width, width * picHeight / picWidth);
    }

    public static void adjustViewByHeight(View view, int height, int picWidth, int picHeight) {
        setWH(view, height * picWidth / picHeight, height);
    }

    /**
     * Fits the picture's proportions inside width x height.
     */
    public static void adjustViewByWH(View view, int width, int height, int picWidth, int picHeight) {
        if ((long) picWidth * height > (long) picHeight * width) {
            adjustViewByWidth(view, width, picWidth, picHeight);
        } else {
            adjustViewByHeight(view, height, picWidth, picHeight);
        }
    }

    private static ViewGroup.LayoutParams getLayoutParams(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return lp != null ? lp : new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static ViewGroup.MarginLayoutParams getMarginLayoutParams(View view) {
        ViewGroup.LayoutParams lp = getLayoutParams(view);
        return lp instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) lp : new ViewGroup.MarginLayoutParams(lp);
    }
}
