/*
 * Static helpers for the push layer. They forward a PushMission to PushServer's handler, tell
 * group chats from one-to-one chats, build the ids that key conversations and cached messages,
 * cache and page chat messages through Db, and unwrap server JSON envelopes. Both isGroup
 * overloads compare a groupId with the id from createFriendConversationId, so a chat counts as
 * one-to-one only when the two are equal. getList and getT read status.code and pass a negative
 * code to otherCode, which may log the user out of the app or the box, or feed a constructed box
 * push to BoxPushUtils.
 */
package cn.com.dratavia.kpar.push.utils;

import android.os.Message;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.cache.Db;
import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.model.DbConversation;
import cn.com.dratavia.kpar.model.DbMessage;
import cn.com.dratavia.kpar.model.GroupInfo;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushMission;
import cn.com.dratavia.kpar.push.PushServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushUtils
{

	// mtype
	public static final int		MESSAGE	= 1;

	public static final int		MUSIC	= 2;

	public static final int		BOX		= 3;

	public static final int		LOGOUT	= -1;

	public static void tellHost(PushMission mission)
	{
		// The mission travels in obj and what is left at its default, so the handler gets nothing
		// else with it.
		Message msg = new Message();
		msg.obj = mission;
		PushServer.handler.sendMessage(msg);
	}

	/**
	 * 判断是否是群聊
	 */
	public static boolean isGroup(String groupId, String me, ImMessage message)
	{
		// Content types 20 and 21 count as group without any id check; for other types, a message
		// with no uid is group, and so is any groupId that differs from the friend id of me and
		// uid.
		switch (message.getContentType())
		{
			case 20:
			case 21:
				return true;
			default:
				String uid = message.getUid();
				if (TextUtils.isEmpty(uid)) return true;
				String gid = createFriendConversationId(me, uid);
				return groupId.equals(gid) ? false : true;
		}
	}

	/**
	 * 判断是否是群聊
	 */
	public static boolean isGroup(String groupId, String me, String uid)
	{
		// Unlike the message overload, an empty groupId or me returns false here, while an empty
		// uid returns true.
		if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(me)) return false;
		if (!TextUtils.isEmpty(uid))
		{
			String gid = createFriendConversationId(me, uid);
			return groupId.equals(gid) ? false : true;
		}
		return true;
	}

	public static List<String> getIcons(GroupInfo groupInfo)
	{
		// Returns null rather than an empty list when there is no group or no users; null users
		// are skipped, but each user adds whatever getFaceUrl returns.
		if (groupInfo == null || CollectionUtils.isEmpty(groupInfo.getUsers())) return null;
		List<User> users = groupInfo.getUsers();
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < users.size(); i++)
		{
			User user = users.get(i);
			if (user != null)
			{
				urls.add(user.getFaceUrl());
			}
		}
		return urls;
	}

	public static List<String> getIcons(User user)
	{
		List<String> urls = new ArrayList<String>();
		if (user != null)
		{
			urls.add(user.getFaceUrl());
		}
		return urls;
	}

	/**
	 * Orders the two trimmed ids so both parties derive the same key: the shorter id comes first,
	 * and for equal lengths the lexicographically smaller one does. For example, me "42" and uid
	 * "7" give "7_42", and me "b1" and uid "a9" give "a9_b1".
	 */
	public static String createFriendConversationId(String me, String uid)
	{
		if (TextUtils.isEmpty(me) || TextUtils.isEmpty(uid)) return null;
		me = me.trim();
		uid = uid.trim();
		if (me.length() > uid.length())
		{
			return uid + "_" + me;
		}
		else if (me.length() == uid.length())
		{
			if (me.compareTo(uid) > 0)
			{
				return uid + "_" + me;
			}
			else
			{
				return me + "_" + uid;
			}
		}
		else
		{
			return me + "_" + uid;
		}
	}

	/**
	 * 删除会话记录
	 */
	public static boolean delectConversation(String uid, String groupId)
	{
		try
		{
			// 删除会话
			Db.deleteById(DbConversation.class, createDbConversationID(uid, groupId));
			// 删除所有消息
			Db.delete(DbMessage.class, WhereBuilder.b("meId", "=", uid).and("groupId", "=", groupId));
			// True only when both deletes finish; any exception is logged and gives false, and the
			// conversation row may already be gone if the message delete failed.
			return true;
		}
		catch (Exception e)
		{
			LogUtils.w(e);
		}
		return false;
	}

	public static String createDbConversationID(String meId, String gid)
	{
		// Rows are keyed by owner and group, so the same group has a separate conversation row for
		// each user.
		return meId + "_" + gid;
	}

	/**
	 * 缓存聊天记录
	 */
	public static void cacheDbMessage(String meID, String groupID, int isRead, ImMessage message)
	{
		try
		{
			// 缓存记录
			String mID = createDbMessageID(meID, message);
			// The id is written back before the message is serialized below, so the stored content
			// carries the same id and caching it again overwrites this row instead of adding one.
			message.setId(mID);
			DbMessage dbMessage = Db.findByID(DbMessage.class, mID);
			if (dbMessage == null)
			{
				dbMessage = new DbMessage();
				dbMessage.setGroupId(groupID);
				dbMessage.setId(mID);
				dbMessage.setMeId(meID);
			}
			dbMessage.setCreateTime(message.getCreateTime());
			dbMessage.setContent(message.toString());
			// Content type -6 is always stored as read, whatever isRead is passed.
			dbMessage.setIsRead(message.getContentType() == -6 ? 1 : isRead);

			// replace inserts or overwrites by id; exceptions are swallowed, so callers cannot
			// tell that caching failed.
			Db.replace(dbMessage);
		}
		catch (Exception e)
		{
		}
	}

	public static String createDbMessageID(String meId, ImMessage message)
	{
		// Keeps an existing id; otherwise meId is prefixed to the content id, or to a random UUID
		// when there is none, so such messages get a new row on every call.
		return TextUtils.isEmpty(message.getId()) ? meId + "_" + (TextUtils.isEmpty(message.getContentId()) ? UUID.randomUUID().toString() : message.getContentId()) : message.getId();
	}

	/**
	 * 获取缓存的聊天记录
	 */
	public static List<ImMessage> getMessages(String meId, String groupId, long last)
	{
		try
		{
			DbUtils db = Db.getDbUitls();
			Selector selector = Selector.from(DbMessage.class).where("meId", "=", meId).and("groupId", "=", groupId);
			// last works as a cursor: 0 or less fetches the newest page, and the createTime of the
			// oldest message already shown fetches the next 20 older ones.
			if (last > 0)
			{
				selector.and("createTime", "<", last);
			}
			selector.limit(20).orderBy("createTime", true);// 创建时间降序
			List<DbMessage> dbMessages = db.findAll(selector);
			return dbMessagesToMessages(db, meId, groupId, dbMessages);
		}
		catch (Exception e)
		{

		}

		// Any exception, including one from the read-marking update, gives null.
		return null;
	}

	private static List<ImMessage> dbMessagesToMessages(DbUtils db, String meId, String groupId, List<DbMessage> dbMessages) throws DbException
	{
		if (!CollectionUtils.isEmpty(dbMessages))
		{
			List<ImMessage> messages = new ArrayList<ImMessage>();
			DbMessage dbMessage = null;
			for (int i = 0; i < dbMessages.size(); i++)
			{
				dbMessage = dbMessages.get(i);
				try
				{
					// Rows whose content fails to parse are skipped, so the result can be shorter
					// than the page.
					ImMessage message = JSON.parseObject(dbMessage.getContent(), ImMessage.class);
					messages.add(message);
				}
				catch (Exception e)
				{
				}
			}
			// The last fetched row serves only as the carrier of isRead; the where clause marks
			// every unread message of this user and group as read, not just this page.
			dbMessage.setIsRead(1);
			db.update(dbMessage, WhereBuilder.b("meId", "=", meId).and("isRead", "=", "0").and("groupId", "=", groupId), "isRead");
			return messages;
		}
		return null;
	}

	/**
	 * 获取List
	 */
	public static <T> List<T> getList(String uid, Class<T> clazz, String sourcePushJson)
	{
		// Expects an envelope with status.code and returndata: a code of zero or more parses
		// returndata as a list, and a negative one goes to otherCode and returns null. Parse
		// errors are not caught here.
		if (TextUtils.isNotBlank(sourcePushJson))
		{
			JSONObject jo = JSON.parseObject(sourcePushJson);
			int code = jo.getJSONObject("status").getIntValue("code");
			if (code >= 0)
			{
				return JSON.parseArray(jo.getString("returndata"), clazz);
			}
			else
			{
				otherCode(code, uid);
			}
		}
		return null;
	}

	/**
	 * 获取Object
	 */
	public static <T> T getT(String uid, Class<T> clazz, String sourcePushJson)
	{
		// Same envelope rules as getList, but any exception, such as a missing status object,
		// yields null.
		try
		{
			JSONObject jo = JSON.parseObject(sourcePushJson);
			int code = jo.getJSONObject("status").getIntValue("code");
			if (code >= 0)
			{
				return JSON.parseObject(jo.getString("returndata"), clazz);
			}
			else
			{
				otherCode(code, uid);
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	public static void otherCode(int status, String uid)
	{
		if (status == -101)
		{
			// 退出登录
			LogoutPushUtils.logout(uid);
		}
		else if (status == -300)
		{
			// 退出宝盒登录
			BoxPushUtils.logout();
		}
		else if (status == -3)
		{
			// 非管理员时构造一条宝盒推送处理,否则退出宝盒登录
			User me = Cache.getMe();
			// For -3, a cached user whose role id is not 1 gets a constructed box push with code
			// 121 for the cached box's group, and nothing happens without a cached box; role 1, or
			// no cached user, logs out of the box.
			if (me != null && me.getRoleId() != 1)
			{
				Box box = Cache.getBox();
				if (box != null)
				{
					String fakePush = "{\"mtype\":" + PushUtils.BOX + ",\"message\":{\"code\":121},\"groupId\":" + box.getGroupId() + "}";
					BoxPushUtils.handlePush(uid, JSON.parseObject(fakePush));
				}
			}
			else
			{
				BoxPushUtils.logout();
			}
		}
	}
}
