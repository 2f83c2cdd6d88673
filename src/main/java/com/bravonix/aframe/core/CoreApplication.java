/*
 * Base Application that publishes its single instance through a static getter once onCreate runs,
 * switches every LogUtils level on or off from the subclass's isTrace answer, and holds the WeChat
 * login and callback objects that other code sets. Subclasses supply the configuration values:
 * design width, cache tracing, database version, WeChat credentials and default avatar.
 */
package com.bravonix.aframe.core;

import android.app.Application;

import com.bravonix.aframe.core.wechat.WeChat;
import com.bravonix.aframe.core.wechat.WeChatCallBack;
import com.lidroid.xutils.util.LogUtils;

public abstract class CoreApplication extends Application {

    private static CoreApplication application;

    public static CoreApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before initLog, so getApplication returns this instance from here on; before
        // onCreate has run it returns null.
        application = this;
        initLog();
    }

    /**
     * Calls isTrace once per level, so the subclass must already be able to answer it during
     * onCreate; all six levels get the same value.
     */
    private void initLog() {
        // 控制log是否输出
        LogUtils.allowD = isTrace();
        LogUtils.allowE = isTrace();
        LogUtils.allowI = isTrace();
        LogUtils.allowV = isTrace();
        LogUtils.allowW = isTrace();
        LogUtils.allowWtf = isTrace();
    }

    /**
     * 是否需要log输出
     */
    public abstract boolean isTrace();

    public abstract int designWidth();

    public abstract boolean isTraceCache();

    public abstract int getDbVersion();

    public abstract String getWechatAppId();

    public abstract String getWechatAppSecret();

    private WeChat.WeChatLogin weChatLogin;

    private WeChatCallBack weChatCallBack;

    public WeChat.WeChatLogin getWeChatLogin() {
        return weChatLogin;
    }

    public void setWeChatLogin(WeChat.WeChatLogin weChatLogin) {
        this.weChatLogin = weChatLogin;
    }

    public WeChatCallBack getWeChatCallBack() {
        return weChatCallBack;
    }

    public void setWeChatCallBack(WeChatCallBack weChatCallBack) {
        this.weChatCallBack = weChatCallBack;
    }

    /**
     * 默认的头像
     */
    public abstract int defaultAvatar();
}
