/*
 * Shows a user's profile page, or the signed-in user's own: a grid of pictures, profile text, and
 * a bar with message and friend buttons whose state comes from the cached friend list. onCreate
 * needs the "uid" extra, that user in Cache and a signed-in user, and finishes if any is missing.
 * It then subscribes to "friend" push events and builds the page through updatePage. onResume
 * rebuilds the page when the signed-in id changed while paused. Friend requests and deletions go
 * through UserAPI, and incoming friend messages of content type 11 or 12 refresh the buttons
 * through tellObserver.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.utils.MessagePushUtils;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.view.DialogView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class UserDetailActivity extends BaseActivity implements PushObserver {

	/**
	 * Tile kinds kept on each grid tile through setTag; a TAG_ADD tile shows the add icon instead
	 * of a loaded picture.
	 */
	private static final int TAG_PIC = 0;
	private static final int TAG_ADD = 1;

	@ViewInject(R.id.picsRl)
	private RelativeLayout picsRl;

	@ViewInject(R.id.infoTv)
	private TextView infoTv;

	@ViewInject(R.id.musicsTv)
	private TextView musicsTv;

	@ViewInject(R.id.groupsTv)
	private TextView groupsTv;

	@ViewInject(R.id.sendLl)
	private LinearLayout sendLl;

	@ViewInject(R.id.sendBt)
	private Button sendBt;

	@ViewInject(R.id.loadingView)
	private View loadingView;

	@ViewInject(R.id.simpleInfoTv)
	private TextView simpleInfoTv;

	@ViewInject(R.id.dadaBt)
	private Button dadaBt;

	@ViewInject(R.id.dialogView)
	private View dialogView;

	@ViewInject(R.id.btDividerView)
	private View btDividerView;

	/**
	 * Pixel sizes read once in initNums; marginLeft centres a row of four d264 tiles separated by
	 * three d22 gaps.
	 */
	private int marginLeft, d264, d22, d30;
	private float d10;
	private String[] pics = new String[] { "http://imgsrc.baidu.com/baike/pic/item/d1a20cf431adcbef10ee4038aeaf2edda3cc9f31.jpg", "http://imgsrc.baidu.com/baike/pic/item/d1a20cf431adcbef10ee4038aeaf2edda3cc9f31.jpg", "http://imgsrc.baidu.com/baike/pic/item/d1a20cf431adcbef10ee4038aeaf2edda3cc9f31.jpg",
			"http://imgsrc.baidu.com/baike/pic/item/d1a20cf431adcbef10ee4038aeaf2edda3cc9f31.jpg" };
	private User user;
	private String uid;
	private boolean isMe;
	private User me;
	/**
	 * Signed-in id as seen at the last create or resume; onResume compares against it to notice an
	 * account switch.
	 */
	private String meId;
	private DialogView dv;
	/**
	 * Set by hadFriends and used by clickDada to choose between deleting and adding.
	 */
	private boolean isFriend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_act);

		uid = getIntent().getStringExtra("uid");
		if (TextUtils.isEmpty(uid)) {
			finish();
			return;
		}

		user = Cache.getUser(uid);
		if (user == null) {
			finish();
			return;
		}

		me = Cache.getMe();
		if (me == null) {
			finish();
			return;
		}

		meId = me.getUid();

		// Subscribes to the "friend" topic so tellObserver receives friend events; onDestroy
		// removes the subscription.
		PushSubject.getInstance().addObserver(this, "friend");

		isMe = uid.equals(Cache.getMeId());
		initNums();
		updatePage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String rMeId = Cache.getMeId();
		// Null-safe comparison that redraws the page when the signed-in id changed while paused,
		// and finishes the page when no one is signed in any more.
		if ((meId == null && rMeId != null) || (meId != null && rMeId == null) || (meId != null && rMeId != null && !meId.equals(rMeId))) {
			me = Cache.getMe();
			isMe = uid.equals(rMeId);
			if (me == null) {
				finish();
				return;
			}
			updatePage();
		}
		// Stored even when unchanged, so the next resume compares against the latest signed-in id.
		meId = rMeId;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushSubject.getInstance().removeObserver(this, "friend");
	}

	private void initNums() {
		d30 = getIntDimension(R.dimen.d30);
		d264 = getIntDimension(R.dimen.d264);
		d22 = getIntDimension(R.dimen.d22);
		d10 = getDimension(R.dimen.d10);
		// Example: screen 1080, d264 240, d22 20 gives (1080 - 960 - 60) / 2 = 30 pixels on each
		// side.
		marginLeft = (MobileUtils.getScreenWidth() - d264 * 4 - d22 * 3) / 2;
	}

	private void updatePage() {
		updatePics();
		updateInfo();
		updateBts();
	}

	private void updateBts() {

		// The account with uid "1000" never gets the button bar, whether or not it is the
		// signed-in user.
		if ("1000".equals(user.getUid())) {
			viewHidden(sendLl);
		} else {

			sendLl.setVisibility(isMe ? View.GONE : View.VISIBLE);
			List<User> myFriends = Cache.getMyFriends();
			// An empty cache triggers an asynchronous server fetch; only code 0 caches and applies
			// the result, otherwise the buttons keep their layout defaults.
			if (CollectionUtils.isEmpty(myFriends)) {
				new UserAPI().userFriendsList(me.getUid(), new ModelListCallBack<User>() {

					@Override
					public void callBack(int code, String desc, List<User> friends) {
						if (code == 0) {
							Cache.cacheMyFriends(friends);
							hadFriends(friends);
						}
					}
				});
			} else {
				hadFriends(myFriends);
			}
		}
	}

	private void hadFriends(List<User> friends) {

		// contains relies on User.equals to match the profile user against the list.
		isFriend = friends != null && me != null && friends.contains(user);
		sendBt.setVisibility(isFriend ? View.VISIBLE : View.GONE);
		btDividerView.setVisibility(isFriend ? View.VISIBLE : View.GONE);

		dadaBt.setText(isFriend ? "删除好友" : "+加好友");
	}

	private void updateInfo() {
		setText(simpleInfoTv, new StringBuilder(String.valueOf(user.getGenderStr())).append("/").append(user.getAge()).append(" 岁/").append(user.getProvince()).append(" ").append(user.getCity()).toString());
		String info = user.getInfo();
		// Falls back to a placeholder signature prompt when the user has no info text.
		setText(infoTv, TextUtils.isEmpty(info) ? "构思一个伟大的签名吧" : info);

		setText(musicsTv, "大苹果\r\n最炫美国风\r\n太阳之上");
		setText(groupsTv, "葡萄趴\r\n苹果趴\r\n香蕉趴\r\n");
	}

	private void updatePics() {

		List<String> bestTopiclist = getBestTopicList();
		int size = CollectionUtils.size(bestTopiclist);

		picsRl.removeAllViews();

		// Another user with no pictures gets one unpadded image of width -1 and height d614
		// showing the default avatar.
		if (size == 0 && !isMe) {
			picsRl.setPadding(0, 0, 0, 0);
			ImageView iv = new ImageView(getThisActivity());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			picsRl.addView(iv);
			ViewUtils.setWH(iv, -1, getIntDimension(R.dimen.d614));
			BackgroudUtils.setImageView(iv, null, R.drawable.default_avatar);

		} else {

			picsRl.setPadding(0, d30, 0, d30);

			// Up to two rows of four pictures; on one's own page an "add" tile follows the last picture
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 4; j++) {

					// Example: row 1, column 2 gives index 6; with 4 pictures on one's own page
					// the add tile lands at index 4, row 1, column 0. With 8 or more pictures no
					// add tile fits, and pictures past the eighth are not shown.
					int index = i * 4 + j;

					if (index < size) {
						String url = bestTopiclist.get(index);
						setPic(i, j, TAG_PIC, url);
					} else if (index == size && isMe) {
						setPic(i, j, TAG_ADD, null);
					}
				}
			}
		}
	}

	private void setPic(int i, int j, int tag, String imgUrl) {

		RoundedImageView riv = new RoundedImageView(getThisActivity());
		riv.setId(R.id.picIv);
		riv.setCornerRadius(d10);
		riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		picsRl.addView(riv);
		// Tiles are placed by absolute offsets: top (d264 + d22) * i, left marginLeft + (d264 +
		// d22) * j, so with the sizes above tile (1, 2) sits at top 260, left 550.
		ViewUtils.setWHTopLeft(riv, d264, d264, (d264 + d22) * i, marginLeft + (d264 + d22) * j);
		// The default avatar shows first, then is replaced by the add icon or by the loaded
		// picture, which falls back to the default.
		riv.setImageResource(R.drawable.default_avatar);

		if (tag == TAG_ADD) {
			riv.setImageResource(R.drawable.icon_party_detail_add);
		} else {
			BackgroudUtils.setImageView(riv, imgUrl, R.drawable.default_avatar);
		}
		riv.setTag(tag);
	}

	private List<String> getBestTopicList() {

		// Builds a new list on each call, so callers cannot change the pics array through it.
		ArrayList<String> picss = new ArrayList<String>();

		for (int i = 0; i < pics.length; i++) {
			picss.add(pics[i]);
		}

		return picss;
	}

	@OnClick(R.id.backIv)
	private void clickBack(View v) {
		finish();
	}

	@OnClick(R.id.sendBt)
	private void clickSend(View v) {
		// Without a signed-in user this opens login; otherwise it opens messaging between the
		// signed-in user and uid.
		KIntent intents = getIntents();
		if (Cache.getMe() == null) {
			intents.loginAct();
		} else {
			intents.msgActForUser(Cache.getMeId(), uid, loadingView);
		}
	}

	@OnClick(R.id.dadaBt)
	private void clickDada(View v) {
		if (Cache.getMe() == null) {
			getIntents().loginAct();
		} else {
			if (isFriend) {
				clickDeleteFriend();
			} else {
				clickAddFriend();
			}
		}
	}

	private void clickAddFriend() {
		// Only sends a request; isFriend and the buttons stay as they are, and the toast reports
		// success or the server's desc.
		new UserAPI().askFriend(uid, new ModelCallBack<String>() {

			@Override
			public void callBack(int flag, String desc, String t) {
				if (flag == 0) {
					toast("申请已经提交");
				} else {
					toast("提交失败:" + desc);
				}
			}
		});
	}

	private void clickDeleteFriend() {
		// A new DialogView is built on every click; the dv field lets the request callback hide
		// it.
		dv = new DialogView(getThisActivity(), dialogView);
		dv.setTitle("是否要删除好友?");
		dv.setOnClickOkBt(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new UserAPI().delFriend(uid, new ModelCallBack<String>() {

					@Override
					public void callBack(int flag, String desc, String t) {
						if (flag == 0) {
							deleteFriend();
						} else {
							toast("删除好友失败:" + desc);
						}

						// The dialog is hidden after both success and failure.
						dv.hidden();
					}

				});
			}
		});
		dv.show();
	}

	private void deleteFriend() {
		// Builds a content type 12 message naming the removed user, stamped with the current time
		// and the signed-in id, and hands it to MessagePushUtils.
		ImMessage msg = new ImMessage();
		msg.setContent(user.getNickname() + "已不再是您的好友");
		msg.setContentType(12);
		msg.setCreateTime(System.currentTimeMillis());
		msg.setUser(user);
		msg.setMeId(Cache.getMeId());
		MessagePushUtils.handleMessage(msg);
	}

	@Override
	public boolean tellObserver(Object action) {

		// Only ImMessage actions are handled, dispatched on content type 11 or 12; any exception
		// thrown by a handler is caught here and dropped.
		if (action != null && action instanceof ImMessage) {
			ImMessage msg = (ImMessage) action;

			String groupId = msg.getGroupId();
			String rMeId = msg.getMeId();

			try {
				switch (msg.getContentType()) {
				case 11:
					accessApplicationFriend(groupId, rMeId, msg);
					break;
				case 12:
					deleteFriend(groupId, rMeId, msg);
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
		}

		// Returns false for every action.
		return false;
	}

	private void deleteFriend(String groupId, String rMeId, ImMessage msg) {
		updateBts();
	}

	private void accessApplicationFriend(String groupId, String rMeId, ImMessage msg) {
		// Buttons refresh first; the toast appears only when the message is addressed to the
		// signed-in user and sent by this profile's user. A null meId or sender throws, and
		// tellObserver catches it.
		updateBts();

		if (rMeId.equals(Cache.getMeId())) {
			User rfroms = msg.getUser();
			if (rfroms.getUid().equals(uid)) {
				toast(msg.getContent());
			}
		}
	}
}
