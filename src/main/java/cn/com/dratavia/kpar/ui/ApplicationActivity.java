/*
 * Shows the current user's stored system messages, such as friend requests, party join requests,
 * invitations and party-merge requests, as a sorted list with an accept button on pending entries.
 * Accepting calls the matching UserAPI or GroupAPI method. On success, the stored system message
 * is deleted and a locally built ImMessage is passed to MessagePushUtils.handleMessage. The
 * activity registers with PushSubject under the key "application". Each pushed ImMessage for this
 * user reloads the list from SystemMsgPushUtils, sorts it again and refreshes the adapter. The app
 * badge is recomputed in onResume and on every push. Group rows load their group info
 * asynchronously, and a per-row token discards responses that arrive after the row has been
 * recycled.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.GroupAPI;
import cn.com.dratavia.kpar.api.ImAPI;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.cache.Db;
import cn.com.dratavia.kpar.message.UnreadMsgUtils;
import cn.com.dratavia.kpar.model.DbSystemMessage;
import cn.com.dratavia.kpar.model.GroupInfo;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.SystemMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.im.utils.SystemMsgPushUtils;
import cn.com.dratavia.kpar.push.utils.MessagePushUtils;
import cn.com.dratavia.kpar.push.utils.PushUtils;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.dratavia.kpar.utils.AvatarUtils;
import cn.com.dratavia.kpar.utils.BadgeUtil;
import cn.com.dratavia.kpar.utils.DateUtils;
import cn.com.talvorio.kpar.R;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ApplicationActivity extends BaseActivity implements View.OnClickListener, PushObserver {
	@ViewInject(R.id.lv)
	private RefreshListView lv;
	@ViewInject(R.id.loadingView)
	private View loadingView;

	private User me;

	private SystemMessageAdapter adapter;
	private List<SystemMessage> msgs;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.application_act);
		me = Cache.getMe();
		// Without a cached user the activity closes at once and never registers as an observer or
		// builds the list.
		if (me == null) {
			finish();
		} else {
			// This key must match the one passed to removeObserver in onDestroy, or the observer
			// stays registered.
			PushSubject.getInstance().addObserver(this, "application");
			msgs = SystemMsgPushUtils.getSystemMessages(me.getUid());

			sortList();

			lv.setPullLoadEnable(false);
			lv.setPullRefreshEnable(false);
			adapter = new SystemMessageAdapter();
			lv.setAdapter(adapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateIconsUnreadNum();
	}

	private void updateIconsUnreadNum() {
		// The badge shows the total unread count for this user, as computed by UnreadMsgUtils.
		int unreadNum = UnreadMsgUtils.getTotalUnreadNums(me.getUid());
		BadgeUtil.setBadgeCount(KApplication.getInstance(), unreadNum);
	}

	@OnClick(R.id.back)
	private void clickBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushSubject.getInstance().removeObserver(this, "application");
	}

	private void sortList() {
		if (!CollectionUtils.isEmpty(msgs)) {
			// unhandled messages first, newest first within each part
			Collections.sort(msgs, new Comparator<SystemMessage>() {

				@Override
				public int compare(SystemMessage a, SystemMessage b) {
					if (a.isAccess()) {
						return b.isAccess() ? Long.compare(b.getCreateTime(), a.getCreateTime()) : 1;
					} else {
						return b.isAccess() ? -1 : Long.compare(b.getCreateTime(), a.getCreateTime());
					}
				}
			});
		}
	}

	/**
	 * One listener serves both the row and its accept button. Both views carry their SystemMessage
	 * as a tag, set in getView, and the view id picks the action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.itemLl:
			clickItem(v);
			break;
		case R.id.accessIb:
			clickAccess(v);
			break;
		}
	}

	private void clickItem(View v) {
		// Taps are ignored while the loading view is showing. For types -7, 10, 11 and 14, the
		// stored JSON content is parsed and the sender's detail page opens. Other types, and any
		// parse failure, do nothing.
		if (loadingView.getVisibility() != View.VISIBLE) {
			try {
				SystemMessage sm = (SystemMessage) v.getTag();
				ImMessage msg = JSON.parseObject(sm.getContent(), ImMessage.class);
				switch (msg.getContentType()) {
				case -7:
				case 10:
				case 11:
				case 14:
					User other = msg.getUser();
					new KIntent(getThisActivity()).userDetailAct(other.getUid(), loadingView);
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	private void clickAccess(View v) {
		SystemMessage sm = (SystemMessage) v.getTag();
		ImMessage msg = JSON.parseObject(sm.getContent(), ImMessage.class);
		// The parsed content type selects the API. The accept button is only visible for entries
		// that are not yet accessed (see getView).
		switch (msg.getContentType()) {
		// 好友申请
		case 10:
			accessFriendApplication(sm.getId(), msg);
			break;
		case 14:
			accessGroupApplication(sm.getId(), msg);
			break;
		case 15:
			accessInviteJoinGroup(sm.getId(), msg);
			break;
		case 13:
			accessApplicationMergeGroup(sm.getId(), msg);
			break;
		}
	}

	private void accessApplicationMergeGroup(final String smId, final ImMessage message) {
		GroupAPI api = new GroupAPI();
		// On success, the stored request is removed and a type -9 message carrying both the master
		// and slave group ids is handed to MessagePushUtils. On failure, the server's description
		// is toasted and the request stays.
		api.groupJoinGroup(message.getContentId(), new ModelCallBack<String>() {

			@Override
			public void callBack(int code, String description, String t) {
				if (code == 0) {
					Db.deleteById(DbSystemMessage.class, smId);
					User user = message.getUser();
					ImMessage msg = new ImMessage();
					msg.setContent("您已准了合群申请");
					msg.setContentType(-9);
					msg.setCreateTime(System.currentTimeMillis());
					msg.setUser(user);

					msg.setMastGroupId(message.getMastGroupId());
					msg.setSlaveGroupId(message.getSlaveGroupId());

					msg.setMeId(me.getUid());
					MessagePushUtils.handleMessage(msg);

				} else {
					toast(description);
				}
			}
		});

	}

	private void accessInviteJoinGroup(final String smId, final ImMessage message) {
		GroupAPI api = new GroupAPI();
		// Same flow as a merge, but the local message is type -8 and carries only the master group
		// id.
		api.agreeJoin(message.getContentId(), new ModelCallBack<String>() {

			@Override
			public void callBack(int code, String description, String t) {
				if (code == 0) {
					Db.deleteById(DbSystemMessage.class, smId);
					User user = message.getUser();
					ImMessage msg = new ImMessage();
					msg.setContent("您已准了" + user.getNickname() + "的入趴邀请");
					msg.setContentType(-8);
					msg.setCreateTime(System.currentTimeMillis());
					msg.setUser(user);
					msg.setMastGroupId(message.getMastGroupId());

					msg.setMeId(me.getUid());
					MessagePushUtils.handleMessage(msg);

				} else {
					toast(description);
				}
			}
		});

	}

	private void accessGroupApplication(final String smId, final ImMessage message) {
		GroupAPI api = new GroupAPI();
		// Same flow again: a type -7 message carrying the applicant but no group id.
		api.approvalJoin(message.getContentId(), new ModelCallBack<String>() {

			@Override
			public void callBack(int code, String description, String t) {
				if (code == 0) {
					Db.deleteById(DbSystemMessage.class, smId);
					User user = message.getUser();
					ImMessage msg = new ImMessage();
					msg.setContent("您已准了" + user.getNickname() + "加入趴");
					msg.setContentType(-7);
					msg.setCreateTime(System.currentTimeMillis());
					msg.setUser(user);

					msg.setMeId(me.getUid());
					MessagePushUtils.handleMessage(msg);

				} else {
					toast(description);
				}
			}
		});

	}

	/**
	 * 接受好友请求
	 */
	private void accessFriendApplication(final String smId, final ImMessage message) {
		UserAPI api = new UserAPI();
		api.acceptFriend(message.getContentId(), new ModelCallBack<String>() {

			@Override
			public void callBack(int code, String description, String t) {
				if (code == 0) {
					try {
						String meId = me.getUid();
						User user = message.getUser();
						ImMessage msg = new ImMessage();
						msg.setContent("您已通过了" + user.getNickname() + "的好友请求");
						msg.setContentType(11);
						msg.setCreateTime(System.currentTimeMillis());
						msg.setUser(user);

						msg.setMeId(me.getUid());

						// The conversation id is only checked for emptiness. When it is empty, the
						// user sees a toast and the stored request is kept, so it can be accepted
						// again. Unlike the group cases, the stored request is deleted only after
						// handleMessage.
						String groupId = PushUtils.createFriendConversationId(meId, user.getUid());
						if (TextUtils.isEmpty(groupId)) {
							toast("数据错误。请稍后再试");
						} else {
							MessagePushUtils.handleMessage(msg);
							Db.deleteById(DbSystemMessage.class, smId);
						}
					} catch (Exception e) {
						logThrowable(e);
					}
				} else {
					toast(description);
				}
			}
		});
	}

	/**
	 * Returns the activity as the listener. Inside the adapter's inner class, this would refer to
	 * the adapter instead.
	 */
	private View.OnClickListener getOnClickListener() {
		return this;
	}

	private class SystemMessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CollectionUtils.size(msgs);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Context getContext() {
			return getThisActivity();
		}

		@Override
		public View getView(int position, View arg1, ViewGroup parent) {
			View v = arg1;
			ViewHandler vh;
			if (v == null) {
				v = inflate(R.layout.row_application);
				vh = new ViewHandler();
				vh.avatarRl = (RelativeLayout) v.findViewById(R.id.avatarRl);
				vh.nameTv = findTextViewById(v, R.id.nameTv);
				vh.timeTv = findTextViewById(v, R.id.timeTv);
				vh.contentTv = findTextViewById(v, R.id.contentTv);

				vh.accessIb = findImageButtonById(v, R.id.accessIb);
				vh.itemLl = findLinearLayoutById(v, R.id.itemLl);

				v.setTag(vh);
			} else {
				vh = (ViewHandler) v.getTag();
			}

			SystemMessage sm = msgs.get(position);
			// The token is cleared before the row is bound, so a group lookup still pending from
			// the row's previous use cannot overwrite it.
			vh.groupToken = null;
			setText(vh.timeTv, DateUtils.getTimestampString(new Date(sm.getCreateTime())));

			// Handled entries are grey and pending ones red.
			String color = sm.isAccess() ? "#7c7c7c" : "#ba2930";
			vh.contentTv.setTextColor(Color.parseColor(color));

			ImMessage msg = JSON.parseObject(sm.getContent(), ImMessage.class);
			// Types 13 and -9 show the slave group, types -8 and 15 the master group, and 18 shows
			// the master group with fixed text. Types -7, 10, 11 and 14 show the other user
			// instead of a group.
			switch (msg.getContentType()) {
			case 13:// 合群请求
			case -9:
				updateApplicationMergeGroup(vh, msg);
				break;

			case -8:
			case 15:
				updateApplicationGroup(vh, msg);
				break;

			// 好友请求
			case -7:
			case 10:
			case 11:
			case 14:
				updateApplicationFriend(vh, msg);
				break;
			case 18:
				updateJoinGroup(vh, msg);
				break;
			}

			vh.accessIb.setVisibility(sm.isAccess() ? View.GONE : View.VISIBLE);
			vh.accessIb.setTag(sm);
			vh.accessIb.setOnClickListener(getOnClickListener());

			vh.itemLl.setTag(sm);
			vh.itemLl.setOnClickListener(getOnClickListener());
			return v;
		}

		private void updateApplicationMergeGroup(ViewHandler vh, ImMessage msg) {
			setText(vh.contentTv, msg.getContent());
			setGroupInfo(vh, msg.getSlaveGroupId());
		}

		private void updateJoinGroup(ViewHandler vh, ImMessage msg) {
			setText(vh.contentTv, "趴主已经准了你的入趴申请");
			setGroupInfo(vh, msg.getMastGroupId());
		}

		private void updateApplicationGroup(ViewHandler vh, ImMessage msg) {
			setText(vh.contentTv, msg.getContent());
			setGroupInfo(vh, msg.getMastGroupId());
		}

		/**
		 * Cached group info is shown at once when present, and then a fresh copy is always
		 * requested. Each request gets a new token stored in the holder. The response is cached
		 * whatever its code, but it is drawn only if the holder still has that same token, meaning
		 * the row has not since been rebound.
		 */
		private void setGroupInfo(final ViewHandler vh, final String groupId) {
			GroupInfo groupInfo = Cache.getGroupInfo(groupId);
			if (groupInfo != null) {
				setGroupInfo(vh, groupId, groupInfo);
			}

			final Object token = new Object();
			vh.groupToken = token;
			ImAPI api = new ImAPI();
			api.getGroupInfo(groupId, new ModelCallBack<GroupInfo>() {

				@Override
				public void callBack(int code, String description, GroupInfo t) {
					Cache.cacheGroupInfo(t);
					if (vh.groupToken == token) {
						setGroupInfo(vh, groupId, t);
					}
				}
			});
		}

		private void setGroupInfo(final ViewHandler vh, final String groupId, GroupInfo groupInfo) {
			// A missing group shows "~" as its name and one empty avatar entry.
			setText(vh.nameTv, groupInfo == null ? "~" : groupInfo.getGroupName());
			AvatarUtils.setAvatar(getContext(), vh.avatarRl, getGroupAvatars(groupInfo));
		}

		private List<String> getGroupAvatars(GroupInfo gi) {
			// The avatar list holds each member's middle-size face URL, in member order.
			List<String> avatars = new ArrayList<String>();

			if (gi == null) {
				avatars.add("");
			} else {
				List<User> us = gi.getUsers();
				int size = CollectionUtils.size(us);
				for (int i = 0; i < size; i++) {
					avatars.add(us.get(i).getMiddlefaceUrl());
				}
			}

			return avatars;
		}

		private void updateApplicationFriend(ViewHandler vh, ImMessage msg) {
			User other = msg.getUser();
			setText(vh.nameTv, other.getNickname());

			setText(vh.contentTv, msg.getContent());
			AvatarUtils.setAvatar(getContext(), vh.avatarRl, other.getMiddlefaceUrl());
		}

	}

	private class ViewHandler {
		public RelativeLayout avatarRl;
		public TextView nameTv;
		public TextView timeTv;
		public TextView contentTv;
		public ImageButton accessIb;
		public LinearLayout itemLl;
		/**
		 * Identity token for the latest group lookup bound to this row. It is compared by
		 * reference in the lookup callback.
		 */
		public Object groupToken;
	}

	@Override
	public boolean tellObserver(Object content) {
		// Every ImMessage push updates the badge. Only messages whose meId equals the current
		// user's id reload and re-sort the list. The method returns false in every case.
		if (content != null && content instanceof ImMessage) {
			ImMessage message = (ImMessage) content;
			String meId = message.getMeId();
			updateIconsUnreadNum();
			if (meId.equals(me.getUid())) {
				msgs = SystemMsgPushUtils.getSystemMessages(me.getUid());
				sortList();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		return false;
	}

}
