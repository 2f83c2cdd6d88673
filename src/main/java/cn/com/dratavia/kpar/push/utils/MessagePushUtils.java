/*
 * Processes chat push messages and decides how to alert the user. The JSON entry point fetches the
 * messages named by a group id and content id from the server, stamps each with the group and
 * user, and routes it by content type to a specific handler. Of the handled messages, the last one
 * whose handler returns an ImMessage goes to notice, which runs inside a PushUtils.tellHost
 * mission. notice shows a status-bar notification when the app is not in the foreground; otherwise
 * it plays the notification sound unless an open MsgActivity already shows that conversation.
 */
package cn.com.dratavia.kpar.push.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.ImAPI;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.push.PushMission;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.im.utils.AccessApplicationFriendMsgPushUtils;
import cn.com.dratavia.kpar.push.im.utils.BandSuccessMsgPushUtils;
import cn.com.dratavia.kpar.push.im.utils.ClearMsgPushUtils;
import cn.com.dratavia.kpar.push.im.utils.DelFriendMsgPushUtils;
import cn.com.dratavia.kpar.push.im.utils.ExitGroupMeMsgPushUtils;
import cn.com.dratavia.kpar.push.im.utils.ImMsgPushUtils;
import cn.com.dratavia.kpar.push.im.utils.NoNoticeMsgPushUtils;
import cn.com.dratavia.kpar.push.im.utils.SystemMsgPushUtils;
import cn.com.dratavia.kpar.push.im.utils.VoiceMsgPushUtils;
import cn.com.dratavia.kpar.ui.MainActivity;
import cn.com.dratavia.kpar.ui.MsgActivity;
import cn.com.talvorio.kpar.R;

import com.alibaba.fastjson.JSONObject;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 消息处理
 * 
 * 
 */
public class MessagePushUtils {

	/**
	 * The push carries only ids, so the full messages are fetched synchronously with revMsgSync
	 * and parsed for meId before handling.
	 */
	public static void handlePush(String meId, JSONObject jo) {
		JSONObject messageJo = jo.getJSONObject("message");
		String groupId = messageJo.getString("groupid");
		String contentId = messageJo.getString("contentid");

		ImAPI api = new ImAPI();
		String respones = api.revMsgSync(groupId, contentId);
		List<ImMessage> list = PushUtils.getList(meId, ImMessage.class, respones);
		handlePush(groupId, meId, list);
	}

	public static void handlePush(String groupId, String meId, List<ImMessage> list) {
		// Holds the last message whose handler returned an ImMessage. Handlers that return null,
		// such as SystemMsgPushUtils, never set it, and if none sets it no alert is raised.
		ImMessage lastMessage = null;
		if (CollectionUtils.isNotBlank(list)) {
			for (int i = 0; i < list.size(); i++) {
				ImMessage message = list.get(i);
				if (message != null) {
					message.setGroupId(groupId);
					// Before routing, each message is marked unread and flagged for notice,
					// overriding the values from the server response.
					message.setMeId(meId);
					message.setIsRead(0);
					message.setNotice(true);
					Object msg = MessagePushUtils.handleMessage(message);
					if (msg != null && msg instanceof ImMessage) {
						lastMessage = (ImMessage) msg;
					}
				}
			}
		}
		noticeLastMessage(groupId, meId, lastMessage);
	}

	/**
	 * An exception thrown by a handler is swallowed and yields null, as does a content type that
	 * is not listed; null means no alert for that message.
	 */
	public static Object handleMessage(final ImMessage message) {
		try {
			switch (message.getContentType()) {
			case -10:
				return BandSuccessMsgPushUtils.handleMessage(message);
			case -9:
			case -8:
			case -7:
			case 10:
			case 13:
			case 14:
			case 15:
				return SystemMsgPushUtils.handleMessage(message);
			case -5:
				return ClearMsgPushUtils.handleMessage(message);
			case -4:
			case -2:
			case 21:
				return NoNoticeMsgPushUtils.handleMessage(message);
			case 0:
			case 1:
			case 2:
			case 17:
			case 18:
			case 20:
				return ImMsgPushUtils.handleMessage(message);
			case 3:
				return VoiceMsgPushUtils.handleMessage(message);
			case 11:
				return AccessApplicationFriendMsgPushUtils.handleMessage(message);
			case 12:
				return DelFriendMsgPushUtils.handleMessage(message);
			case 16:
			case 19:
				return ExitGroupMeMsgPushUtils.handleMessage(message);
			}
		} catch (Exception e) {
		}
		return null;
	}

