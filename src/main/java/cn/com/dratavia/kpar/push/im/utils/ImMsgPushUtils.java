/*
 * Stores an incoming chat message and its conversation summary, then notifies observers. The
 * two-argument overload fills in sender and group flags and fetches the group's info or the
 * sender's profile asynchronously. Only inside that callback does it write the conversation row
 * and the message row and hand the mission to PushUtils.tellHost. The one-argument overload also
 * raises the app badge and notifies MSG observers, while other handlers pass their own mission.
 * The return value is the message only when it is a notice, otherwise null, and it is returned
 * before storage completes.
 */
package cn.com.dratavia.kpar.push.im.utils;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.ImAPI;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.cache.Db;
import cn.com.dratavia.kpar.message.UnreadMsgUtils;
import cn.com.dratavia.kpar.model.Conversation;
import cn.com.dratavia.kpar.model.DbConversation;
import cn.com.dratavia.kpar.model.DbMessage;
import cn.com.dratavia.kpar.model.GroupInfo;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushMission;
import cn.com.dratavia.kpar.push.PushNames;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.utils.PushUtils;
import cn.com.dratavia.kpar.utils.BadgeUtil;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;

import java.util.List;

public class ImMsgPushUtils {

    /**
     * 私聊和普通群聊用此方法
     *
     * @param message
     * @return
     */
    public static Object handleMessage(final ImMessage message) {
        // The +1 counts this message, which is not yet stored because storing happens later in the
        // API callback.
        updateIconNums(message.getMeId());
        return handleMessage(message, new PushMission() {

            @Override
            public void mission() {

                List<PushObserver> pushObservers = PushSubject.getInstance().getPushObservers(PushNames.MSG);
                if (CollectionUtils.isNotBlank(pushObservers)) {
                    for (int i = 0; i < pushObservers.size(); i++) {
                        PushObserver pushObserver = pushObservers.get(i);
                        // Null entries in the observer list are skipped.
                        if (pushObserver != null) {
                            pushObserver.tellObserver(message);
                        }
                    }
                }
            }
        });
    }

    /**
     * 处理有声 私聊群推送
     *
     * @param message
     * @param pm
     * @return
     */
    public static Object handleMessage(ImMessage message, final PushMission pm) {

        final String groupID = message.getGroupId();
        final String meID = message.getMeId();
        final User user = message.getUser();
        // Falls back to the embedded user's uid so the profile lookup and the conversation have a
        // sender id.
        if (TextUtils.isEmpty(message.getUid()) && user != null) {
            message.setUid(user.getUid());
        }

        message.setSend(true);
        // PushUtils.isGroup decides from the group id, user id and message whether this is a group
        // message, and that choice picks which API is queried below.
        message.setGroup(PushUtils.isGroup(groupID, meID, message));
        message.setMeId(meID);
        if (message.isGroup()) {
            // The callback needs its own final copy because message may be set to null before the
            // method returns.
            final ImMessage message1 = message;
            new ImAPI().getGroupInfo(groupID, new ModelCallBack<GroupInfo>() {
                @Override
                public void callBack(int code, String desc, GroupInfo data) {
                    if (data != null) {
                        //缓存群信息
                        Cache.cacheGroupInfo(data);
                    }
                    // When the lookup fails, data is null and the conversation is still stored
                    // with an empty name and whatever getIcons returns for null.
                    dealmsg(groupID, meID, data == null ? "" : data.getGroupName(), PushUtils.getIcons(data), message1, pm);
                }
            });
            // The method returns before the callback runs, and only notice messages are returned.
            if (!message.isNotice()) {
//                非通知消息不返回
                message = null;
            }
        } else {
            final ImMessage message1 = message;
            // One-to-one path: the sender's profile supplies the conversation name.
            new UserAPI().userInfo(message.getUid(), new ModelCallBack<User>() {
                @Override
                public void callBack(int code, String desc, User data) {
                    if (data != null) {
                        Cache.cacheUser(data);
                    }
                    dealmsg(groupID, meID, data == null ? "" : data.getNickname(), PushUtils.getIcons(data), message1, pm);
                }
            });
            if (!message.isNotice()) {
//                非通知消息不返回
                message = null;
            }
        }

        return message;
    }

    private static void dealmsg(String groupID, String meID, String name, List<String> icons, ImMessage message, PushMission pm) {
        Conversation conv = new Conversation();
        conv.setCreateTime(message.getCreateTime());
        conv.setGroup(message.isGroup());
        conv.setGroupId(groupID);
        conv.setGroupName(name);
        conv.setIconUrls(icons);
        conv.setMeId(meID);
        // The whole message is stored as text in the summary, so the summary carries the latest
        // message of the conversation.
        conv.setMessage(message.toString());
        conv.setUid(message.getUid());

        // 创建便于搜索的ID
        String cID = PushUtils.createDbConversationID(meID, groupID);
        // The id depends only on meID and groupID, so every later message for the same pair goes
        // to the same row through Db.replace.
        DbConversation dbConversation = new DbConversation();
        dbConversation.setContent(conv.toString());
        dbConversation.setCreateTime(message.getCreateTime());
        dbConversation.setId(cID);
        dbConversation.setMeId(meID);
        Db.replace(dbConversation);

        cacheDbMessage(meID, groupID, message);

        // Notification comes only after both rows are written.
        PushUtils.tellHost(pm);

    }

    private static void cacheDbMessage(String meID, String groupID, ImMessage message) {
        String mID = PushUtils.createDbMessageID(meID, message);
        // The derived id is also set on the message object, so its stored text and the observers
        // that receive it carry the same id.
        message.setId(mID);
        DbMessage dbMessage = new DbMessage();
        dbMessage.setGroupId(groupID);
        dbMessage.setId(mID);
        dbMessage.setMeId(meID);
        dbMessage.setCreateTime(message.getCreateTime());
        dbMessage.setContent(message.toString());
        // Read state comes from the message; NoNoticeMsgPushUtils and the friend path set it to 0
        // beforehand.
        dbMessage.setIsRead(message.getIsRead());
        Db.replace(dbMessage);// 存原始的消息体
    }

    private static void updateIconNums(String meId) {
        int totalUnreadNums = UnreadMsgUtils.getTotalUnreadNums(meId);
        BadgeUtil.setBadgeCount(KApplication.getInstance(), totalUnreadNums + 1);
    }
}
