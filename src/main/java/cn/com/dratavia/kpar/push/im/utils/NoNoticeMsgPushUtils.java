/*
 * Stores a non-notice message as unread through the regular path, which updates the conversation,
 * badge and MSG observers and always returns null.
 */
package cn.com.dratavia.kpar.push.im.utils;

import cn.com.dratavia.kpar.model.ImMessage;

public class NoNoticeMsgPushUtils {
    /**
     * 非通知信息跟普通信息一样,回话列表中的都是最后一条信息
     *
     * @param message
     * @return
     */
    public static Object handleMessage(final ImMessage message) {
        message.setIsRead(0);
        message.setNotice(false);
        return ImMsgPushUtils.handleMessage(message);
    }
}
