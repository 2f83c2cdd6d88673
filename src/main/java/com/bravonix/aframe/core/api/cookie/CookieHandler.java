/*
 * Moves HTTP cookies between CoreCache and an xUtils HttpUtils client. handleCookie stores a
 * received cookie list in the cache, and initCookie later copies the cached cookies into the
 * client's cookie store so that later requests through that client send them.
 */
package com.bravonix.aframe.core.api.cookie;

import com.bravonix.aframe.core.CoreCache;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class CookieHandler {

    public void handleCookie(List<Cookie> cookies) {
        CoreCache.cacheCookies(cookies);
    }

    public void initCookie(HttpUtils http) {
        List<Cookie> cookies = CoreCache.getCookies();
        try {
            List<Cookie> cookies1 = cookies;
            // The client behind HttpUtils must be a DefaultHttpClient; any other type fails this
            // cast, the catch swallows the exception, and no cookies are added.
            DefaultHttpClient httpClient = (DefaultHttpClient) http.getHttpClient();
            CookieStore cs = httpClient.getCookieStore();
            // A null cached list, for example before handleCookie has ever run, leaves the store
            // unchanged.
            if (cookies1 != null) {
                for (Cookie c : cookies1) {
                    LogUtils.i("send cookie:" + c.getName());
                    if (c != null) {
                        cs.addCookie(c);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

}
