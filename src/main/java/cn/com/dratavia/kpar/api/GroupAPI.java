/*
 * Wraps the guild endpoints under /api/group as GET requests. These cover inviting members,
 * approving joins, leaving or removing members, renaming and deleting guilds, and managing best
 * screenshots. Each method sets the path, adds its own query parameters and calls doGet. No box
 * codes or paging are added, so every parameter comes from the caller or, in exitGroup, from
 * Cache.
 */
package cn.com.dratavia.kpar.api;

import cn.com.dratavia.kpar.api.base.BaseAPI;
import cn.com.dratavia.kpar.cache.Cache;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

public class GroupAPI extends BaseAPI {

    /**
     * 添加最佳截图到公会
     *
     * @param imgkey
     * @param groupid
     * @param requestCallBack
     */
    public void addBestTopic(String imgkey, String groupid, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/add_best_topic.json");
        // The image key and the guild ID are sent as given.
        addQueryStringParameter("imgkey", imgkey);
        addQueryStringParameter("groupid", groupid);
        doGet(requestCallBack);
    }

    /**
     * 邀请好友加入公会
     *
     * @param groupid
     * @param fuids
     * @param requestCallBack
     */
    public void addUserGroup(String groupid, ArrayList<String> fuids, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/add_user_group.json");
        addQueryStringParameter("groupid", groupid);
        // Each friend ID is added under the repeated key "fuid". For example, two friends send
        // fuid twice, and an empty list sends only groupid.
        for (String fuid : fuids) {
            addQueryStringParameter("fuid", fuid);
        }
        doGet(requestCallBack);
    }

    /**
     * 同意好友加入公会
     *
     * @param contentId
     * @param requestCallBack
     */
    public void agreeJoin(String contentId, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/agree_join.json");
        // Sends only contentId. approvalJoin and groupJoinGroup send the same single key to
        // different endpoints.
        addQueryStringParameter("contentId", contentId);
        doGet(requestCallBack);
    }

    /**
     * 同意加入公会
     *
     * @param contentId
     * @param requestCallBack
     */
    public void approvalJoin(String contentId, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/approval_join.json");
        // Same parameter as agreeJoin; only the endpoint path differs.
        addQueryStringParameter("contentId", contentId);
        doGet(requestCallBack);
    }

    /**
     * 删除公会
     *
     * @param groupid
     * @param requestCallBack
     */
    public void destroyGroup(String groupid, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/destroy_group.json");
        // Only the guild ID is sent.
        addQueryStringParameter("groupid", groupid);
        doGet(requestCallBack);
    }

    /**
     * 清出成员、退群
     *
     * @param groupid
     * @param frindid
     * @param requestCallBack
     */
    public void exitGroup(String groupid, String frindid, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/exit_group.json");
        addQueryStringParameter("groupid", groupid);
        // fuid is added only when frindid differs from Cache.getMeId(). Passing the current user's
        // own ID therefore sends groupid alone, while another member's ID names that member. A
        // null frindid throws here.
        if (!frindid.equals(Cache.getMeId())) {
            addQueryStringParameter("fuid", frindid);
        }
        doGet(requestCallBack);
    }

    /**
     * 获得我的公会列表
     *
     * @param requestCallBack
     */
    public void getGroupListWithUID(RequestCallBack<String> requestCallBack) {
        // Sends no parameters of its own.
        setUrl("/api/group/get_group_list_with_uid.json");
        doGet(requestCallBack);
    }

    /**
     * 加入群请求(同意加入)
     *
     * @param contentId
     * @param requestCallBack
     */
    public void groupJoinGroup(String contentId, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/group_join_group.json");
        // Sends contentId, like agreeJoin and approvalJoin, to its own endpoint.
        addQueryStringParameter("contentId", contentId);
        doGet(requestCallBack);
    }

    /**
     * 获得群成员列表
     *
     * @param groupid
     * @param requestCallBack
     */
    public void groupMumberList(String groupid, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/groupmumber_list.json");
        // The guild ID is the only parameter.
        addQueryStringParameter("groupid", groupid);
        doGet(requestCallBack);
    }


    /**
     * 申请加入群
     *
     * @param groupid
     * @param togroupid
     * @param requestCallBack
     */
    public void groupPrejoinGroup(String groupid, String togroupid, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/group_prejoin_group.json");
        // Sends both the requesting guild ID and the target guild ID.
        addQueryStringParameter("groupid", groupid);
        addQueryStringParameter("togroupid", togroupid);
        doGet(requestCallBack);
    }

    /**
     * 修改公会名
     *
     * @param groupId
     * @param newName
     * @param requestCallBack
     */
    public void modifyName(String groupId, String newName, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/modify_name.json");
        // Uses the camel-case keys "groupId" and "newName", unlike the "groupid" key used
        // elsewhere in this class.
        addQueryStringParameter("groupId", groupId);
        addQueryStringParameter("newName", newName);
        doGet(requestCallBack);
    }

    /**
     * 加入群请求(用户请求加入公会)
     *
     * @param groupid
     * @param requestCallBack
     */
    public void userReqjoinGroup(String groupid, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/user_reqjoin_group.json");
        // Sends the target guild ID only.
        addQueryStringParameter("groupid", groupid);
        doGet(requestCallBack);
    }

    /**
     * 获得已加入公会列表
     *
     * @param requestCallBack
     */
    public void myGroup(RequestCallBack<String> requestCallBack) {
        // Sends no parameters of its own.
        setUrl("/api/group/myGroup.json");
        doGet(requestCallBack);
    }

    /**
     * 删除最佳截图
     *
     * @param bestTopicId
     * @param requestCallBack
     */
    public void deleteBestTopic(String bestTopicId, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/deleteBestTopic.json");
        // The best screenshot's ID goes out under the plain key "id".
        addQueryStringParameter("id", bestTopicId);
        doGet(requestCallBack);
    }

    /**
     * 更新最佳截图
     *
     * @param groupId
     * @param imgkey
     * @param bestTopicId
     * @param requestCallBack
     */
    public void updateBestTopic(String groupId, String imgkey, String bestTopicId, RequestCallBack<String> requestCallBack) {
        setUrl("/api/group/updateBestTopic.json");
        // Again uses camel-case "groupId", next to imgkey and the screenshot ID under "id".
        addQueryStringParameter("groupId", groupId);
        addQueryStringParameter("imgkey", imgkey);
        addQueryStringParameter("id", bestTopicId);
        doGet(requestCallBack);
    }
}
