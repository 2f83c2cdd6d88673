/*
 * Plain holder of the profile fields, each with its own getter and setter.
 */
package com.bravonix.aframe.core.qq;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The QQ user's profile: nickname, the 100 px avatar and gender (男 or 女).
 */
public class QQUser {

    private String nickname;

    /**
     * fastjson reads and writes this field under the key figureurl_qq_2, so getAvatar gives that
     * picture's address.
     */
    @JSONField(name = "figureurl_qq_2")
    private String avatar;

    private String gender;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
