/*
 * Abstract base for login screens that sign in through WeChat, QQ or Weibo and then log into the
 * app's own backend. A subclass supplies the loading view and calls wechatLogin, qqLogin or
 * weiboLogin. Each of these gathers the third-party id, nickname, access token, avatar and
 * converted gender, shows the loading view and passes them with an origin tag to otherLogin.
 * otherLogin posts them through UserAPI, passes the returned user to KApplication.login, and
 * closes the screen when a user came back. QQ and Weibo results return through onActivityResult,
 * which forwards each to its wrapper object.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.utils.GenderUtils;
import cn.com.dratavia.kpar.utils.PackageUtils;

import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.api.response.WeChatInfo;
import com.bravonix.aframe.core.api.response.WeChatToken;
import com.bravonix.aframe.core.qq.CacheQQ;
import com.bravonix.aframe.core.qq.QQ;
import com.bravonix.aframe.core.qq.QQInfoApiHandler;
import com.bravonix.aframe.core.qq.QQToken;
import com.bravonix.aframe.core.qq.QQUser;
import com.bravonix.aframe.core.wechat.WeChat;
import com.bravonix.aframe.core.weibo.CacheWeibo;
import com.bravonix.aframe.core.weibo.Weibo;
import com.bravonix.aframe.core.weibo.WeiboInfoApiHandler;
import com.bravonix.aframe.core.weibo.WeiboUser;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public abstract class PassportActivity extends BaseActivity {

    private QQ qq;
    private Weibo weibo;


    /**
     * Created lazily by getWeChat, so the registration in onCreate and later logins share one
     * instance.
     */
    private WeChat weChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 将该app注册到微信
        getWeChat().regToWx();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

    }


    private WeChat getWeChat() {
        if (weChat == null) {
            weChat = new WeChat();
        }

        return weChat;
    }


    /**
     * 微信登陆
     */
    protected void wechatLogin() {

        // Checks for the WeChat package first; without it, login is not started and only a toast
        // is shown.
        boolean avilible = PackageUtils.isAvilible("com.tencent.mm");
        if (!avilible) {
            toast("您还没有安装微信");
        } else {

            getWeChat().login(new WeChat.WeChatLogin() {
                @Override
                public void weChatLoginOk() {
                    // On success, the token and profile are read back from CoreCache, and the
                    // unionid is sent as the identity.
                    WeChatToken token = CoreCache.getWeChatToken();
                    WeChatInfo info = CoreCache.getWechatInfo();

                    viewShow(getLoadingView());

                    otherLogin(token.getUnionid(), info.getNickname(), token.getAccessToken(), info.getHeadImgUrl(), "weixin", GenderUtils.getWechatGender(info.getSex()));
                }
            });
        }
    }


    /**
     * QQ登陆
     */
    protected void qqLogin() {
        // A new QQ wrapper is created on each call and kept in the field so onActivityResult can
        // forward the login result to it.
        qq = new QQ(getThisActivity(), KApplication.getInstance());
        qq.login(new QQInfoApiHandler() {
            @Override
            public void callBack(int code, String desc, QQUser qqUser) {
                if (code == 0 && qqUser != null) {
                    viewShow(getLoadingView());
                    // The openid and access token come from CacheQQ; the nickname, avatar and
                    // gender come from the returned QQ user.
                    QQToken qqToken = CacheQQ.getQQToken();
                    otherLogin(qqToken.getOpenid(), qqUser.getNickname(), qqToken.getAccessToken(), qqUser.getAvatar(), "qq", GenderUtils.getQQGender(qqUser.getGender()));

                } else {
                    toast("登录失败");
                }
            }
        });
    }


    /**
     * 微博登陆
     */
    protected void weiboLogin() {
        weibo = new Weibo(getThisActivity(), KApplication.getInstance());
        weibo.login(new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle values) {
                final Oauth2AccessToken accessToken = CacheWeibo.getAccessToken();
                // The loading view is shown only once a token is cached. The profile call then
                // supplies the screen name, avatar and gender, and a failed call shows its message
                // and hides the loading view again.
                if (weibo != null && accessToken != null) {

                    viewShow(getLoadingView());
                    weibo.getUserInfo(new WeiboInfoApiHandler() {
                        @Override
                        public void callBack(int code, String desc, WeiboUser weiboUser) {
                            if (code == 0) {
                                otherLogin(accessToken.getUid(), weiboUser.getScreenName(), accessToken.getToken(), weiboUser.getAvatar(), "weibo", GenderUtils.getWeiboGender(weiboUser.getGender()));
                            } else {
                                toast(desc);
                                viewHidden(getLoadingView());
                            }
                        }
                    });
                }
            }

            // Errors and cancellation from the Weibo auth flow are ignored, and the screen stays
            // as it was.
            @Override
            public void onWeiboException(WeiboException e) {

            }

            @Override
            public void onCancel() {

            }
        });

    }


    /**
     * origin names the provider ("weixin", "qq" or "weibo"), and gender has already been converted
     * by GenderUtils.
     */
    private void otherLogin(String openid, String nickname, String token, String avatar, String origin, String gender) {
        new UserAPI().otherLogin(openid, nickname, token, avatar, origin, gender, new ModelCallBack<User>() {
            @Override
            public void callBack(int code, String desc, User user) {

                // The returned user is passed to KApplication.login before the null check, so this
                // call also runs when the backend returned no user.
                KApplication.getInstance().login(getThisActivity(), user);

                if (user != null) {
                    toast("登录成功");
                    finish();

                } else {
                    toast(desc);
                }

                // The loading view is hidden on both outcomes.
                viewHidden(getLoadingView());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result is forwarded only when its wrapper exists, that is, after the matching login
        // method created it. Other request codes are left to the base class.
        if (requestCode == 32973 && weibo != null) {
            weibo.loginCallBack(requestCode, resultCode, data);

        } else if (requestCode == 10100 && qq != null) {
            qq.loginCallBack(requestCode, resultCode, data);
        }
    }


    /**
     * Subclasses return the view to show while a login request is running.
     */
    protected abstract View getLoadingView();
}
