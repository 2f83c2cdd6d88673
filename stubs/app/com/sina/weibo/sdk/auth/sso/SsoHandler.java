/*
 * Stand-in for the Weibo SDK (not served here): there is no Weibo sign-in or share service on this machine.
 * Authorising cannot reach Weibo, so the listener hears an exception.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("没有微博登录服务"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
