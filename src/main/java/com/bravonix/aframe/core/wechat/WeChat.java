/*
 * Wraps the WeChat open SDK to log in and to share web pages to a chat or the timeline. Each
 * WeChat object creates its own IWXAPI lazily through getApi. The login listener and share
 * callback are stored on CoreApplication, not in this object, so any other WeChat instance that
 * handles the SDK response can read them back through getWeChatLogin, getWeChatCallBack and
 * weChatLoginOk. Share requests build their thumbnail on a new background thread before sending,
 * and token and user-info lookups are handed to WeChatAPI with the caller's handler.
 */
package com.bravonix.aframe.core.wechat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravonix.aframe.core.CoreApplication;
import com.bravonix.aframe.core.api.WeChatAPI;
import com.bravonix.aframe.core.api.handler.WeChatInfoApiHandler;
import com.bravonix.aframe.core.api.handler.WeChatTokenApiHandler;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

public class WeChat {

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    private static final int THUMB_SIZE = 150;

    /**
     * Listener that weChatLoginOk notifies once a login has finished.
     */
    public static interface WeChatLogin {
        public void weChatLoginOk();
    }

    public void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        // 将该app注册到微信
        getApi().registerApp(getContext().getWechatAppId());
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        getApi().handleIntent(intent, handler);
    }

    /**
     * The listener is stored before the request is sent, so the response handler can fetch it from
     * the application even if a different WeChat object receives the result. The state string is
     * sent with the request and comes back in the SDK's auth response.
     */
    public void login(WeChatLogin weChatLogin) {
        setWeChatLogin(weChatLogin);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        getApi().sendReq(req);
    }

    /**
     * 获取网络token
     */
    public void loginInfo(String code, WeChatTokenApiHandler apiHandler) {
        // A new WeChatAPI is built on every call, and the token result arrives only through
        // apiHandler.
        new WeChatAPI().token(code, apiHandler);
    }

    /**
     * 根据token获取网络上的用户信息
     */
    public void userInfo(WeChatInfoApiHandler apiHandler) {
        new WeChatAPI().info(apiHandler);
    }

    private void logThrowable(String errorMsg, Throwable tr) {
        LogUtils.w(errorMsg, tr);
    }

    /**
     * The first call creates the IWXAPI with the app id from CoreApplication, and later calls on
     * the same object reuse it.
     */
    private IWXAPI getApi() {
        if (api == null) {
            // IWXAPI 是第三方app和微信通信的openapi接口
            api = WXAPIFactory.createWXAPI(getContext(), getContext().getWechatAppId(), true);
        }
        return api;
    }

    private CoreApplication getContext() {
        return CoreApplication.getApplication();
    }

    public void setWeChatLogin(WeChatLogin weChatLogin) {
        getContext().setWeChatLogin(weChatLogin);
    }

    public WeChatLogin getWeChatLogin() {
        return getContext().getWeChatLogin();
    }

    /**
     * Does nothing when no listener has been stored on the application.
     */
    public void weChatLoginOk() {
        WeChatLogin weChatLogin = getWeChatLogin();
        if (weChatLogin != null) {
            weChatLogin.weChatLoginOk();
        }
    }

    public WeChatCallBack getWeChatCallBack() {
        return getContext().getWeChatCallBack();
    }

    /**
     * 调用微信自身分享的方法 需要网络图片
     */
    public void shareWeb(final String url, final String title, final String desc, final String imgUrl, final int defaultLogo, final boolean isMoment, WeChatCallBack callBack) {

        // The callback is stored before the thread starts, so it is already in place when the
        // share result comes back through the application.
        getContext().setWeChatCallBack(callBack);

        // The image download uses URL.openStream, which blocks, and Android does not allow network
        // access on the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final IWXAPI api = getApi();
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = desc;
                    Bitmap bmp = null;
                    InputStream in = null;
                    // Any failure while opening or decoding the stream leaves bmp null, which
                    // makes the code fall back to defaultLogo below.
                    try {
                        in = new URL(imgUrl).openStream();
                        bmp = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        logThrowable(e.getMessage(), e);
                    } finally {
                        // The stream is closed in finally whether or not decoding succeeded. A
                        // failure while closing is only logged.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception e) {
                                logThrowable(e.getMessage(), e);
                            }
                        }
                    }
                    // 网络图片获取失败时使用默认图标
                    if (bmp == null) {
                        bmp = BitmapFactory.decodeResource(getContext().getResources(), defaultLogo);
                    }
                    // Util turns the bitmap, downloaded or fallback, into the thumbnail bytes
                    // attached to the message.
                    byte[] bmpToByteArray = Util.getThumbBitmapByteArray(bmp);
                    msg.thumbData = bmpToByteArray;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Gives each request a unique id, for example "webpage" followed by the
                    // current milliseconds.
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    // isMoment true posts to the timeline, and false sends to a chat session.
                    req.scene = isMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req);
                } catch (Exception e) {
                    logThrowable(e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * 调用微信自身分享的方法 需要图片资源id
     */
    public void shareWeb(final String url, final String title, final String desc, final int imageId, final boolean isMoment, WeChatCallBack callBack) {

        getContext().setWeChatCallBack(callBack);

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The image comes from a local resource, so no download or fallback is needed.
                final IWXAPI api = getApi();
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = desc;
                Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), imageId);
                byte[] bmpToByteArray = Util.getThumbBitmapByteArray(bmp);
                msg.thumbData = bmpToByteArray;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = isMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        }).start();
    }

    private String buildTransaction(final String type) {
        // A null type gives the milliseconds alone, for example "1234". "webpage" gives
        // "webpage1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
