/*
 * Stand-in for the QQ SDK (not served here): there is no QQ sign-in or share service on this machine.
 * With no session there is no user to ask for: the listener hears an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "no QQ session", "没有QQ登录服务"));
    }
}
