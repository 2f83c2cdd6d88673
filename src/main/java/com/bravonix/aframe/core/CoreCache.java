/*
 * Static cache helpers built on CacheUtils. Cookies are stored one entry per cookie name in the
 * cookie cache directory and read back as JsonCookie. The WeChat token and user info are stored as
 * raw JSON strings under fixed names and parsed on read. A single BitmapUtils is built lazily on
 * first request. Cookie listing and clearing both work from the file names present in that
 * directory, so each entry's file name is the cookie name it was saved under.
 */
package com.bravonix.aframe.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.bravonix.aframe.core.api.response.JsonCookie;
import com.bravonix.aframe.core.api.response.WeChatInfo;
import com.bravonix.aframe.core.api.response.WeChatToken;
import com.bravonix.aframe.core.uitls.CacheUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class CoreCache extends CacheUtils {

    private static BitmapUtils bitmapUtils;

    /**
     * Walks every file name in the cookie directory and caches each under the same name with a
     * null cookie; if the directory can't be listed, nothing happens.
     */
    public static void clearCookie() {
        File file = new File(getCookieCacheDir());
        String[] names = file.list();
        if (names != null) {
            for (String name : names) {
                cacheCookie(name, null);
            }
        }
    }

    public static void cacheCookie(String key, Cookie value) {
        cacheJsonTByOriName(getCookieCacheDir(), key, value);
    }

    /**
     * Each cookie is keyed by its name, so a later cookie with the same name replaces the earlier
     * entry; null or empty lists are skipped.
     */
    public static void cacheCookies(List<Cookie> cookies) {
        if (CollectionUtils.isNotBlank(cookies)) {
            Cookie cookie;
            for (int i = 0; i < cookies.size(); i++) {
                cookie = cookies.get(i);
                if (cookie != null)
                    LogUtils.i("response cookie:" + cookie.getName() + "=" + cookie.getValue());
                cacheCookie(cookie.getName(), cookie);
            }
        }
    }

    public static List<Cookie> getCookies() {
        File file = new File(getCookieCacheDir());
        String[] names = file.list();

        List<Cookie> cookies = new ArrayList<Cookie>();
        // A directory that can't be listed yields null rather than an empty list, so callers must
        // handle both; names whose entry reads back as null are left out.
        if (names == null) {
            cookies = null;
        } else {
            Cookie cookie;
            for (String name : names) {
                cookie = getCookie(name);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    public static Cookie getCookie(String name) {
        JsonCookie jsonCookie = getJsonTByOriName(getCookieCacheDir(), name, JsonCookie.class);
        if (jsonCookie != null) {
            return jsonCookie.getCookie();
        }
        return null;
    }

    public static WeChatInfo getWechatInfo() {
        return getJsonTByMd5Name(getWeChatInfoName(), WeChatInfo.class);
    }

    /**
     * Takes the response JSON as is; getWechatInfo parses it back into WeChatInfo from the same
     * name.
     */
    public static void cacheWeChatInfo(String json) {
        cacheStringByMd5Name(getWeChatInfoName(), json);
    }

    protected static String getWeChatInfoName() {
        return "wechat_info";
    }

    public static WeChatToken getWeChatToken() {
        return getJsonTByMd5Name(getWeChatTokenName(), WeChatToken.class);
    }

    public static void cacheWeChatToken(String json) {
        cacheStringByMd5Name(getWeChatTokenName(), json);
    }

    protected static String getWeChatTokenName() {
        return "wechat_token";
    }

    public static SharedPreferences getSp(String name) {
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Created once with the application context and ARGB_8888 as its default bitmap config, then
     * reused by every later call.
     */
    public static BitmapUtils getBitmapUtils() {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(getContext());
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        }
        return bitmapUtils;
    }
}
