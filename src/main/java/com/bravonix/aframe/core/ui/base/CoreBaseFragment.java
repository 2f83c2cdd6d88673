/*
 * Base support-library Fragment with the text, visibility, logging, toast and keyboard helpers of
 * the base activities, but without an orientation lock or ActivityManager registration. inflate is
 * meant for onCreateView: it inflates the layout against the container without attaching it, then
 * injects the xUtils-annotated fields from the new view.
 */
package com.bravonix.aframe.core.ui.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.uitls.ManagerUitls;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

public abstract class CoreBaseFragment extends Fragment {

	protected BitmapUtils getBitmapUtils() {
		return CoreCache.getBitmapUtils();
	}

	
	
    /**
     * 填充视图
     */
    protected View inflate(int resource, LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned view itself, while
        // the container still supplies the layout params.
        View view = inflater.inflate(resource, container, false);
        // Injects from the new view rather than getView(), which stays null until onCreateView
        // returns.
        ViewUtils.inject(this, view);
        return view;
    }


    public void setText(TextView tv, Object obj) {
        TextUtils.setText(tv, obj);
    }

    public void setText(TextView tv, String text) {
        TextUtils.setText(tv, text);
    }

    public void viewToggle(View view) {
        // An INVISIBLE view counts as hidden and becomes VISIBLE; a visible view becomes GONE.
        setViewVisible(view, !(view.getVisibility() == View.VISIBLE));
    }

    public void viewHidden(View view) {
        setViewVisible(view, false);
    }

    public void viewShow(View view) {
        setViewVisible(view, true);
    }

    public void setViewVisible(View view, boolean isShow) {
        // Hiding uses GONE, so the view also frees its layout space.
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
        // Uses getActivity() as the toast context, so call it only while the fragment is attached.
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 隐藏键盘
     */
    public void inputHidden(EditText et) {
        if (et != null) {
            // A null field is ignored; its window token picks the window whose keyboard is hidden.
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
        // The manager comes from ManagerUitls, not from the host activity.
        return ManagerUitls.getInputMethodManager();
    }

}
