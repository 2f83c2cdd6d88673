package cn.com.dratavia.kpar;

import android.app.Activity;
import android.content.Intent;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Subject;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushServer;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.CoreApplication;
import com.bravonix.aframe.core.qq.QQAuthInfo;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.weibo.WeiboAuthInfo;

import java.util.List;

/**
 * The app. Its server, push host and the other settings are in res/values/settings.xml.
 */
public class KApplication extends CoreApplication implements QQAuthInfo, WeiboAuthInfo {

    private List<Subject> subjects;

    public static KApplication getInstance() {
        return (KApplication) getApplication();
    }

    /**
     * Whether the redesigned main screen (MainActivity1230) opens instead of MainActivity.
     */
    public static boolean isNewVersion() {
        return getInstance().getResources().getBoolean(R.bool.new_version);
    }

    /**
     * Keeps a logged-in user as me and starts the push connection for them; null does nothing.
     */
    public void login(Activity activity, User user) {
        if (user != null) {
            Cache.cacheMe(user);
            new KIntent(activity).startMessageServer();
        }
    }

    /**
     * Forgets me, the session's cookies and the push connection.
     */
    public void logout() {
        stopService(new Intent(this, PushServer.class));
        PushServer.serviceState = false;
        Cache.cacheMe(null);
        Cache.clearCookie();
    }

    public void initSubjects(List<Subject> subjects) {
        this.subjects = subjects;
    }

    /**
     * The party theme of this id, from the themes last given to initSubjects or else the cached
     * ones; null if none has it.
     */
    public Subject getSubject(String id) {
        List<Subject> list = CollectionUtils.isNotBlank(subjects) ? subjects : Cache.getSubjectList();
        if (list != null && id != null) {
            for (Subject subject : list) {
                if (id.equals(subject.getId())) {
                    return subject;
                }
            }
        }
        return null;
    }

    /**
     * A catalogue picture's URL: a path on the server gets the server's address before it.
     */
    public String selectMusicPic(String pic) {
        if (TextUtils.isEmpty(pic) || pic.startsWith("http://") || pic.startsWith("https://")) {
            return pic;
        }
        return "http://" + getMessagePushHost() + (isDevelop() ? ":" + getMessagePushPort() : "") + (pic.startsWith("/") ? "" : "/") + pic;
    }

    /**
     * In develop mode the API is asked on the push port too; otherwise on port 80.
     */
    public boolean isDevelop() {
        return getResources().getBoolean(R.bool.develop);
    }

    public String getMessagePushHost() {
        return getString(R.string.server_host);
    }

    public int getMessagePushPort() {
        return getResources().getInteger(R.integer.server_port);
    }

    @Override
    public boolean isTrace() {
        return getResources().getBoolean(R.bool.trace);
    }

    @Override
    public int designWidth() {
        return 1242;
    }

    @Override
    public boolean isTraceCache() {
        return isTrace();
    }

    @Override
    public int getDbVersion() {
        return 1;
    }

    @Override
    public String getWechatAppId() {
        return getString(R.string.wechat_app_id);
    }

    @Override
    public String getWechatAppSecret() {
        return getString(R.string.wechat_app_secret);
    }

    @Override
    public int defaultAvatar() {
        return R.drawable.default_avatar;
    }

    @Override
    public String getQQAppId() {
        return getString(R.string.qq_app_id);
    }

    @Override
    public String getWeiboAppKey() {
        return getString(R.string.weibo_app_key);
    }

    @Override
    public String getWeiboScope() {
        return getString(R.string.weibo_scope);
    }

    @Override
    public String getWeiboRedirectUrl() {
        return getString(R.string.weibo_redirect_url);
    }
}
