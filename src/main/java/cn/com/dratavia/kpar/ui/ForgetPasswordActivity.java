/*
 * Resets a password by phone number. CodeView drives the SMS code button and the sending.
 * clickSubmit checks the phone, the code and the password before calling resetPsw. The eye button
 * swaps between a masked and a plain password field, which are synced only when toggled, so
 * getPassword reads whichever one is visible.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.view.CodeView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ForgetPasswordActivity extends BaseActivity {
    @ViewInject(R.id.eyeIb)
    private ImageButton eyeIb;
    @ViewInject(R.id.passwordEt)
    private EditText passwordEt;
    @ViewInject(R.id.passwordOpenEt)
    private EditText passwordOpenEt;
    @ViewInject(R.id.phoneEt)
    private EditText phoneEt;
    @ViewInject(R.id.codeEt)
    private EditText codeEt;
    @ViewInject(R.id.codeBt)
    private Button codeBt;
    @ViewInject(R.id.submitBt)
    private Button submitBt;
    @ViewInject(R.id.loadingView)
    private View loadingView;
    @ViewInject(R.id.bgIv)
    private ImageView bgIv;

    /**
     * Created in onCreate and released in onDestroy.
     */
    private CodeView codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_act);

        initCodeView();
    }

    private void initCodeView() {
        // Binds the code button and both inputs; the overrides supply the SMS body filter and the
        // send request of type SEND_SMS_TYPE_CHANGE_PASSWORD.
        codeView = new CodeView(this, codeBt, codeEt, phoneEt) {
            @Override
            public boolean isTargetSms(String body) {
                // Only a non-blank body containing this marker text counts as the expected code
                // message.
                return TextUtils.isNotBlank(body) && body.contains("开趴");
            }

            @Override
            public void callSendCodeApi(String phone) {
                new UserAPI().sendSms(phone, UserAPI.SEND_SMS_TYPE_CHANGE_PASSWORD, new ModelCallBack<String>() {
                    @Override
                    public void callBack(int state, String message, String data) {
                        if (state == 0) {
                            toast("发送成功");
                        } else {
                            toast(message);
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
        if (codeView != null) {
            // Guarded because codeView is set only once initCodeView has run.
            codeView.destoryCodeView();
        }
    }

    @OnClick(R.id.submitBt)
    private void clickSubmit(View v) {
        inputHidden(codeEt);

        String phone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号!");
            return;
        } else {
            // The phone must parse as a long and be exactly 11 characters, e.g. 13800000000
            // passes, while a 10-digit number or one with spaces fails.
            try {
                Long.parseLong(phone);
            } catch (Exception e) {
                toast("请输入正确的手机号");
                return;
            }
            if (phone.length() != 11) {
                toast("请输入正确的手机号");
                return;
            }
        }

        String code = codeEt.getText().toString();
        if (TextUtils.isEmpty(code)) {
            toast("请输入验证码!");
            return;
        }

        // getPassword returns null when neither field is clearly the visible one, and that fails
        // here just like an empty entry.
        String psw = getPassword();
        if (TextUtils.isEmpty(psw)) {
            toast("请输入密码!");
            return;
        } else {
            // 密码必须4-14位
            if (psw.length() > 14 || psw.length() < 4) {
                toast("密码必须4-14位");
                return;
            }
        }
        // The loading overlay is hidden in the callback for both results.
        viewShow(loadingView);

        new UserAPI().resetPsw(phone, code, psw, new ModelCallBack<String>() {

            @Override
            public void callBack(int state, String message, String data) {
                if (state == 0) {
                    toast("重置成功，请重新登录");
                    finish();
                } else {
                    toast(message);
                }
                viewHidden(loadingView);
            }

        });

    }

    private boolean isEyeOpen;

    @OnClick(R.id.eyeIb)
    private void clickEye(View v) {
        // Copies the text and caret from the field being hidden into the one being shown, so
        // typing continues where it left off; the hidden field keeps a stale copy until the next
        // toggle.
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

    protected String getPassword() {
        // After clickEye, one of these two combinations is expected; any other visibility state
        // yields null.
        if (passwordEt.getVisibility() == View.GONE && passwordOpenEt.getVisibility() == View.VISIBLE) {
            return passwordOpenEt.getText().toString();
        }

        if (passwordEt.getVisibility() == View.VISIBLE && passwordOpenEt.getVisibility() == View.GONE) {
            return passwordEt.getText().toString();
        }
        return null;
    }

    @OnClick(R.id.backIb)
    private void clickBack(View v) {
        finish();
    }
}
