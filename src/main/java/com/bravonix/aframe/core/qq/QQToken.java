package com.bravonix.aframe.core.qq;

/**
 * The QQ login answer as CacheQQ keeps it: openid and access_token.
 */
public class QQToken {

    private String openid;

    private String accessToken;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
