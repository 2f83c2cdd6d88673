/*
 * Drives Weibo login and sharing for one Context, which must be an Activity for login and client
 * sharing because it is cast. login starts SSO authorization with this object as the SDK listener,
 * and the hosting Activity has to pass its activity result to loginCallBack. onComplete caches a
 * valid token through CacheWeibo, then forwards every outcome to the caller's listener after
 * showing a toast. share goes through the installed Weibo client when present. Otherwise it
 * uploads through StatusesAPI with the cached token and logs in first if that token is missing or
 * expired.
 */
package com.bravonix.aframe.core.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.uitls.DirUtils;
import com.bravonix.aframe.core.uitls.ImageUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.weibo.api.StatusesAPI;
import com.bravonix.aframe.core.weibo.api.WeiboAPI;
import com.lidroid.xutils.util.LogUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.File;

public class Weibo implements WeiboAuthListener {

    /**
     * 微博授权请求码
     **/
    public static final int REQUEST_CODE_WEIBO_AUTHORIZE = 0x80cd;

    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;

    private WeiboAuthListener authListener;

    private Context context;

    /**
     * The app key, redirect URL and scope are read once here. Later shares reuse mAuthInfo's app
     * key.
     */
    public Weibo(Context context, WeiboAuthInfo info) {
        this.context = context;
        mAuthInfo = new AuthInfo(context, info.getWeiboAppKey(), info.getWeiboRedirectUrl(), info.getWeiboScope());
    }

    public void login(WeiboAuthListener authListener) {
        this.authListener = authListener;
        // A new SsoHandler is built per login and kept so that loginCallBack can hand it the
        // activity result. A non-Activity context fails at this cast.
        mSsoHandler = new SsoHandler((Activity) context, mAuthInfo);
        mSsoHandler.authorize(this);
    }


    /**
     * Must be called from the Activity's onActivityResult. Before any login, mSsoHandler is null
     * and the result is ignored.
     */
    public void loginCallBack(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * With no cached token nothing is requested and callback is never invoked.
     */
    public void getUserInfo(final WeiboInfoApiHandler callback) {
        Oauth2AccessToken accessToken = CacheWeibo.getAccessToken();
        if (accessToken != null) {
            new WeiboAPI().userInfo(accessToken.getToken(), accessToken.getUid(), callback);
        }
    }

    public void share(final int imageResource, final String desc) {
        try {
            // The bitmap is decoded once and used by both the client path and the API upload path.
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageResource);

            if (MobileUtils.appIsInstall("com.sina.weibo")) {
                //安装了微博客户端
                String fileName = context.getResources().getResourceEntryName(imageResource) + ".png";
                File file = new File(DirUtils.getDateCacheDir() + fileName);
                // The image is written once to a file named for its resource (logo.png for
                // R.drawable.logo). Later shares of the same resource reuse that file.
                if (!file.exists()) {
                    ImageUtils.saveBitmapFile(DirUtils.getDateCacheDir(), fileName, bitmap);
                }
                // A share API is created and registered with the app key on every client share.
                IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, mAuthInfo.getAppKey());
                mWeiboShareAPI.registerApp();
                ImageObject imageObject = new ImageObject();
                imageObject.imagePath = file.getAbsolutePath();
                TextObject textObject = new TextObject();
                textObject.text = desc;
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.textObject = textObject;
                weiboMessage.mediaObject = imageObject;
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // Current milliseconds serve as the request's transaction id.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;
                mWeiboShareAPI.sendRequest((Activity) context, request);
            } else {
                Oauth2AccessToken accessToken = CacheWeibo.getAccessToken();
                // The token counts as expired when its expiry time is at or before now. For
                // example, expiry 5000 with now 5000 triggers a fresh login.
                if (accessToken == null || accessToken.getExpiresTime() <= System.currentTimeMillis()) {
                    // Only a completed authorization continues to the upload. Cancel and error end
                    // here after the toasts shown by this class's own handlers. onComplete is
                    // forwarded even when the returned token was not valid, and shareByApi then
                    // reads whatever token is cached.
                    login(new WeiboAuthListener() {
                        @Override
                        public void onWeiboException(WeiboException e) {

                        }

                        @Override
                        public void onComplete(Bundle values) {
                            shareByApi(desc, bitmap);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    shareByApi(desc, bitmap);
                }
            }
        } catch (Exception e) {
            // Any failure in either path, including a bad resource id or a non-Activity context,
            // ends in a log entry and a failure toast.
            LogUtils.w(e);
            Toast.makeText(context, "分享失败", 1000).show();
        }
    }

    private void shareByApi(final String desc, final Bitmap bitmap) {
        // The token is read from the cache again here, so a token just stored by onComplete is
        // used.
        Oauth2AccessToken accessToken = CacheWeibo.getAccessToken();
        StatusesAPI statusesAPI = new StatusesAPI(context, mAuthInfo.getAppKey(), accessToken);
        statusesAPI.upload(desc, bitmap, "0.0", "0.0", new RequestListener() {
            @Override
            public void onWeiboException(WeiboException e) {
                LogUtils.w(e);
                Toast.makeText(context, "分享失败，请稍后再试", 1000).show();
            }

            @Override
            public void onComplete(String json) {
                try {
                    LogUtils.i("-------------------weibo");
                    LogUtils.i("返回值:" + json);
                    // A response JSON holding "error_code" is shown as Weibo's error message, and
                    // any other JSON counts as success. JSON that cannot be parsed falls into the
                    // catch below.
                    if (com.alibaba.fastjson.JSON.parseObject(json).containsKey("error_code")) {
                        WeiboError weiboError = com.alibaba.fastjson.JSON.parseObject(json, WeiboError.class);
                        Toast.makeText(context, weiboError.getError(), 1000).show();
                    } else {
                        Toast.makeText(context, "分享成功", 1000).show();
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                    Toast.makeText(context, "分享失败，请稍后再试", 1000).show();
                }
            }
        });
    }

    @Override
    public void onCancel() {
        Toast.makeText(context, "取消授权", 1000).show();
        if (authListener != null) {
            authListener.onCancel();
        }
    }

    @Override
    public void onComplete(Bundle values) {
        // Only a session-valid token is cached. Otherwise the "code" value from the bundle is
        // shown and the previous cache is kept.
        Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        if (mAccessToken.isSessionValid()) {
            CacheWeibo.cacheAccessToken(mAccessToken);
        } else {
            String code = values.getString("code");
            Toast.makeText(context, "授权失败:" + code, 1000).show();
        }
        // The caller's listener is told of completion whether or not the token was valid.
        if (authListener != null) {
            authListener.onComplete(values);
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        Toast.makeText(context, "授权异常:" + e.getMessage(), 1000).show();
        if (authListener != null) {
            authListener.onWeiboException(e);
        }
    }
}
