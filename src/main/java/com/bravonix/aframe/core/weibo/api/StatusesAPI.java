/*
 * Posts a status with a picture to Weibo for the user of the access token. It builds the request
 * on the CoreAPI base: it sets the URL, adds query and body parameters, then makes a POST. The
 * callback passes the outcome on to a Weibo SDK RequestListener.
 */
package com.bravonix.aframe.core.weibo.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravonix.aframe.core.api.CoreAPI;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Weibo's statuses API: posts a status with a picture for the token's user.
 */
public class StatusesAPI extends CoreAPI<String> {

    private final Oauth2AccessToken accessToken;

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The latitude and longitude strings are sent as given, under the keys lat and long.
     */
    public void upload(String status, Bitmap picture, String lat, String lon, final RequestListener listener) {
        url = "https://api.weibo.com/2/statuses/upload.json";
        // A null token sends an empty access_token, so the request still goes out.
        addQueryStringParameter("access_token", accessToken == null ? "" : accessToken.getToken());
        addQueryStringParameter("status", status);
        addQueryStringParameter("lat", lat);
        addQueryStringParameter("long", lon);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect and the picture keeps all
        // its pixels.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        addBodyParameter("pic", new ByteArrayInputStream(out.toByteArray()), out.size());
        // On success the raw response string reaches the listener unparsed. On failure only the
        // message text becomes the WeiboException.
        doPost(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                listener.onComplete(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listener.onWeiboException(new WeiboException(msg));
            }
        });
    }
}
