/*
 * Keeps the Weibo OAuth token and the signed-in user's JSON in the disk cache directory
 * "/aframe_weibo/" through CacheUtils helpers under fixed names. The token is written and read as
 * an Oauth2AccessToken. The user is written as the raw JSON string and read back as a WeiboUser.
 * Both values are overwritten on each cache call.
 */
package com.bravonix.aframe.core.weibo;

import com.bravonix.aframe.core.uitls.CacheUtils;
import com.bravonix.aframe.core.uitls.DirUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class CacheWeibo extends CacheUtils {

    private static String getWeiboCachePath() {
        return DirUtils.getDiskCacheDir("/aframe_weibo/");
    }

    /**
     * 获取认证信息
     */
    public static Oauth2AccessToken getAccessToken() {
        // Returns whatever the CacheUtils helper yields when nothing has been cached yet. Weibo
        // callers treat a null token as not logged in.
        return getJsonTByMd5Name(getWeiboCachePath(), getAccessTokenName(), Oauth2AccessToken.class);
    }

    /**
     * 缓存认证信息
     */
    public static void cacheAccessToken(Oauth2AccessToken mAccessToken) {
        cacheJsonTByMd5Name(getWeiboCachePath(), getAccessTokenName(), mAccessToken);
    }

    private static String getAccessTokenName() {
        return "aframe_weibo_access_token";
    }

    public static void cacheMe(String json) {
        cacheStringByMd5Name(getWeiboCachePath(), getMeName(), json);
    }

    public static WeiboUser getMe() {
        return getJsonTByMd5Name(getWeiboCachePath(), getMeName(), WeiboUser.class);
    }

    private static String getMeName() {
        return "aframe_weibo_me_userinfo";
    }
}
