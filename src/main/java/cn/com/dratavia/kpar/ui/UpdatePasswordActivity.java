/*
 * Change-password screen. Each of the old and new passwords has a masked field and a plain-text
 * field, and an eye button swaps which one is visible, copying the text and cursor across. Submit
 * reads whichever field of each pair is visible and checks that both passwords are present and
 * that the new one is 4 to 14 characters long. It then shows a loading view and calls
 * UserAPI.updatePsw; on code 0 it reports success and closes, otherwise it shows the returned
 * description.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseActivity {

	// UI反射控件定义区域
	@ViewInject(R.id.newEyeIb)
	private ImageButton newEyeIb;// 新眼睛按钮
	@ViewInject(R.id.newPasswordEt)
	private EditText newPasswordEt;// 新密码隐藏密码编辑框
	@ViewInject(R.id.newPasswordOpenEt)
	private EditText newPasswordOpenEt;// 新密码明文显示编辑框
	@ViewInject(R.id.submitBt)
	private Button submitBt;// 提交按钮
	@ViewInject(R.id.loadingView)
	private View loadingView;// 提交加载框
	@ViewInject(R.id.passwordEt)
	private EditText passwordEt;// 密码隐藏密码编辑框
	@ViewInject(R.id.passwordOpenEt)
	private EditText passwordOpenEt;// 密码明文显示编辑框
	@ViewInject(R.id.eyeIb)
	private ImageButton eyeIb;// 眼睛按钮

	// 用户私有变量定义区域
	private boolean isNewEyeOpen, isEyeOpen;// 是否睁开眼

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password_act);
	}

	@OnClick(R.id.submitBt)
	private void clickSubmit(View v) {
		inputHidden(passwordEt);
		final String password = getPassword();
		if (TextUtils.isEmpty(password)) {
			toast("请输入旧密码");
			return;
		}
		final String newPassword = getNewPassword();
		if (TextUtils.isEmpty(newPassword)) {
			toast("请输入新密码");
			return;
		}
		// Both bounds are inclusive: lengths 4 and 14 pass, while 3 or 15 are rejected.
		if (newPassword.length() > 14 || newPassword.length() < 4) {
			toast("密码必须4-14位");
			return;
		}
		// Shown before the request; the callback hides it for success and failure alike.
		viewShow(loadingView);
		new UserAPI().updatePsw(password, newPassword,
				new ModelCallBack<String>() {

					@Override
					public void callBack(int code, String desc, String t) {
						// Only code 0 counts as success; any other code shows desc and keeps the
						// screen open for another try.
						if (code == 0) {
							toast("密码修改成功");
							finish();
						} else {
							toast(desc);
						}
						viewHidden(loadingView);
					}
				});
	}

	/**
	 * Returns the text of whichever field is visible while the other is GONE, and null if the pair
	 * is in any other visibility state.
	 */
	protected String getPassword() {
		if (passwordEt.getVisibility() == View.GONE
				&& passwordOpenEt.getVisibility() == View.VISIBLE) {
			return passwordOpenEt.getText().toString();
		} else if (passwordEt.getVisibility() == View.VISIBLE
				&& passwordOpenEt.getVisibility() == View.GONE) {
			return passwordEt.getText().toString();
		}
		return null;
	}

	/**
	 * Same rule as getPassword, applied to the new-password pair.
	 */
	protected String getNewPassword() {
		if (newPasswordEt.getVisibility() == View.GONE
				&& newPasswordOpenEt.getVisibility() == View.VISIBLE) {
			return newPasswordOpenEt.getText().toString();
		} else if (newPasswordEt.getVisibility() == View.VISIBLE
				&& newPasswordOpenEt.getVisibility() == View.GONE) {
			return newPasswordEt.getText().toString();
		}
		return null;
	}

	@OnClick(R.id.backRl)
	private void clickBack(View v) {
		finish();
	}

	@OnClick(R.id.eyeIb)
	private void clickEye(View v) {
		// Each click flips the flag, so the pair swaps between plain and masked on every press.
		isEyeOpen = !isEyeOpen;
		if (isEyeOpen) {
			eyeIb.setBackgroundResource(R.drawable.icon_login_open_eye);
			viewShow(passwordOpenEt);
			viewHidden(passwordEt);
			// The text is copied from the field being hidden, and its selection start becomes the
			// cursor, so typing resumes at the same place.
			passwordOpenEt.setText(passwordEt.getText());
			passwordOpenEt.setSelection(passwordEt.getSelectionStart());
			// Focus moves to the field just shown, so input keeps going there rather than into the
			// hidden one.
			passwordOpenEt.setFocusable(true);
			passwordOpenEt.setFocusableInTouchMode(true);
			passwordOpenEt.requestFocus();
		} else {
			eyeIb.setBackgroundResource(R.drawable.icon_login_close_eye);
			viewShow(passwordEt);
			viewHidden(passwordOpenEt);
			passwordEt.setText(passwordOpenEt.getText());
			passwordEt.setSelection(passwordOpenEt.getSelectionStart());
			passwordEt.setFocusable(true);
			passwordEt.setFocusableInTouchMode(true);
			passwordEt.requestFocus();
		}
	}

	@OnClick(R.id.newEyeIb)
	private void clickNewEye(View v) {
		// Works the same way as clickEye, but on the new-password pair and its own flag.
		isNewEyeOpen = !isNewEyeOpen;
		if (isNewEyeOpen) {
			newEyeIb.setBackgroundResource(R.drawable.icon_login_open_eye);
			viewShow(newPasswordOpenEt);
			viewHidden(newPasswordEt);
			newPasswordOpenEt.setText(newPasswordEt.getText());
			newPasswordOpenEt.setSelection(newPasswordEt.getSelectionStart());
			newPasswordOpenEt.setFocusable(true);
			newPasswordOpenEt.setFocusableInTouchMode(true);
			newPasswordOpenEt.requestFocus();
		} else {
			newEyeIb.setBackgroundResource(R.drawable.icon_login_close_eye);
			viewShow(newPasswordEt);
			viewHidden(newPasswordOpenEt);
			newPasswordEt.setText(newPasswordOpenEt.getText());
			newPasswordEt.setSelection(newPasswordOpenEt.getSelectionStart());
			newPasswordEt.setFocusable(true);
			newPasswordEt.setFocusableInTouchMode(true);
			newPasswordEt.requestFocus();
		}
	}
}
