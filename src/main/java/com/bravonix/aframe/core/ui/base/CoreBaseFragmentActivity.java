/*
 * Same base behaviour as CoreBaseActivity, built on the support FragmentActivity so subclasses can
 * host CoreBaseFragment screens. onCreate locks portrait and registers the instance with
 * ActivityManager, and onDestroy removes it. setContentView(int) runs xUtils injection after the
 * layout is set. The remaining members are text, visibility, logging, toast and keyboard
 * shortcuts.
 */
package com.bravonix.aframe.core.ui.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.manager.ActivityManager;
import com.bravonix.aframe.core.uitls.ManagerUitls;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

public class CoreBaseFragmentActivity extends FragmentActivity {

    protected BitmapUtils getBitmapUtils() {
        return CoreCache.getBitmapUtils();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in the base onCreate, so every subclass that calls super.onCreate starts in portrait
        // unless it requests otherwise later.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registration must be matched by the removal in onDestroy; skipping either super call
        // leaves the manager holding a stale or missing entry.
        ActivityManager.getInstance().addActivity(getThisActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }

    public Activity getThisActivity() {
        return this;
    }

    /**
     * 填充视图
     */
    public View inflate(int resId) {
        // Null parent, so the root's layout_ attributes from XML are dropped.
        return getLayoutInflater().inflate(resId, null);
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView, because the annotated views exist only once the layout
        // is inflated.
        ViewUtils.inject(this);
    }

    public void setText(TextView tv, Object obj) {
        TextUtils.setText(tv, obj);
    }

    public void setText(TextView tv, String text) {
        TextUtils.setText(tv, text);
    }

    public void viewToggle(View view) {
        // Non-visible views, INVISIBLE included, become VISIBLE; visible ones become GONE.
        setViewVisible(view, !(view.getVisibility() == View.VISIBLE));
    }

    public void viewHidden(View view) {
        setViewVisible(view, false);
    }

    public void viewShow(View view) {
        setViewVisible(view, true);
    }

    public void setViewVisible(View view, boolean isShow) {
        // GONE is used for hiding, so the view also leaves the layout.
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void logI(String msg) {
        LogUtils.i(msg);
    }

    public void logThrowable(Throwable tr) {
        LogUtils.w(tr);
    }

    public void logThrowable(String errorMsg, Throwable tr) {
        LogUtils.w(errorMsg, tr);
    }

    public void toast(String text) {
        Toast.makeText(getThisActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 隐藏键盘
     */
    public void inputHidden(EditText et) {
        if (et != null) {
            // A null field does nothing; otherwise the keyboard attached to the field's window is
            // hidden.
            InputMethodManager mInputMethodManager = getInputMethodManager();
            // 隐藏输入法
            mInputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    public void inputShow(EditText et) {
        if (et != null) {
            InputMethodManager mInputMethodManager = getInputMethodManager();
            mInputMethodManager.showSoftInput(et, 0);
        }
    }

    private InputMethodManager getInputMethodManager() {
        // Taken from ManagerUitls, not from this activity's getSystemService.
        return ManagerUitls.getInputMethodManager();
    }

}
