/*
 * Builds the account, friend and report requests: each method sets an endpoint path, adds its
 * parameters, then hands the callback to doGet or doPost as the last call. Login, registration and
 * password calls go through doPost, while lookups and friend actions use doGet. Optional values
 * are added only when not blank, and registerInfo is the only method that attaches a file body.
 */
package cn.com.dratavia.kpar.api;

import cn.com.dratavia.kpar.api.base.BaseAPI;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class UserAPI extends BaseAPI {

    /**
     * Type codes for the int argument of sendSms, matching the values noted there.
     */
    public static final int SEND_MSG_TYPE_REGISTER = 1;
    public static final int SEND_SMS_TYPE_CHANGE_PASSWORD = 2;

    // 接受好友申请
    public void acceptFriend(String friendUID, RequestCallBack<String> cb) {
        setUrl("/api/user/accept_friend.json");
        // The friend's uid is sent under the key contentId, not a uid-style key as in askFriend
        // and delFriend.
        addQueryStringParameter("contentId", friendUID);
        doGet(cb);
    }

    // 申请添加好友
    public void askFriend(String friendUID, RequestCallBack<String> cb) {
        setUrl("/api/user/ask_friend.json");
        addQueryStringParameter("friend_uid", friendUID);
        doGet(cb);
    }

    // 删除好友
    public void delFriend(String fUID, RequestCallBack<String> cb) {
        setUrl("/api/user/del_friend.json");
        addQueryStringParameter("fuid", fUID);
        doGet(cb);
    }

    // 登录
    public void login(String userName, String password, RequestCallBack<String> cb) {
        setUrl("/api/user/login.json");
        addQueryStringParameter("user_name", userName);
        addQueryStringParameter("password", password);
        doPost(cb);
    }

    // 第三方免注册登录
    public void otherLogin(String uuid, String nickname, String token, String headImg, String origin, String gender, RequestCallBack<String> cb) {
        // uuid, nick_name, token and origin are always sent, while head_img and gender are dropped
        // when blank, so a login without an avatar or gender sends four fields.
        setUrl("/api/user/otherLogin.json");
        addQueryStringParameter("uuid", uuid);
        addQueryStringParameter("nick_name", nickname);
        addQueryStringParameter("token", token);
        if (TextUtils.isNotBlank(headImg)) {
            addQueryStringParameter("head_img", headImg);
        }
        addQueryStringParameter("origin", origin);
        if (TextUtils.isNotBlank(gender)) {
            addQueryStringParameter("gender", gender);
        }
        doPost(cb);
    }

    // register_info 注册用户信息
    public void registerInfo(File faceImg, String birthday, String gender, String province, String city,
                             String info, String nickname,
                             RequestCallBack<String> cb) {
        setUrl("/api/user/register_info.json");
        // setMulti(true) is set on every call, even when no face image is given.
        setMulti(true);
        // Only an attached image changes the timeout, to 0, and the file goes in as a body
        // parameter rather than a query parameter.
        if (faceImg != null) {
            setTimeOut(0);
            addBodyParameter("faceimg", faceImg);
        }
        // Every text field is optional and left out when blank, so a call with only nickname set
        // sends just nickname, plus faceimg if given.
        if (TextUtils.isNotBlank(birthday)) {
            addQueryStringParameter("birthday", birthday);
        }
        if (TextUtils.isNotBlank(gender)) {
            addQueryStringParameter("gender", gender);
        }
        if (TextUtils.isNotBlank(province)) {
            addQueryStringParameter("province", province);
        }
        if (TextUtils.isNotBlank(city)) {
            addQueryStringParameter("city", city);
        }
        if (TextUtils.isNotBlank(info)) {
            addQueryStringParameter("info", info);
        }
        if (TextUtils.isNotBlank(nickname)) {
            addQueryStringParameter("nickname", nickname);
        }
        doPost(cb);
    }

    // register_quick 快速注册
    public void registerQuick(String username, String password, String code, RequestCallBack<String> cb) {
        // Unlike registerInfo, every field here is sent without a blank check.
        setUrl("/api/user/register_quick.json");
        addQueryStringParameter("user_name", username);
        addQueryStringParameter("password", password);
        addQueryStringParameter("code", code);
        doPost(cb);
    }

    // 密码重置
    public void resetPsw(String mobile, String validator, String newPsd, RequestCallBack<String> cb) {
        // The validator argument travels under the key code and the new password under newPsw.
        setUrl("/api/user/resetPsw.json");
        addQueryStringParameter("mobile", mobile);
        addQueryStringParameter("code", validator);
        addQueryStringParameter("newPsw", newPsd);
        doPost(cb);
    }

    public void sendSms(String mobile, int type, RequestCallBack<String> cb) {
        setUrl("/api/user/sendSms.json");
        // Callers pass one of the SEND_ constants above; the int is added without any range check.
        addQueryStringParameter("mobile", mobile);
        addQueryStringParameter("type", type); // 发送消息类型
        // 1：注册使用 2：修改密码使用
        doGet(cb);
    }

    // 密码修改
    public void updatePsw(String oldPsw, String newPsw, RequestCallBack<String> cb) {
        setUrl("/api/user/updatePsw.json");
        addQueryStringParameter("oldPsw", oldPsw);
        addQueryStringParameter("newPsw", newPsw);
        doPost(cb);
    }

    // 获取用户朋友列表
    public void userFriendsList(String userID, RequestCallBack<String> cb) {
        // userFriendsList and userInfo both send only uid, so the path alone tells the two
        // requests apart.
        setUrl("/api/user/userfriends_list.json");
        addQueryStringParameter("uid", userID);
        doGet(cb);
    }

    // 获取用户信息
    public void userInfo(String userID, RequestCallBack<String> cb) {
        setUrl("/api/user/user_info.json");
        addQueryStringParameter("uid", userID);
        doGet(cb);
    }

    // 分享回调
    public void shareCallBack(String shareID, int shareType, int idType, RequestCallBack<String> cb) {
        // shareType and idType are ints sent as given; no constants in this class define their
        // values.
        setUrl("/api/user/share_call_back.json");
        addQueryStringParameter("shareId", shareID);
        addQueryStringParameter("shareType", shareType);
        addQueryStringParameter("idType", idType);
        doGet(cb);
    }

    // 查找
    public void find(String key, RequestCallBack<String> cb) {
        setUrl("/api/user/find.json");
        addQueryStringParameter("key", key);
        doGet(cb);
    }

    // 登出
    public void logout(RequestCallBack<String> cb) {
        setUrl("/api/user/logout.json");
        doGet(cb);
    }

    // report 举报
    public void report(String content, String rid, int type, RequestCallBack<String> cb) {
        setUrl("/api/user/report.json");
        // type is an int sent unchecked, like the one in sendSms, but no constants are declared
        // for it here.
        addQueryStringParameter("content", content);
        addQueryStringParameter("rid", rid);
        addQueryStringParameter("type", type);
        doGet(cb);
    }

    // sugges 反馈
    public void feedback(String content, RequestCallBack<String> cb) {
        // Feedback goes to the sugges.json path through doGet, with content as its only field.
        setUrl("/api/user/sugges.json");
        addQueryStringParameter("content", content);
        doGet(cb);
    }

    // fans 粉丝
    public void fans(RequestCallBack<String> cb) {
        // Takes no user id; the request carries only the path.
        setUrl("/api/user/fans.json");
        doGet(cb);
    }
}
