/*
 * Receives WeChat SDK callbacks for login authorization and for sharing, and closes itself once a
 * result is handled. Each incoming intent, at creation or on reuse, goes to a lazily created
 * WeChat helper with this activity as the event handler, which leads to onResp. A successful auth
 * response starts two asynchronous steps: loginInfo exchanges the code, then the user info is
 * fetched, and the activity finishes only when that chain ends. Any other response counts as a
 * share result and is reported to the helper's share callback before finishing.
 */
package com.bravonix.aframe.core.ui.base;

import android.content.Intent;
import android.os.Bundle;

import com.bravonix.aframe.core.api.handler.WeChatInfoApiHandler;
import com.bravonix.aframe.core.api.handler.WeChatTokenApiHandler;
import com.bravonix.aframe.core.api.response.WeChatInfo;
import com.bravonix.aframe.core.api.response.WeChatToken;
import com.bravonix.aframe.core.wechat.WeChat;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调
 */
public class WeixinCallBackActivity extends CoreBaseActivity implements IWXAPIEventHandler {

    /**
     * These are compared against SendAuth.Resp.errCode. Share results use the SDK's
     * BaseResp.ErrCode constants instead.
     */
    private static final int ERR_OK = 0;// 成功
    private static final int ERR_USER_CANCEL = -2;// 用户取消
    private static final int ERR_AUTH_DENIED = -4;// 认证失败

    private WeChat weChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it, not the intent the
        // activity was created with.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        getWeChat().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp response) {
        if (response instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) response;
            switch (resp.errCode) {
                case ERR_USER_CANCEL:
                case ERR_AUTH_DENIED:
                    toast("取消授权");
                    finish();
                    break;
                case ERR_OK:
                    // The code is passed on, and the activity stays open until the token and info
                    // callbacks finish.
                    getWeChat().loginInfo(resp.code, new WeChatTokenApiHandler() {
                        @Override
                        public void callBack(WeChatToken weChatToken) {
                            // A token whose errcode is above zero fails just like a missing token.
                            // Zero or a negative value goes on to the user-info request.
                            if (weChatToken == null || weChatToken.getErrcode() > 0) {
                                toast("授权失败");
                                finish();
                            } else {
                                getWeChatInfo();
                            }
                        }
                    });
                    break;
                default:
                    toast("授权失败");
                    finish();
                    break;
            }
        } else {
            switch (response.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    toast("分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    toast("分享取消");
                    break;
                default:
                    toast("分享失败");
                    break;
            }
            // Runs for every share outcome, after the toast, so the caller receives the raw
            // errCode.
            getWeChat().getWeChatCallBack().callBack(response.errCode);
            finish();
        }
    }

    private void getWeChatInfo() {
        getWeChat().userInfo(new WeChatInfoApiHandler() {

            @Override
            public void callBack(WeChatInfo weChatInfo) {
                if (weChatInfo == null) {
                    toast("授权失败");
                } else {
                    toast("授权成功");
                    getWeChat().weChatLoginOk();
                }
                finish();
            }
        });
    }

    /**
     * One helper per activity instance, shared by the intent handling and by both nested
     * callbacks.
     */
    private WeChat getWeChat() {
        if (weChat == null) {
            weChat = new WeChat();
        }
        return weChat;
    }
}
