/*
 * Plain holder of the three profile fields, each read and written through its own getter and
 * setter.
 */
package com.bravonix.aframe.core.api.response;

/**
 * The WeChat user's profile: nickname, headimgurl and sex (1 male, 2 female).
 */
public class WeChatInfo {

    private String nickname;

    private String headImgUrl;

    /**
     * 0 when never set, beside the 1 and 2 named above.
     */
    private int sex;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
