/*
 * String keys that the push handlers pass to PushSubject.getPushObservers to choose which
 * observers a mission notifies. The handlers here use MSG for chat messages, FRIEND for friend
 * additions and removals, CLEAR_MSG for history clearing and JOIN_GROUP for leaving a group. Two
 * keys with the same text would share one observer list.
 */
package cn.com.dratavia.kpar.push;

public class PushNames {
    /**
     * 单聊新消息
     */
    public static final String MSG = "msg";

    /*消息设置的东西*/
    public static final String KPAR = "kpar";

    /**
     * 下线
     */
    public static final String LOGOUT = "logout";

    /**
     * 清空历史记录
     */
    public static final String CLEAR_MSG = "clear_msg";

    /**
     * 添加好友
     */
    public static final String FRIEND = "friend";
    /**
     * 服务器广播
     */
    public static final String APPLICATION = "application";
    /*加群 退群 新建有声聊天*/
    public static final String JOIN_GROUP = "join_group";


    /**
     *
     * 创建有声聊天
     */
    public static final String START_PARTY = "start_party";

    /**
     *
     * 结束有声聊天
     */
    public static final String END_PARTY = "end_party";

    /**
     *
     * 音乐点播消息
     */
    public static final String MUSIC_ORDER = "music_order";

    /**
     * 投票或者囧
     */
    public static final String SHOW_PUNISH = "show_punish";

}
