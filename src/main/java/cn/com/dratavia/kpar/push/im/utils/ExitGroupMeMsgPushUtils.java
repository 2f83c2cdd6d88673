/*
 * Removes a group conversation for the current user and tells JOIN_GROUP observers. deleteGroup
 * serves local callers: it shows a toast, then builds a message carrying only the user id, group
 * id and content type, so the same deletion and notification run as for a pushed message.
 */
package cn.com.dratavia.kpar.push.im.utils;

import android.widget.Toast;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.push.PushMission;
import cn.com.dratavia.kpar.push.PushNames;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.utils.PushUtils;

import java.util.List;

public class ExitGroupMeMsgPushUtils {
    public static void deleteGroup(final String meId, String groupId, String toast) {
        // Toast.show needs a thread with a Looper, so callers must run on such a thread, for
        // example the main thread.
        Toast.makeText(KApplication.getInstance(), toast, Toast.LENGTH_SHORT).show();
        ImMessage msg = new ImMessage();
        msg.setMeId(meId);
        msg.setMastGroupId(groupId);
        msg.setContentType(19);
        handleMessage(msg);
    }

    public static Object handleMessage(final ImMessage message) {
        // The conversation is keyed by getMastGroupId, not getGroupId, and deleteGroup fills only
        // that field.
        PushUtils.delectConversation(message.getMeId(), message.getMastGroupId());// 删除会话表
        PushUtils.tellHost(new PushMission() {

            @Override
            public void mission() {
                List<PushObserver> pushObservers = PushSubject.getInstance().getPushObservers(
                        PushNames.JOIN_GROUP);
                for (int i = 0; i < pushObservers.size(); i++) {
                    pushObservers.get(i).tellObserver(message);
                }
            }
        });
        return null;
    }
}
