/*
 * Base list adapter: subclasses supply getContext plus the usual BaseAdapter methods. In return
 * they get a lazily built LayoutInflater, typed findViewById shortcuts, visibility and text
 * helpers, logging that skips null, and a last-row check. Apart from the cached inflater it holds
 * no state.
 */
package com.bravonix.aframe.core.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;

public abstract class CoreBaseAdapter extends BaseAdapter {

    /*UI界面方面*/

    protected BitmapUtils getBitmapUtils() {
        return CoreCache.getBitmapUtils();
    }

    /**
     * Read the first time an inflater is needed, so it must return a usable context by the first
     * inflate call.
     */
    public abstract Context getContext();

    /**
     * Built once from getContext and then reused; a later change in what getContext returns does
     * not reach it.
     */
    private LayoutInflater inflater;


    /*视图方面*/

    protected void viewToggle(View view) {
        setViewVisible(view, !(view.getVisibility() == View.VISIBLE));
    }

    protected void viewHidden(View view) {
        setViewVisible(view, false);
    }

    protected void viewShow(View view) {
        setViewVisible(view, true);
    }

    protected void setViewVisible(View view, boolean isShow) {
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    protected void setText(TextView tv, Object obj) {
        TextUtils.setText(tv, obj);
    }

    protected void setText(TextView tv, String text) {
        TextUtils.setText(tv, text);
    }

    protected TextView findTextViewById(View view, int id) {
        // Each find* helper casts the found view. A missing id returns null, and a view of another
        // type throws ClassCastException.
        return (TextView) view.findViewById(id);
    }

    protected ImageView findImageViewById(View view, int id) {
        return (ImageView) view.findViewById(id);
    }

    protected ImageButton findImageButtonById(View view, int id) {
        return (ImageButton) view.findViewById(id);
    }

    protected Button findButtonById(View view, int id) {
        return (Button) view.findViewById(id);
    }

    protected LinearLayout findLinearLayoutById(View view, int id) {
        return (LinearLayout) view.findViewById(id);
    }

    protected RelativeLayout findRelativeLayoutById(View view, int id) {
        return (RelativeLayout) view.findViewById(id);
    }

    protected HorizontalScrollView findHorizontalScrollViewById(View view, int id) {
        return (HorizontalScrollView) view.findViewById(id);
    }

    /**
     * 填充视图
     */
    protected View inflate(int resId) {
        // Null parent: the layout_ attributes of the XML root are ignored until a list attaches
        // the row.
        View view = getLayoutInflater().inflate(resId, null);
        return view;
    }

    protected LayoutInflater getLayoutInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        return inflater;
    }

    /*日志方面*/

    /**
     * 记录错误日志
     */
    protected void logThrowable(Throwable tr) {
        LogUtils.w(tr);
    }

    protected void logI(String msg) {
        // Unlike the activity helpers, a null message is skipped instead of being passed to
        // LogUtils.
        if (msg != null) {
            LogUtils.i(msg);
        }
    }

    protected void logI(Object obj) {
        if (obj != null) {
            LogUtils.i(obj.toString());
        }
    }

    protected void isNull(Object obj) {
        // Example: a String logs "String==null:false", and null logs "null==null:true". It only
        // logs and returns nothing.
        logI((obj == null ? "null" : obj.getClass().getSimpleName()) + "==null:" + (obj == null));
    }


    /*数据方面*/


    protected boolean isLastItem(int position) {
        // True only for position getCount()-1. With an empty adapter the target is -1, which no
        // real position matches.
        return position == getCount() - 1;
    }
}
