/*
 * Creates a conversation for the message's group only when none is stored yet. It uses the regular
 * path, which updates the badge and notifies MSG observers. Otherwise it stores and notifies
 * nothing and returns null.
 */
package cn.com.dratavia.kpar.push.im.utils;

import cn.com.dratavia.kpar.cache.Db;
import cn.com.dratavia.kpar.model.DbConversation;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.push.utils.PushUtils;

import com.lidroid.xutils.util.LogUtils;

public class BandSuccessMsgPushUtils {
    public static Object handleMessage(ImMessage message) {
        String cID = PushUtils.createDbConversationID(message.getMeId(), message.getGroupId());
        DbConversation dbConversation = Db.findByID(DbConversation.class, cID);
        if (dbConversation == null) {//没有对话则生成对话
            LogUtils.i("==========create new conversation");
            return ImMsgPushUtils.handleMessage(message);
        }
        return null;
    }
}
