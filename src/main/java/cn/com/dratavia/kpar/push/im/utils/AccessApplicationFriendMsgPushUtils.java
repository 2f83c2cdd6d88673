/*
 * Handles a push that makes the sender a friend. It replaces the stored friend-application system
 * message with a new one, adds the user to the cached friend list and stores the message as unread
 * in their one-to-one conversation. Storage and FRIEND observer notification go through the
 * two-argument ImMsgPushUtils overload, so the badge count is not updated on this path.
 */
package cn.com.dratavia.kpar.push.im.utils;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.cache.Db;
import cn.com.dratavia.kpar.model.DbSystemMessage;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushMission;
import cn.com.dratavia.kpar.push.PushNames;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.utils.PushUtils;

import com.bravonix.aframe.core.uitls.CollectionUtils;

import java.util.List;

public class AccessApplicationFriendMsgPushUtils {
    public static Object handleMessage(final ImMessage msg) {

        User user = msg.getUser();

        if (user == null) {
            // Without a user there is no friend id to key the deletion and the conversation, so
            // nothing is stored or notified.
            return null;
        }

        //        清空原始的添加好友的系统推送
        Db.deleteById(DbSystemMessage.class, SystemMsgPushUtils.createApplicationFriendId(msg.getMeId(), user.getUid()));

//        add new system message
        SystemMsgPushUtils.handleMessage(msg);

//        cache friend
        Cache.cacheNewFriend(msg.getMeId(), user);

//        create conversation
        msg.setIsRead(0);
        // Routes the message into the one-to-one conversation whose id is derived from both user
        // ids.
        msg.setGroupId(PushUtils.createFriendConversationId(msg.getMeId(), user.getUid()));

        return ImMsgPushUtils.handleMessage(msg, new PushMission() {
            @Override
            public void mission() {
                List<PushObserver> pushObservers = PushSubject.getInstance().getPushObservers(PushNames.FRIEND);
                // This runs only after ImMsgPushUtils has written the conversation and message
                // rows.
                if (CollectionUtils.isNotBlank(pushObservers)) {
                    for (int i = 0; i < pushObservers.size(); i++) {
                        pushObservers.get(i).tellObserver(msg);
                    }
                }
            }
        });
    }
}
