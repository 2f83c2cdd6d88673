/*
 * Stand-in for the Weibo SDK (not served here): there is no Weibo sign-in or share service on this machine.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
