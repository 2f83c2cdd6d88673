/*
 * Registers a new account from a phone number, an SMS verification code and a password, then logs
 * the returned user in and opens the profile-completion screen. A CodeView built in onCreate owns
 * the send-code button and the phone and code fields, and it is released in onDestroy. The
 * password lives in two overlapping fields, one masked and one plain. The eye button swaps which
 * one is visible and copies the text across, and getPassword reads whichever is showing. Back,
 * rules and the three social-login buttons hand off to navigation or to inherited PassportActivity
 * methods.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.ui.view.CodeView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RegisterActivity extends PassportActivity{
	
	@ViewInject(R.id.codeBt)
	private Button codeBt;
	@ViewInject(R.id.registerBt)
	private Button registerBt;
	@ViewInject(R.id.phoneEt)
	private EditText phoneEt;
	@ViewInject(R.id.codeEt)
	private EditText codeEt;
	@ViewInject(R.id.passwordEt)
	private EditText passwordEt;
	@ViewInject(R.id.eyeIb)
	private ImageButton eyeIb;
	@ViewInject(R.id.passwordOpenEt)
	private EditText passwordOpenEt;
	@ViewInject(R.id.loadingView)
	private View loadingView;
	
	/**
	 * True while the plain-text password field is the visible one; only clickEye flips it.
	 */
	private boolean isEyeOpen;
	private CodeView codeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_act);
		
		initCodeView();
		
	}

	private void initCodeView() {
		// The anonymous CodeView supplies two hooks: which incoming SMS counts as the verification
		// message (non-blank and containing a fixed keyword), and how to request a code for a
		// number. Code 0 means the send worked; any other code shows the server's description.
		codeView = new CodeView(this, codeBt, codeEt, phoneEt){
			
			@Override
			public boolean isTargetSms(String smsContent) {
				return TextUtils.isNotBlank(smsContent) && smsContent.contains("开趴");
			}
			
			@Override
			public void callSendCodeApi(String mobile) {
				new UserAPI().sendSms(mobile, UserAPI.SEND_MSG_TYPE_REGISTER, new ModelCallBack<String>() {
					@Override
					public void callBack(int code, String desc, String t) {
						if (code == 0) {
							toast("发送成功");
						} else {
							toast(desc);
						}
					}
				});
			}
		};
		codeView.setMaxTime(60);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// codeView is assigned in onCreate, so the null check only matters if the screen is
		// destroyed before initCodeView ran.
		if (codeView != null) {
			codeView.destoryCodeView();
		}
	}
	
	@OnClick(R.id.registerBt)
	private void clickRegister(View view){
		inputHidden(codeEt);
		
		String mobile = phoneEt.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			toast("请输入手机号!");
			return;
		}
		
		// Rejects any text Long.parseLong cannot read, such as letters or spaces; the separate
		// length check below then requires exactly 11 characters.
		try {
			Long.parseLong(mobile);
		} catch (Exception e) {
			toast("请输入正确的手机号");
			return;
		}
		
		if (mobile.length() != 11) {
			toast("请输入正确的手机号");
			return;
		}
		
		String code = codeEt.getText().toString();
		if (TextUtils.isEmpty(code)) {
			toast("请输入验证码!");
			return;
		}
		
		String password = getPassword();
		if (TextUtils.isEmpty(password)) {
			toast("请输入密码!");
			return;
		}
		
		// The bound is inclusive: 4 and 14 characters pass, while 3 and 15 fail.
		if (password.length() > 14 || password.length() < 4) {
			toast("密码必须4-14位");
			return;
		}
		
		// The callback hides the loading view again on both success and failure.
		viewShow(loadingView);
		new UserAPI().registerQuick(mobile, password, code, new ModelCallBack<User>() {
			@Override
			public void callBack(int code, String desc, User user) {
				
				KApplication.getInstance().login(getThisActivity(), user);
				// A null user marks a failed registration; the server's description is shown and
				// the screen stays open.
				if (user != null) {
					toast("注册成功");
					getIntents().completeInfoAct();
					finish();
				} else {
					toast(desc);
				}
				
				viewHidden(loadingView);
			}
		});
	}
	
	/**
	 * Returns the text of whichever password field is visible, relying on clickEye keeping exactly
	 * one of them GONE; if both or neither are visible it returns null.
	 */
	protected String getPassword() {
		if (passwordEt.getVisibility() == View.GONE && passwordOpenEt.getVisibility() == View.VISIBLE) {
			return passwordOpenEt.getText().toString();
		} else if (passwordEt.getVisibility() == View.VISIBLE && passwordOpenEt.getVisibility() == View.GONE) {
			return passwordEt.getText().toString();
		} else {
			return null;
		}
	}
	
	@OnClick(R.id.backIv)
	private void clickBack(View view){
		finish();
	}
	
	@OnClick(R.id.ruleTv)
	private void clickRule(View view){
		getIntents().rulesAct();
	}
	
	@OnClick(R.id.wechatLoginBt)
	private void clickWechatLogin(View view){
		wechatLogin();
	}
	
	@OnClick(R.id.qqLoginBt)
	
	private void clickQQLogin(View view){
		qqLogin();
	}
	
	@OnClick(R.id.sinaLoginBt)
	
	private void clickWeiboLogin(View view){
		weiboLogin();
	}
	
	@OnClick(R.id.eyeIb)
	private void clickEye(View view){
		// Each toggle copies the text and caret position from the field being hidden into the one
		// being shown, so the password survives the swap and getPassword reads the current value.
		isEyeOpen = ! isEyeOpen;
		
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
	 * Hands the shared loading view to the base class.
	 */
	@Override
	protected View getLoadingView() {
		return loadingView;
	}
}
