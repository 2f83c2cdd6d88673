/*
 * Reacts to party-box push messages: handlePush parses the embedded KparMessage and dispatches on
 * its code from 120 to 127. The handlers update box state through BoxManager and Cache, then
 * forward the message to observers registered under "kpar" by way of PushUtils.tellHost. Codes
 * outside that range are ignored, and some handlers forward only when a condition holds, such as a
 * matching group or a parsed game list. logout clears the box and tells the same observers with a
 * built ImMessage instead of a KparMessage.
 */
package cn.com.dratavia.kpar.push.utils;

import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.manager.BoxManager;
import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.model.CurrentGames;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.KparMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushMission;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravonix.aframe.core.uitls.CollectionUtils;

import java.util.List;

/**
 * 魔盒消息处理
 * 
 * 
 */
public class BoxPushUtils {

    /**
     * groupId is read from the outer object, while the payload is a JSON string nested under
     * "message"; only end-party uses groupId.
     */
    public static void handlePush(String meId, JSONObject jo) {
        String groupId = jo.getString("groupId");
        KparMessage message = JSON.parseObject(jo.getString("message"), KparMessage.class);
        switch (message.getCode()) {
        case 120:
            // 派对开始
            handleStartParty(message);
            break;
        case 121:
            // 派对结束
            handleEndParty(groupId, message);
            break;
        case 122:
            // 派对状态变更
            handlePartyStateChange(message);
            break;
        case 123:
            // 更新游戏列表
            handleUpdateGameList(meId, message);
            break;
        case 124:
            // 暂停游戏
            handlePauseGame(message);
            break;
        case 125:
            // 开始游戏
            handleStartGame(message);
            break;
        case 126:
            // 显示惩罚
            handleShowPunish(message);
            break;
        case 127:
            // 结束游戏
            handleEndGame(message);
            break;
        }
    }

    private static void handleEndGame(KparMessage message) {
        BoxManager.handleEndGame(message.getId());
        send(message);
    }

    private static void handleEndParty(String groupId, KparMessage message) {
        Box box = Cache.getBox();
        User me = Cache.getMe();
        // Only the party of the currently cached box is handled; an end notice for another group
        // changes nothing and is not forwarded.
        if (box != null && me != null && groupId.equals(box.getGroupId())) {
            // A user with role 1 deletes the box outright; any other role keeps it with state -1
            // and writes it back to the cache.
            if (me.getRoleId()==1) {
                BoxManager.delete();
            } else {
                box.setState(-1);
                Cache.cacheBox(box);
            }
            send(message);
        }
    }

    private static void handlePartyStateChange(KparMessage message) {
        BoxManager.setGameState(message.getState());
        send(message);
    }

    private static void handlePauseGame(KparMessage message) {
        BoxManager.handlePauseGame(message.getId());
        send(message);
    }

    private static void handleShowPunish(KparMessage message) {
        send(message);
    }

    private static void handleStartGame(KparMessage message) {
        BoxManager.handleStartGame(message.getId());
        send(message);
    }

    private static void handleStartParty(KparMessage message) {
        // 设置状态为派对开始状态
        BoxManager.setGameState(0);
        send(message);
    }

    private static void handleUpdateGameList(String meId, KparMessage message) {
        Box box = Cache.getBox();
        // The list is fetched synchronously only when the cached box is bound, and observers are
        // told only if the response parses to a CurrentGames.
        if (BoxManager.isBand(box)) {
            BoxAPI api = new BoxAPI();
            String respones = api.gameListSync();
            CurrentGames currentGames = PushUtils.getT(meId, CurrentGames.class, respones);
            if (currentGames != null) {
                BoxManager.setGameList(box, currentGames);
                send(message);
            }
        }
    }

    private static void send(final KparMessage message) {
        /**
         * 分发消息
         */
        PushUtils.tellHost(new PushMission() {
            @Override
            public void mission() {
                List<PushObserver> pushObservers = PushSubject.getInstance().getPushObservers("kpar");
                // The "kpar" list is read when the mission runs, and an empty list sends nothing.
                if (!CollectionUtils.isEmpty(pushObservers)) {
                    for (int i = 0; i < pushObservers.size(); i++) {
                        pushObservers.get(i).tellObserver(message);
                    }
                }
            }
        });
    }

    public static void logout() {
        BoxManager.delete();
        // Built as an ImMessage of content type -11 with the text "The verification code has
        // expired. Please scan again to bind", so kpar observers receive this type as well as
        // KparMessage.
        final ImMessage message = new ImMessage();
        message.setContent("验证码已过期。请重新扫描绑定");
        message.setContentType(-11);
        message.setCreateTime(System.currentTimeMillis());
        /**
         * 分发消息
         */
        PushUtils.tellHost(new PushMission() {
            @Override
            public void mission() {
                List<PushObserver> pushObservers = PushSubject.getInstance().getPushObservers("kpar");
                if (CollectionUtils.isNotBlank(pushObservers)) {
                    for (int i = 0; i < pushObservers.size(); i++) {
                        PushObserver pushObserver = pushObservers.get(i);
                        // Null entries in the observer list are skipped here.
                        if (pushObserver != null) {
                            pushObserver.tellObserver(message);
                        }
                    }
                }
            }
        });
    }

}
