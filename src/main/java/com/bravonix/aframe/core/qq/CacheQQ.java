/*
 * Keeps the QQ login response in the "/aframe_qq/" disk cache folder under one fixed key, through
 * CoreCache's MD5-named file helpers. cacheQQToken writes the raw string and getQQToken reads it
 * back parsed as a QQToken; both must use the same folder and key to reach the same file.
 */
package com.bravonix.aframe.core.qq;

import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.uitls.DirUtils;

public class CacheQQ extends CoreCache {


    private static String getQQCachePath() {
        return DirUtils.getDiskCacheDir("/aframe_qq/");
    }

    public static void cacheQQToken(String string) {
        cacheStringByMd5Name(getQQCachePath(), getQQTokenName(), string);
    }

    public static QQToken getQQToken() {
        return getJsonTByMd5Name(getQQCachePath(), getQQTokenName(), QQToken.class);
    }

    private static String getQQTokenName() {
        return "aframe_qq_access_token";
    }


}
