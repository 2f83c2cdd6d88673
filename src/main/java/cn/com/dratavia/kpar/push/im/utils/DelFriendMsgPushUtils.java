/*
 * Handles a push that removes a friend. It drops the user from the cached friend list and deletes
 * the one-to-one conversation, then hands PushUtils.tellHost a mission that notifies FRIEND
 * observers. Errors in the cache and conversation step are caught inside deleteFriend, so
 * observers are still told.
 */
package cn.com.dratavia.kpar.push.im.utils;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushMission;
import cn.com.dratavia.kpar.push.PushNames;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.utils.PushUtils;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class DelFriendMsgPushUtils {

    // 除好友数据好友列表和对话列表
    private static void deleteFriend(String meID, User user) {
        try {
            // A null user throws here; the catch logs it and leaves the cache and conversations
            // unchanged.
            final String uid = user.getUid();
            final String conversationID = PushUtils.createFriendConversationId(meID, uid);

            List<User> myFriends = Cache.getFriends(meID);

            if (CollectionUtils.isNotBlank(myFriends)) {
                // List.remove matches by equals, so the cached entry goes only if User equality
                // holds for the pushed user.
                myFriends.remove(user);
            }

            // Writes the list back so the cache reflects the removal.
            Cache.cacheFriends(meID, myFriends);

            // The id is built from both user ids the same way friend conversations are keyed when
            // they are created.
            PushUtils.delectConversation(meID, conversationID);
        } catch (Exception e) {
            LogUtils.w(e);
        }
    }

    public static Object handleMessage(final ImMessage message) {
        // 被移除好友则删除好友

        // 除好友数据好友列表和对话列表
        deleteFriend(message.getMeId(), message.getUser());

        PushUtils.tellHost(new PushMission() {

            @Override
            public void mission() {
                List<PushObserver> pushObservers = PushSubject.getInstance().getPushObservers(
                        PushNames.FRIEND);
                for (int i = 0; i < pushObservers.size(); i++) {
                    pushObservers.get(i).tellObserver(message);
                }
            }
        });
        return null;
    }
}
