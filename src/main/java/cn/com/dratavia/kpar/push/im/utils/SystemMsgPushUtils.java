/*
 * Stores an incoming system-type IM message as an unread row in the local database, then hands the
 * message to the observers registered under "application" through PushUtils.tellHost.
 * handleMessage picks a row id per content type: request types use a fixed id, so a repeat
 * replaces the earlier row, while announcement types get a random id, so each one is kept.
 * getSystemMessages reads back up to 100 rows for a user, parses each row's content into a
 * SystemMessage and marks that user's unread rows as read.
 */
package cn.com.dratavia.kpar.push.im.utils;

import cn.com.dratavia.kpar.cache.Db;
import cn.com.dratavia.kpar.model.DbSystemMessage;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.SystemMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushMission;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.utils.PushUtils;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 系统消息处理
 *
 */
public class SystemMsgPushUtils {

    /**
     * Always returns null, so MessagePushUtils.handlePush never picks a system message as the one
     * to raise an alert for.
     */
    public static Object handleMessage(final ImMessage message) {
        String meId = message.getMeId();
        if (!TextUtils.isEmpty(meId) && message != null) {
            User user = message.getUser();
            message.setMeId(meId);
            SystemMessage sm = new SystemMessage();
            // Types 11, 18, -7, -8 and -9 are stored with access true and a random id. The other
            // listed types are stored with access false and an id built from meId, the type and
            // the group or user ids; for example meId "a", master group "g", uid "u" and type 14
            // give "a_14_g_u".
            switch (message.getContentType()) {
                case 11:
                    sm.setAccess(true);
                    sm.setId(createSystemMessageId(meId));
                    break;
                case 10:
                    sm.setAccess(false);
                    sm.setId(createApplicationFriendId(meId, user.getUid()));
                    break;
                case 13:
                    sm.setAccess(false);
                    sm.setId(meId + "_" + 13 + "_" + message.getMastGroupId() + "_" + message.getSlaveGroupId() + "_" + user.getUid());
                    break;
                case 14:
                    sm.setAccess(false);
                    sm.setId(meId + "_" + 14 + "_" + message.getMastGroupId() + "_" + user.getUid());
                    break;
                case 18:
                    sm.setAccess(true);
                    sm.setId(createSystemMessageId(meId));
                    break;
                case 15:
                    sm.setAccess(false);
                    sm.setId(meId + "_" + 15 + "_" + message.getMastGroupId() + "_" + user.getUid());
                    break;
                case -7:
                    sm.setAccess(true);
                    sm.setId(createSystemMessageId(meId));
                    break;
                case -8:
                    sm.setAccess(true);
                    sm.setId(createSystemMessageId(meId));
                    break;
                case -9:
                    sm.setAccess(true);
                    sm.setId(createSystemMessageId(meId));
                    break;
            }
            sm.setContent(message.toString());
            sm.setCreateTime(message.getCreateTime());
            DbSystemMessage dbSystemMessage = new DbSystemMessage();
            dbSystemMessage.setContent(sm.toString());
            dbSystemMessage.setCreateTime(sm.getCreateTime());
            dbSystemMessage.setId(sm.getId());
            dbSystemMessage.setIsRead(0);
            dbSystemMessage.setMeId(meId);
            // Db.replace writes by id, so a second request with the same fixed id, such as a
            // repeat friend request "a_10_u", overwrites the earlier row and resets it to unread.
            Db.replace(dbSystemMessage);
            /**
             * 分发消息
             */
            PushUtils.tellHost(new PushMission() {
                @Override
                public void mission() {
                    // The observer list is read when the mission runs, so only observers
                    // registered by then receive the message.
                    List<PushObserver> pushObservers = PushSubject.getInstance().getPushObservers("application");
                    for (int i = 0; i < pushObservers.size(); i++) {
                        pushObservers.get(i).tellObserver(message);
                    }
                }
            });

        }
        return null;
    }

    /**
     * 好友申请信息
     *
     * @param uid
     *
     * @return
     */
    public static String createApplicationFriendId(String meId, String uid) {
        // The id has no random part, so it matches the id handleMessage stores for type 10 and any
        // caller can rebuild it; for example "a" and "u" give "a_10_u".
        return meId + "_" + 10 + "_" + uid;
    }

    /**
     * 创建系统消息ID
     *
     * @param meID
     *
     * @return
     */
    private static String createSystemMessageId(String meID) {
        // The random UUID gives every system message its own row, so none of them replaces
        // another.
        return meID + "_system_message_" + UUID.randomUUID().toString();
    }

    /**
     * 读取系统消息并标记为已读
     *
     * @return
     */
    public static List<SystemMessage> getSystemMessages(String meId) {
        List<SystemMessage> list = null;
        try {
            Selector selector = Selector.from(DbSystemMessage.class).where("meId", "=", meId);
            // The true flag of orderBy requests descending createTime, so the limit keeps the 100
            // newest rows for meId.
            selector.limit(100).orderBy("createTime", true);
            List<DbSystemMessage> dbApplications = Db.findAll(selector);
            list = dbSystemMessagesToSystemMessages(meId, dbApplications);
        } catch (Exception e) {
            // Any query or parse failure is logged and the method returns null, the same result as
            // when no row matches.
            LogUtils.w(e);
        }

        return list;
    }

    private static List<SystemMessage> dbSystemMessagesToSystemMessages(String meId, List<DbSystemMessage> dbSystemMessages)
            throws DbException {
        if (!CollectionUtils.isEmpty(dbSystemMessages)) {
            List<SystemMessage> msgs = new ArrayList<SystemMessage>();
            DbSystemMessage dbSystemMessage = null;
            for (int i = 0; i < dbSystemMessages.size(); i++) {
                dbSystemMessage = dbSystemMessages.get(i);
                // Each row's content is the text written by handleMessage, parsed back with
                // fastjson into a SystemMessage.
                msgs.add(JSON.parseObject(dbSystemMessage.getContent(), SystemMessage.class));
            }
            // 修改已读
            dbSystemMessage.setIsRead(1);
            // The last row read only carries isRead = 1. The where clause applies the update to
            // every unread row of meId, including rows beyond the 100 that were returned.
            Db.update(dbSystemMessage, WhereBuilder.b("meId", "=", meId).and("isRead", "=", "0"), "isRead");

            return msgs;
        }
        // An empty or null row list yields null rather than an empty list.
        return null;
    }
}