	private static void noticeLastMessage(final String groupId, final String meId, final ImMessage message) {
		if (message != null) {
			PushUtils.tellHost(new PushMission() {

				@Override
				public void mission() {
					notice(groupId, meId, message);
				}
			});
		}
	}

	/**
	 * 消息通知方式 若应用在前台，就通知订阅者（比如有一个会话数据更新），若不在前台，才在状态栏进行提示
	 * 
	 * @param groupId
	 * @param meId
	 * @param message
	 */
	private static void notice(String groupId, String meId, ImMessage message) {
		Context context = KApplication.getInstance();
		boolean isHandle = isAppOnForeground(KApplication.getInstance());
		if (!isHandle) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			mBuilder.setSmallIcon(R.drawable.logo_small);
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
			String contentText = "你收到一条新的消息";
			switch (message.getContentType()) {
			case 3:
				contentText = message.getUser().getNickname() + "：发送了一段语音";
				break;
			case 0:
				// Text messages are cut to 20 characters plus "...", so a 25-character text shows
				// only its first 20. Types not listed here keep the generic "you received a new
				// message" text.
				contentText = message.getUser().getNickname() + "：" + (message.getContent().length() > 20 ? message.getContent().substring(0, 20) + "..." : message.getContent());
				break;
			case 1:
				contentText = message.getUser().getNickname() + "：发送了一张图片";
				break;
			case 2:
				contentText = message.getUser().getNickname() + "：发送了一段视频";
				break;
			}
			mBuilder.setContentTitle("新消息");
			mBuilder.setContentText(contentText);
			mBuilder.setTicker(contentText);
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			mBuilder.setAutoCancel(true);

			LogUtils.i("================meid:" + meId);
			LogUtils.i("================groupId:" + groupId);
			LogUtils.i("================uid:" + (message.getUser() != null ? message.getUser().getUid() : ""));

			Intent resultIntent = new Intent(context, MainActivity.class);
			resultIntent.putExtra("me_id", meId);
			resultIntent.putExtra("group_id", groupId);
			// For a group conversation the uid extra is empty, so only group_id identifies the
			// conversation; a one-to-one chat carries the sender's uid.
			resultIntent.putExtra("uid", PushUtils.isGroup(groupId, meId, message) ? "" : (message.getUser() != null ? message.getUser().getUid() : ""));
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
			// extras with the latest message's ids.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Every notification uses id 0, so a new one replaces the previous one instead of
			// stacking.
			mNotificationManager.notify(0, mBuilder.getNotification());
		} else {
			List<PushObserver> pushObservers = PushSubject.getInstance().getPushObservers("msg");
			// isHandle is reused here to mean that an observer shows this conversation. Any
			// MsgActivity showing it sets the flag.
			isHandle = false;
			if (CollectionUtils.isNotBlank(pushObservers)) {
				for (int i = 0; i < pushObservers.size(); i++) {
					PushObserver pushObserver = pushObservers.get(i);
					if (pushObserver != null) {
						if (pushObserver instanceof MsgActivity) {
							isHandle = isHandle || ((MsgActivity) pushObserver).isThisMessage(meId, groupId);
						}
					}
				}
			}
			if (!isHandle) {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(context, notification);
				// In the foreground with no matching conversation open, only the default
				// notification sound plays and no status-bar entry is made.
				r.play();
			}
		}
	}

	private static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		// The app counts as in the foreground when its own process has foreground importance.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list counts as background, so a status-bar notification is shown.
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (packageName.equals(appProcess.processName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
