/*
 * Relays a clear-history push to every CLEAR_MSG observer without changing stored data itself.
 */
package cn.com.dratavia.kpar.push.im.utils;

import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.push.PushMission;
import cn.com.dratavia.kpar.push.PushNames;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.utils.PushUtils;

import java.util.List;

public class ClearMsgPushUtils {
    /**
     * 清空历史记录
     *
     * @param message
     * @return
     */
    public static Object handleMessage(final ImMessage message) {
        // The mission is handed to PushUtils.tellHost, and the method returns null whatever
        // happens there, so the caller gets no message back.
        PushUtils.tellHost(new PushMission() {

            @Override
            public void mission() {
                List<PushObserver> pushObservers = PushSubject.getInstance().getPushObservers(
                        PushNames.CLEAR_MSG);
                for (int i = 0; i < pushObservers.size(); i++) {
                    pushObservers.get(i).tellObserver(message);
                }
            }
        });
        return null;
    }
}
