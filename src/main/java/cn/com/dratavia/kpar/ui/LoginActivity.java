/*
 * Signs a user in with an 11-digit phone number and password through UserAPI; WeChat, QQ and Weibo
 * sign-in are delegated to PassportActivity's methods. The password can be typed into either a
 * masked field or a plain one. The eye button swaps which field is visible and carries the text
 * and cursor across, and getPassword reads whichever one is showing. onResume closes the screen
 * whenever a user is already cached.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 登录
 */
public class LoginActivity extends PassportActivity {

	@ViewInject(R.id.bgIv)
	private ImageView bgIv;

	@ViewInject(R.id.avatarIv)
	private RoundedImageView avatarIv;
	@ViewInject(R.id.nameEt)
	private EditText nameEt;
	@ViewInject(R.id.passwordEt)
	private EditText passwordEt;
	@ViewInject(R.id.passwordOpenEt)
	private EditText passwordOpenEt;
	@ViewInject(R.id.loginBt)
	private Button loginBt;

	@ViewInject(R.id.loadingView)
	private View loadingView;

	@ViewInject(R.id.eyeIb)
	private ImageButton eyeIb;

	/**
	 * True while the plain-text password field is the one shown.
	 */
	private boolean isEyeOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_act);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a user cached while this screen was in the background closes
		// it on return.
		User me = Cache.getMe();
		if (me != null) {
			finish();
		}
	}

	@OnClick(R.id.backBt)
	private void clickBack(View view) {
		finish();
	}

	@OnClick(R.id.loginBt)
	private void clickLogin(View view) {
		inputHidden(nameEt);

		// Checks run in order: non-empty, parses as a long, then exactly 11 characters, and each
		// failure shows a toast and stops. "1380013800" parses but has 10 characters, so it is
		// rejected.
		String phone = nameEt.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			toast("请输入手机号!");
		} else {
			try {
				Long.parseLong(phone);
			} catch (Exception e) {
				toast("请输入正确的手机号");
				return;
			}
			if (phone.length() != 11) {
				toast("请输入正确的手机号");
			} else {

				String password = getPassword();

				if (TextUtils.isEmpty(password)) {
					toast("密码不能为空");
				} else {
					viewShow(loadingView);
					new UserAPI().login(phone, password, new ModelCallBack<User>() {

						@Override
						public void callBack(int code, String desc, User t) {
							// The result goes to the application before the null check. A non-null
							// user closes the screen; otherwise the server's desc is shown, and
							// the loading view is hidden in both cases.
							KApplication.getInstance().login(getThisActivity(), t);
							if (t != null) {
								toast("登录成功!");
								finish();
							} else {
								toast(desc);
							}
							viewHidden(loadingView);
						}
					});
				}
			}
		}
	}

	/**
	 * The title button and the register button both open registration.
	 */
	@OnClick({ R.id.titleRtv, R.id.registerBt })
	private void clickRegister(View view) {
		getIntents().registerAct();
	}

	@OnClick(R.id.wechatIb)
	private void clickWechatLogin(View view) {
		wechatLogin();
	}

	@OnClick(R.id.qqIb)
	private void clickQQLogin(View view) {
		qqLogin();
	}

	@OnClick(R.id.weiboIb)
	private void clickWeiboLogin(View view) {
		weiboLogin();
	}

	@OnClick(R.id.forgetPasswordBt)
	private void clickForgetPsw(View view) {
		getIntents().forgetPasswordAct();
	}

	@OnClick(R.id.eyeIb)
	private void clickEye(View view) {
		// Copies the text and cursor position from the field being hidden into the one being shown
		// and focuses it, so typing continues where it left off.
		isEyeOpen = !isEyeOpen;
		if (isEyeOpen) {
			eyeIb.setBackgroundResource(R.drawable.icon_login_open_eye);
			viewShow(passwordOpenEt);
			viewHidden(passwordEt);
			passwordOpenEt.setText(passwordEt.getText());
			passwordOpenEt.setSelection(passwordEt.getSelectionStart());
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

	/**
	 * Reads the field that is VISIBLE while the other is GONE; in any other combination of
	 * visibilities it returns null.
	 */
	protected String getPassword() {
		if (passwordEt.getVisibility() == View.GONE && passwordOpenEt.getVisibility() == View.VISIBLE) {
			return passwordOpenEt.getText().toString();
		} else if (passwordEt.getVisibility() == View.VISIBLE && passwordOpenEt.getVisibility() == View.GONE) {
			return passwordEt.getText().toString();
		} else{
			return null;
		}
	}
	/**
	 * Gives the base class this screen's loading view.
	 */
	@Override
	protected View getLoadingView() {
		return loadingView;
	}

}
