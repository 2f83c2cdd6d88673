/*
 * Plain holder of the token answer, each field with its own getter and setter.
 */
package com.bravonix.aframe.core.api.response;

/**
 * WeChat's answer to the login code: access_token, openid, unionid, or errcode on failure.
 */
public class WeChatToken {

    private String accessToken;

    private String openid;

    private String unionid;

    /**
     * Stays 0 when the answer carries no errcode, so only a non-zero value marks a failure.
     */
    private int errcode;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
}
