/*
 * Holds the Weibo profile fields the app reads, filled from the users/show JSON answer by
 * fastjson. Only the avatar needs an explicit key mapping.
 */
package com.bravonix.aframe.core.weibo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The Weibo user's profile: screen_name, the large avatar and gender (m or f).
 */
public class WeiboUser {

    private String screenName;

    /**
     * The JSON key avatar_large is mapped onto this field, so the large avatar is the one kept.
     */
    @JSONField(name = "avatar_large")
    private String avatar;

    private String gender;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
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
