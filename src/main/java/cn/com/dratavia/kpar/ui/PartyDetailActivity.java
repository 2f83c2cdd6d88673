/*
 * Shows the detail screen for one party, taken from the cache under the "group_id" extra. The
 * screen has a grid of highlight pictures, a row of member avatars, text info with the distance
 * from the current location, and a single action button. That button's role depends on membership,
 * manager rights and end time. updatePage recomputes membership and redraws every section; it runs
 * at creation, when the logged-in user changes on resume, after each server refresh, and after
 * push messages reach tellObserver. Picture add and replace go through TakePicView, then
 * onActivityResult, then addPic, which uploads and refetches. The share buttons report success
 * through UserAPI.shareCallBack.
 */
package cn.com.dratavia.kpar.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.FileAPI;
import cn.com.dratavia.kpar.api.GroupAPI;
import cn.com.dratavia.kpar.api.PartyAPI;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.cache.CacheDir;
import cn.com.dratavia.kpar.model.BestTopic;
import cn.com.dratavia.kpar.model.FileUpload;
import cn.com.dratavia.kpar.model.GroupInfo;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.MergeGroup;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.im.utils.ExitGroupMeMsgPushUtils;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.view.ApplicationView;
import cn.com.dratavia.kpar.ui.view.DialogView;
import cn.com.dratavia.kpar.ui.view.MenuView;
import cn.com.dratavia.kpar.ui.view.TakePicView;
import cn.com.dratavia.kpar.utils.DistanceUtils;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.dratavia.kpar.utils.PackageUtils;
import cn.com.talvorio.kpar.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.bravonix.aframe.core.baidumap.MLocation;
import com.bravonix.aframe.core.qq.QQ;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.ImageUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.bravonix.aframe.core.wechat.WeChat;
import com.bravonix.aframe.core.wechat.WeChatCallBack;
import com.bravonix.aframe.core.weibo.Weibo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PartyDetailActivity extends BaseActivity implements OnClickListener, PushObserver {

	@ViewInject(R.id.titleTv)
	private TextView titleTv;

	@ViewInject(R.id.picsRl)
	private RelativeLayout picsRl;

	@ViewInject(R.id.picRl)
	private RelativeLayout picRl;

	@ViewInject(R.id.infoTv)
	private TextView infoTv;

	@ViewInject(R.id.memberNumTv)
	private TextView memberNumTv;

	/**
	 * TAG_PIC, TAG_ADD and TAG_EDIT are stored under R.id.tag_first on each picture view; clickPic
	 * branches on them to view a picture, add a new one, or let the manager replace or delete one.
	 */
	private int TAG_PIC = 0;

	private int TAG_ADD = 1;

	private int TAG_EDIT = 2;

	@ViewInject(R.id.createTimeTv)
	private TextView createTimeTv;
	@ViewInject(R.id.lastTimeLl)
	private LinearLayout lastTimeLl;
	@ViewInject(R.id.lastTimeTv)
	private TextView lastTimeTv;

	@ViewInject(R.id.locTv)
	private TextView locTv;

	@ViewInject(R.id.distanceTv)
	private TextView distanceTv;

	@ViewInject(R.id.priceLl)
	private LinearLayout priceLl;

	@ViewInject(R.id.priceTv)
	private TextView priceTv;

	@ViewInject(R.id.usersRl)
	private RelativeLayout usersRl;

	@ViewInject(R.id.loadingView)
	private View loadingView;

	@ViewInject(R.id.shareRl)
	private RelativeLayout shareRl;

	@ViewInject(R.id.reportRl)
	private RelativeLayout reportRl;

	@ViewInject(R.id.shareIb)
	private ImageButton shareIb;

	@ViewInject(R.id.sendBt)
	private Button sendBt;
	@ViewInject(R.id.btDividerView)
	private View btDividerView;
	@ViewInject(R.id.cancelBt)
	private Button cancelBt;

	@ViewInject(R.id.dialogView)
	private View dialogView;

	private Party party;

	private TakePicView takePicView;

	/**
	 * The d-prefixed fields are pixel sizes read from dimension resources in initNums; the int
	 * ones are truncated sizes used for layout, the float ones (d68, d10) are corner radii.
	 */
	private int d136;

	private float d68;

	private int d20;

	private int d30;

	private int d264;

	private int d22;

	private float d10;

	/**
	 * Left offset that centres four picture columns of width d264 separated by three gaps of d22
	 * on the screen.
	 */
	private int marginLeft;

	private List<User> userList;

	/**
	 * Horizontal step between avatars: avatar size d136 plus gap d20.
	 */
	private int userW;

	/**
	 * isMember and isManager are recomputed in updatePage; they decide the send button, the action
	 * button type and whether pictures are editable.
	 */
	private boolean isMember;

	private boolean isManager;

	/**
	 * Owner uid, read once in onCreate; later party objects from the server do not update it.
	 */
	private String managerId;

	private User me;

	/**
	 * The CANCEL_BT_TYPE_* values index both cancelBtTexts and cancelBtColors, so both arrays must
	 * keep the same order and hold five entries.
	 */
	private final int CANCEL_BT_TYPE_APPLICATION = 0;

	private final int CANCEL_BT_TYPE_DELETE = 1;

	private final int CANCEL_BT_TYPE_EXIT = 2;

	private final int CANCEL_BT_TYPE_PRIVATE = 3;

	private final int CANCEL_BT_TYPE_END = 4;

	/**
	 * Written by updateOpreateBt and read by clickCancel to pick the action for a tap.
	 */
	private int cancelBtType;

	private String[] cancelBtTexts = new String[] { "加入一起high", "解散群", "退出趴群", "私人趴，仅限好友", "已结束" };

	private String[] cancelBtColors = new String[] { "#ba2930", "#ba2930", "#ba2930", "#cccccc", "#cccccc" };

	/**
	 * Measured width of usersRl; stays 0 until the first global layout, then is cached so later
	 * redraws skip waiting for layout.
	 */
	private int usersLlWidth;

	/**
	 * Id of the logged-in user at the last check; onResume compares it with the current id to
	 * detect a login change.
	 */
	private String meId;

	private MenuView moreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.party_detail_act);
		String id = getIntent().getStringExtra("group_id");
		// The activity closes at once when the id is missing, the party is not cached or its
		// member list is empty, so all later code can assume a party with at least one member.
		if (TextUtils.isEmpty(id)) {
			finish();
		} else {
			party = Cache.getParty(id);
			if (party == null) {
				finish();
			} else {
				userList = party.getUserList();
				if (CollectionUtils.isEmpty(userList)) {
					finish();
				} else {
					// Registers for "join_group" and "msg" pushes, which arrive in tellObserver;
					// onDestroy removes the same registration.
					PushSubject.getInstance().addObserver(this, "join_group", "msg");
					managerId = party.getUid();
					me = Cache.getMe();
					meId = Cache.getMeId();
					// Membership relies on the equality of the cached me with an element of the
					// party's user list.
					isMember = me == null ? false : userList.contains(me);
					isManager = me == null ? false : me.getUid().equals(managerId);
					// TakePicView is tied to picRl, ApplicationView to applicationRl and MenuView
					// to reportRl; onKeyDown checks the visibility of these containers to close
					// them on back.
					takePicView = new TakePicView(getThisActivity(), picRl, null, false);
					applicationView = new ApplicationView(getThisActivity(), applicationRl);
					moreView = new MenuView(reportRl);
					// initNums must run before updatePage, because the layout math reads the
					// dimension fields.
					initNums();
					updatePage();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh when the logged-in user has changed
		String meId2 = Cache.getMeId();
		// The three conditions cover logging in, logging out and switching accounts; equal ids,
		// including both null, skip the redraw.
		if ((meId == null && meId2 != null) || (meId != null && meId2 == null)
				|| (meId != null && meId2 != null && !meId.equals(meId2))) {
			me = Cache.getMe();
			updatePage();
		}
		// Saved on every resume so the next check compares against the current user.
		meId = meId2;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushSubject.getInstance().removeObserver(this, "join_group", "msg");
	}

	/**
	 * Called once from onCreate; it fills every size used by setUsers and setPic.
	 */
	private void initNums() {
		d136 = getIntDimension(R.dimen.d136);
		d20 = getIntDimension(R.dimen.d20);
		d30 = getIntDimension(R.dimen.d30);
		d68 = getDimension(R.dimen.d68);
		userW = d136 + d20;

		d264 = getIntDimension(R.dimen.d264);
		d22 = getIntDimension(R.dimen.d22);
		d10 = getDimension(R.dimen.d10);

		// Example: screen width 1080, d264 240, d22 20 gives (1080 - 960 - 60) / 2 = 30 px of left
		// margin.
		marginLeft = (MobileUtils.getScreenWidth() - d264 * 4 - d22 * 3) / 2;

	}

	/**
	 * Refetches the party and makes it the current one; it is the common finishing step after
	 * picture delete, add and replace, and it hides loadingView on success. A null result closes
	 * the screen.
	 */
	private void getPartyDetailFromHttp() {
		final String id = party.getId();
		new PartyAPI().partyDetail(id, new ModelCallBack<Party>() {

			@Override
			public void callBack(int code, String desc, Party party) {
				if (party == null) {
					finish();
				} else {
					// The local id is copied onto the returned object so later calls such as
					// partyDetail and reportAct keep using the same id.
					party.setId(id);
					PartyDetailActivity.this.party = party;
					Cache.cacheParty(party);
					updatePage();
					viewHidden(loadingView);
				}
			}
		});
	}

	/**
	 * Membership flags are refreshed first because updatePics and updateOpreateBt read them.
	 */
	private void updatePage() {
		isMember = me == null ? false : party.getUserList().contains(me);
		isManager = me == null ? false : me.getUid().equals(managerId);
		updatePics();
		updateUsers();
		updateInfo();
		updateOpreateBt();

	}

	/**
	 * Members see the send button and divider; a manager's action is delete and another member's
	 * is exit. Non-members get apply while endTime is in the future and the grey ended label
	 * afterwards. Example: a non-member on a party whose endTime has passed gets
	 * CANCEL_BT_TYPE_END with colour #cccccc.
	 */
	private void updateOpreateBt() {
		sendBt.setVisibility(isMember ? View.VISIBLE : View.GONE);
		btDividerView.setVisibility(isMember ? View.VISIBLE : View.GONE);

		int i = 0;
		if (isMember) {
			i = isManager ? CANCEL_BT_TYPE_DELETE : CANCEL_BT_TYPE_EXIT;
		} else {
			// endTime is compared with System.currentTimeMillis, so it is treated as epoch
			// milliseconds.
			i = party.getEndTime() > System.currentTimeMillis() ? CANCEL_BT_TYPE_APPLICATION : CANCEL_BT_TYPE_END;
		}

		cancelBtType = i;

		cancelBt.setBackgroundColor(Color.parseColor(cancelBtColors[cancelBtType]));
		setText(cancelBt, cancelBtTexts[cancelBtType]);
	}

	private void updateInfo() {

		String groupInfostr = party.getGroupInfostr();

		setText(titleTv, party.getGroupName());
		setText(infoTv, TextUtils.isEmpty(groupInfostr) ? "群主很懒，什么都没有留下" : groupInfostr);

		// Times are epoch milliseconds shown as date only in the default time zone; a lastTime of
		// zero or less hides its row.
		setText(createTimeTv, new SimpleDateFormat("yyyy-MM-dd").format(new Date(party.getCreateTime())));
		if (party.getLastTime() <= 0) {
			viewHidden(lastTimeLl);
		} else {
			viewShow(lastTimeLl);
			setText(lastTimeTv, new SimpleDateFormat("yyyy-MM-dd").format(new Date(party.getLastTime())));
		}
		setText(locTv, party.getKtvName());

		// A fresh MLocation is started on every updateInfo call; the listener stops it on the
		// first fix, so each call yields one distance update.
		final MLocation mloc = new MLocation();
		mloc.start(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation loc) {
				mloc.stopLoction();
				String distance = getDistance(party, loc);
				setText(distanceTv, distance);
			}
		});
		// The price row shows only when state is 0, with the fee prefixed by a currency sign.
		if (party.getState() == 0) {
			viewShow(priceLl);
			setText(priceTv, "￥" + party.getFeeValue());
		} else {
			viewHidden(priceLl);
		}
	}

	/**
	 * Any exception while building coordinates or measuring is swallowed, and null is returned to
	 * the caller.
	 */
	private String getDistance(Party party, BDLocation loc) {
		String s = null;
		try {
			LatLng latLng1 = new LatLng(loc.getLatitude(), loc.getLongitude());
			LatLng latLng2 = new LatLng(party.getLat(), party.getLng());
			s = DistanceUtils.getDistance(latLng1, latLng2);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * The width is unknown before layout, so the first call defers setUsers to a global layout
	 * listener that removes itself after one run; later calls reuse the cached width.
	 */
	private void updateUsers() {
		if (usersLlWidth == 0) {
			usersRl.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					usersLlWidth = usersRl.getWidth();
					setUsers(usersLlWidth);
					usersRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		} else {
			setUsers(usersLlWidth);
		}
	}

	/**
	 * Avatars are placed left to right, userW apart, until the remaining width would go negative;
	 * the count label still shows the full member count. Example: width 700, userW 156 leaves 76
	 * after four avatars, so the fifth subtraction gives -80 and the loop stops with four shown.
	 */
	private void setUsers(int usersLlWidth) {
		userList = party.getUserList();
		int size = userList.size();
		setText(memberNumTv, "趴组成员\n(" + size + ")");
		// Cleared first so repeated updatePage calls do not stack avatars.
		usersRl.removeAllViews();

		for (int i = 0; i < size; i++) {
			usersLlWidth -= userW;
			User user = userList.get(i);
			if (usersLlWidth < 0) {
				break;
			}
			RoundedImageView riv = new RoundedImageView(getThisActivity());
			riv.setCornerRadius(d68);
			riv.setScaleType(ScaleType.CENTER_CROP);
			usersRl.addView(riv);
			ViewUtils.setWHTopLeft(riv, d136, d136, 0, userW * i);
			BackgroudUtils.setImageView(riv, user.getFaceUrl(), R.drawable.default_avatar);
		}
	}

	/**
	 * A non-member with no pictures sees one full-width cover image of height d614 without
	 * padding. Otherwise a grid of 2 rows by 4 columns shows up to eight topics, and managers get
	 * edit tags. When a manager has fewer than eight, an add slot follows the last picture.
	 * Example: a manager with 3 topics gets edit slots at indices 0-2, add at 3, and nothing at
	 * 4-7. Topics beyond the eighth are not shown.
	 */
	private void updatePics() {
		List<BestTopic> bestTopiclist = party.getBestTopiclist();
		int size = CollectionUtils.size(bestTopiclist);
		picsRl.removeAllViews();

		if (size == 0 && !isMember) {
			picsRl.setPadding(0, 0, 0, 0);
			ImageView iv = new ImageView(getThisActivity());
			iv.setScaleType(ScaleType.CENTER_CROP);
			picsRl.addView(iv);
			ViewUtils.setWH(iv, ViewGroup.LayoutParams.MATCH_PARENT, getIntDimension(R.dimen.d614));
			BackgroudUtils.setImageView(iv, party.getImgUrl(), R.drawable.default_home_pic);
		} else {
			picsRl.setPadding(0, d30, 0, d30);
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 4; j++) {
					int index = i * 4 + j;
					if (index < size) {
						BestTopic bestTopic = bestTopiclist.get(index);
						if (isManager) {
							setPic(i, j, TAG_EDIT, bestTopic);
						} else {
							setPic(i, j, TAG_PIC, bestTopic);
						}
					} else {
						if (index == size && isManager) {
							setPic(i, j, TAG_ADD, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Cell (i, j) sits at top (d264 + d22) * i and left marginLeft + (d264 + d22) * j. Every cell
	 * gets id picIv so onClick routes it to clickPic, with the tag under tag_first and the topic
	 * (null for add) under tag_second.
	 */
	private void setPic(int i, int j, int tag, BestTopic bestTopic) {
		RoundedImageView riv = new RoundedImageView(getThisActivity());
		riv.setId(R.id.picIv);
		riv.setCornerRadius(d10);
		riv.setScaleType(ScaleType.CENTER_CROP);
		picsRl.addView(riv);
		ViewUtils.setWHTopLeft(riv, d264, d264, (d264 + d22) * i, (marginLeft + (d264 + d22) * j));
		// The placeholder is set first so the cell is not blank while the remote image loads.
		riv.setImageResource(R.drawable.default_avatar);
		if (tag == TAG_ADD) {
			riv.setImageResource(R.drawable.icon_party_detail_add);
		} else {
			BackgroudUtils.setImageView(riv, bestTopic.getIconUrl(), R.drawable.default_avatar);
		}
		riv.setTag(R.id.tag_first, tag);
		riv.setTag(R.id.tag_second, bestTopic);

		riv.setOnClickListener(this);
	}

	/**
	 * Only views with id picIv are handled; every picture cell shares that id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picIv:
			clickPic(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the menu container, then opens the report screen with type 1 for this party.
	 */
	@OnClick(R.id.reportRl)
	private void clickReport(View view) {
		reportRl.setVisibility(View.GONE);
		new KIntent(getThisActivity()).reportAct(1, party.getId());
	}

	private void clickPic(View v) {
		BestTopic bt = (BestTopic) v.getTag(R.id.tag_second);
		int tag = (Integer) v.getTag(R.id.tag_first);
		if (tag == TAG_ADD) {
			takePicView.setTitle("添加图片");
			takePicView.deleteViewVisible(false);
			takePicView.setDataObj(null);
			takePicView.show();
		} else if (tag == TAG_EDIT) {
			List<BestTopic> bestTopiclist = party.getBestTopiclist();
			int size = CollectionUtils.size(bestTopiclist);
			// Delete is offered only when more than one picture exists, so with a single picture
			// the manager can only replace it.
			takePicView.setTitle(size == 1 ? "替换" : "替换或删除");
			takePicView.deleteViewVisible(size > 1);
			takePicView.setDataObj(bt);
			takePicView.setDeleteCallBack(new OnClickListener() {

				@Override
				public void onClick(View v) {
					takePicView.hidden();
					viewShow(loadingView);
					// The topic to delete is read from the tag of the view passed to this
					// listener, not from bt captured above.
					BestTopic bt = (BestTopic) v.getTag();
					new GroupAPI().deleteBestTopic(bt.getId(), new ModelCallBack<String>() {
						public void callBack(int code, String desc, String t) {
							if (code == 0) {
								// Success refetches the detail, which also hides loadingView;
								// failure hides it here.
								getPartyDetailFromHttp();
							} else {
								toast("删除失败");
								viewHidden(loadingView);
							}
						}
					});
				}
			});
			takePicView.show();
		} else if (tag == TAG_PIC) {

			// Builds the source url array for the pager and finds the tapped topic's position by
			// id; the position stays 0 if no id matches.
			List<BestTopic> bestTopiclist = party.getBestTopiclist();
			if (CollectionUtils.isNotBlank(bestTopiclist)) {
				String[] urls = new String[bestTopiclist.size()];
				int position = 0;
				for (int i = 0; i < bestTopiclist.size(); i++) {
					BestTopic bestTopic = bestTopiclist.get(i);
					urls[i] = bestTopic.getSourceUrl();
					if (bestTopic.getId().equals(bt.getId())) {
						position = i;
					}
				}
				getIntents().imagePagerAct(urls, position, party.getGroupId(), false);
			}

		}
	}

	@OnClick(R.id.backIb)
	private void clickBack(View view) {
		finish();
	}

	/**
	 * Opening the member list requires login; otherwise the login screen opens.
	 */
	@OnClick(R.id.usersRl)
	private void clickUsers(View view) {
		KIntent intents = getIntents();
		if (isLogin()) {
			intents.partyMemeberAct(party.getId());
		} else {
			intents.loginAct();
		}
	}

	@OnClick(R.id.sendBt)
	private void clickSend(View view) {
		getIntents().msgAct(Cache.getMeId(), party.getGroupId(), null, loadingView);
	}

	@OnClick(R.id.shareRl)
	private void clickShare(View view) {
	}

	@OnClick(R.id.moreIb)
	private void clickMore(View view) {
		moreView.show();
	}

	/**
	 * Taps are ignored while loadingView is visible.
	 */
	@OnClick(R.id.locLl)
	private void clickLoc(View view) {
		if (loadingView.getVisibility() != View.VISIBLE) {
			getIntents().mapAct(party.getLat(), party.getLng());
		}
	}

	@OnClick(R.id.cancelBt)
	private void clickCancel(View view) {
		// Only apply, delete and exit have actions; the private and ended types do nothing.
		switch (cancelBtType) {
		case CANCEL_BT_TYPE_APPLICATION:
			clickApplication();
			break;
		case CANCEL_BT_TYPE_DELETE:
			deleteGroup();
			break;
		case CANCEL_BT_TYPE_EXIT:
			exitGroup();
			break;
		}
	}

	/**
	 * Asks for confirmation; the user is re-read from the cache when OK is pressed, and the dialog
	 * is hidden whether or not a user is found.
	 */
	private void exitGroup() {
		dv = new DialogView(getThisActivity(), dialogView);
		dv.setTitle("是否要退出此趴?");
		dv.setOnClickOkBt(new OnClickListener() {

			@Override
			public void onClick(View v) {
				User me = Cache.getMe();
				if (me != null) {
					exitGroup(me);
				}
				dv.hidden();
			}
		});
		dv.show();
	}

	/**
	 * On success the user is removed from the local member list, cached and redrawn, so isMember
	 * turns false when that user is me; on failure the server's description is shown.
	 */
	private void exitGroup(final User user) {
		new GroupAPI().exitGroup(party.getGroupId(), user.getUid(), new ModelCallBack<String>() {
			public void callBack(int code, String desc, String t) {
				if (code != 0) {
					toast(desc);
				} else {
					party.getUserList().remove(user);
					Cache.cacheParty(party);
					updatePage();
				}
			}
		});
	}

	/**
	 * Asks for confirmation, then calls destroyGroup; on success it hands the current id and group
	 * id to ExitGroupMeMsgPushUtils.deleteGroup and does not call finish here.
	 */
	private void deleteGroup() {
		dv = new DialogView(getThisActivity(), dialogView);
		dv.setTitle("是否要解散此par？");
		dv.setContent("解散par后对应的群组也会解散。群组消息将会删除");
		dv.setOnClickOkBt(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new GroupAPI().destroyGroup(party.getGroupId(), new ModelCallBack<String>() {
					public void callBack(int code, String desc, String t) {
						if (code != 0) {
							toast(desc);
						} else {
							ExitGroupMeMsgPushUtils.deleteGroup(Cache.getMeId(), party.getGroupId(), "此par已经解散");
						}
					}
				});
			}
		});
		dv.show();
	}

	/**
	 * Requires login. It fetches the user's party at the same shop and offers the first one on
	 * togetherBt, tagged with that MergeGroup; with no result that row is hidden. The application
	 * panel opens in both cases.
	 */
	private void clickApplication() {
		if (isLogin()) {
			viewShow(loadingView);
			new PartyAPI().myHotParty(party.getShopid(), new ModelListCallBack<MergeGroup>() {

				@Override
				public void callBack(int code, String desc, List<MergeGroup> gis) {
					MergeGroup t = null;
					if (CollectionUtils.isNotBlank(gis)) {
						t = gis.get(0);
					}

					if (t != null) {
						viewShow(groupDadaLl);
						togetherBt.setTag(t);
						setText(togetherBt, t.getGroupName());
					} else {
						viewHidden(groupDadaLl);
					}
					viewHidden(loadingView);
					applicationView.show();
				}
			});
		} else {
			getIntents().loginAct();
		}
	}

	@ViewInject(R.id.applicationRl)
	private RelativeLayout applicationRl;

	@ViewInject(R.id.groupDadaLl)
	private LinearLayout groupDadaLl;

	@ViewInject(R.id.togetherBt)
	private Button togetherBt;

	private ApplicationView applicationView;

	private DialogView dv;

	/**
	 * The tag set by clickApplication holds the user's group; a null tag does nothing. Otherwise
	 * it asks to join the two groups and closes the panel when the reply comes.
	 */
	@OnClick(R.id.togetherBt)
	private void clickTogether(View view) {
		MergeGroup groupInfo = (MergeGroup) view.getTag();
		if (groupInfo != null) {
			new GroupAPI().groupPrejoinGroup(party.getGroupId(), groupInfo.getGroupId(),
					new ModelCallBack<String>() {

						@Override
						public void callBack(int code, String desc, String t) {
							String s = code == 0 ? "申请已经提交" : desc;
							toast(s);
							applicationView.hidden();
						}
					});
		}
	}

	/**
	 * Sends a direct join request; the panel is hidden at once, without waiting for the reply.
	 */
	@OnClick(R.id.applicationBt)
	private void clickApplicationBt(View view) {
		new GroupAPI().userReqjoinGroup(party.getGroupId(), new ModelCallBack<String>() {

			@Override
			public void callBack(int code, String desc, String t) {
				if (code != 0) {
					toast(desc);
				} else {
					toast("申请已经提交");
				}
			}
		});
		applicationView.hidden();
	}

	private boolean isLogin() {
		return Cache.getMe() != null;
	}

	/**
	 * Only RESULT_OK is handled, and TakePicView decides whether the result is a picture of its
	 * own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			boolean takePic = takePicView.onActivityResult(requestCode, data);
			if (takePic) {
				// a BestTopic as data object means an existing picture is being replaced
				Object dataObj = takePicView.getDataObj();
				BestTopic bt = null;
				if (dataObj != null) {
					if (dataObj instanceof BestTopic) {
						// The data object is cleared once read, so it is used for one replace
						// only.
						takePicView.setDataObj(null);
						bt = (BestTopic) dataObj;
					}
				}
				addPic(takePicView.getPicPath(), bt);
			}
		}
	}

	/**
	 * Chain of calls: copy the image with rotation reset into the image cache dir, upload it, then
	 * replace the topic when bt is given or add a new one. Success on the last step refetches the
	 * detail, which hides loadingView. Every failure hides it and shows the server text, so
	 * loadingView covers the whole chain.
	 */
	private void addPic(String picPath, final BestTopic bt) {
		viewShow(loadingView);
		String imageDegreeZero = ImageUtils.getImageDegreeZero(picPath, CacheDir.getImageCacheDir());
		new FileAPI().fileUpload(imageDegreeZero, new ModelCallBack<FileUpload>() {
			@Override
			public void callBack(int code, String desc, FileUpload t) {
				if (t == null) {
					viewHidden(loadingView);
					toast(desc);
				} else {
					if (bt != null) {
						new GroupAPI().updateBestTopic(party.getId(), t.getName(), bt.getId(),
								new ModelCallBack<String>() {
									@Override
									public void callBack(int code, String desc, String t) {
										if (code != 0) {
											viewHidden(loadingView);
											toast(desc);
										} else {
											getPartyDetailFromHttp();
										}
									}
								});
					} else {
						new GroupAPI().addBestTopic(t.getName(), party.getId(), new ModelCallBack<String>() {
							@Override
							public void callBack(int code, String desc, String t) {
								if (code != 0) {
									viewHidden(loadingView);
									toast(desc);
								} else {
									getPartyDetailFromHttp();
								}
							}
						});
					}

				}
			}
		});
	}

	/**
	 * Back closes the first visible overlay in this order: picture picker, application panel,
	 * dialog, then menu. Default handling runs only when none of them is open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (picRl.getVisibility() == View.VISIBLE) {
				takePicView.hidden();
				return handled;
			} else if (applicationRl.getVisibility() == View.VISIBLE) {
				applicationView.hidden();
				return handled;
			} else if (dialogView.getVisibility() == View.VISIBLE && dv != null) {
				dv.hidden();
				return handled;
			} else if (reportRl.getVisibility() == View.VISIBLE && moreView != null) {
				moreView.hidden();
				return handled;
			}
		}
		handled = super.onKeyDown(keyCode, event);// 默认执行
		return handled;
	}

	/**
	 * Each content type is routed to its handler, and exceptions from the handlers are swallowed;
	 * the method returns false in every case.
	 */
	@Override
	public boolean tellObserver(Object content) {
		if (content != null && content instanceof ImMessage) {
			ImMessage message = (ImMessage) content;
			String groupId = message.getGroupId();
			String meId = message.getMeId();

			try {
				switch (message.getContentType()) {

				case 16:
					contentExitGroupMe(groupId, meId, message);
					break;
				case 17:
					contentExitGroupOther(groupId, meId, message);
					break;

				case 18:
					contentJoinGroup(groupId, meId, message);
					break;
				case 19:
					contentDeleteGroup(groupId, meId, message);
					break;

				case 21:
					contentModifyGroupName(groupId, meId, message);
					break;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Acts only when the message is addressed to the current user and matches this group. The new
	 * name is read from the cached GroupInfo, and the title is drawn with emoji support from
	 * getPartyDetailName.
	 */
	private void contentModifyGroupName(String groupId, String meId, ImMessage message) {
		User me = Cache.getMe();
		if (me != null && me.getUid().equals(meId)) {
			if (party.getGroupId().equals(groupId)) {
				GroupInfo groupInfo = Cache.getGroupInfo(groupId);
				party.setGroupName(groupInfo.getGroupName());
				EmojiUtils.setEmojiText(titleTv, party.getPartyDetailName());
			}
		}

	}

	/**
	 * Matches the party's group id against the message's mast group id, not its groupId, then
	 * closes the screen.
	 */
	private void contentDeleteGroup(String groupId, String meId, ImMessage message) {
		String mastGroupId = message.getMastGroupId();
		User me = Cache.getMe();
		if (me != null && me.getUid().equals(meId)) {
			if (party.getGroupId().equals(mastGroupId)) {
				finish();
			}
		}

	}

	/**
	 * Removes me from the members and matches on the mast group id; the toast, cache and redraw
	 * happen only if something was removed, so a repeated push does nothing.
	 */
	private void contentExitGroupMe(String groupId, String meId, ImMessage message) {
		String mastGroupId = message.getMastGroupId();
		User me = Cache.getMe();
		if (me != null && me.getUid().equals(meId)) {
			if (party.getGroupId().equals(mastGroupId)) {
				boolean remove = party.getUserList().remove(me);
				if (remove) {
					toast(message.getContent());
					Cache.cacheParty(party);
					updatePage();
				}
			}
		}

	}

	/**
	 * Removes the user carried in the message, matched by groupId, with the same only-if-removed
	 * rule.
	 */
	private void contentExitGroupOther(String groupId, String meId, ImMessage message) {
		User me = Cache.getMe();
		if (me != null && me.getUid().equals(meId)) {
			if (party.getGroupId().equals(groupId)) {
				boolean remove = party.getUserList().remove(message.getUser());
				if (remove) {
					toast(message.getContent());
					Cache.cacheParty(party);
					updatePage();
				}
			}
		}

	}

	/**
	 * Refetches the party rather than adding the member locally; a null result is ignored, whereas
	 * getPartyDetailFromHttp closes the screen.
	 */
	private void contentJoinGroup(String groupId, String meId, ImMessage message) {
		User me = Cache.getMe();
		if (me != null && me.getUid().equals(meId)) {

			if (party.getGroupId().equals(groupId)) {

				new PartyAPI().partyDetail(party.getId(), new ModelCallBack<Party>() {
					@Override
					public void callBack(int code, String desc, Party p) {
						if (p == null) {
							return;
						}
						p.setId(party.getId());
						party = p;
						Cache.cacheParty(p);
						updatePage();
					}

				});
			}
		}

	}

	/**
	 * Checks that WeChat is installed, shares to a chat, and on code 0 reports the share with
	 * channel 2 if the callback's isMoment() is true, else 3.
	 */
	@OnClick(R.id.wechatIb)
	private void clickWechat(View view) {
		boolean avilible = PackageUtils.isAvilible("com.tencent.mm");
		if (!avilible) {
			toast("您还没有安装微信");
		} else {
			new WeChat().shareWeb(getShareUrl(), "开趴", getShareContent(), R.drawable.logo, false,
					new WeChatCallBack(false) {

						@Override
						public void callBack(int code) {
							if (code == 0) {
								new UserAPI().shareCallBack(party.getId(), isMoment() ? 2 : 3, 1, null);
							}
						}
					});
		}
	}

	/**
	 * Same as clickWechat with the moment flag set, using the share content as both title and
	 * text.
	 */
	@OnClick(R.id.momentIb)
	private void clickMoment(View view) {
		boolean avilible = PackageUtils.isAvilible("com.tencent.mm");
		if (!avilible) {
			toast("您还没有安装微信");
		} else {
			new WeChat().shareWeb(getShareUrl(), getShareContent(), getShareContent(), R.drawable.logo, true,
					new WeChatCallBack(true) {

						@Override
						public void callBack(int code) {
							if (code == 0) {
								new UserAPI().shareCallBack(party.getId(), isMoment() ? 2 : 3, 1, null);
							}
						}
					});
		}
	}

	/**
	 * Checks that QQ is installed, shares to the zone, shows a toast for every outcome, and
	 * reports channel 4 on completion.
	 */
	@OnClick(R.id.qqzoneIb)
	private void clickQQzone(View view) {
		boolean avilible = PackageUtils.isAvilible("com.tencent.mobileqq");
		if (!avilible) {
			toast("您还没有安装QQ");
		} else {
			new QQ(getThisActivity(), KApplication.getInstance()).shareToZone("开趴", getShareContent(), getShareUrl(),
					R.drawable.logo, new IUiListener() {

						@Override
						public void onError(UiError error) {
							toast("分享失败:" + error.errorMessage);
						}

						@Override
						public void onComplete(Object response) {
							toast("分享成功!");
							new UserAPI().shareCallBack(party.getId(), 4, 1, null);
						}

						@Override
						public void onCancel() {
							toast("分享取消!");
						}
					});

		}
	}

	/**
	 * Weibo share results arrive as a new intent carrying an error-code extra. Code 0 reports
	 * channel 1; codes 1 and 2 only show a toast, and any other code is ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// result of a Weibo share
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("_weibo_resp_errcode")) {
				int weiboErrCode = extras.getInt("_weibo_resp_errcode");
				switch (weiboErrCode) {
				case 0:
					logI("===========weibo ok");
					toast("分享成功");
					new UserAPI().shareCallBack(party.getId(), 1, 1, null);
					break;
				case 1:
					toast("分享取消");
					break;
				case 2:
					toast("分享失败");
					break;
				}
			}
		}
	}

	/**
	 * No callback is passed; the result comes back through onNewIntent.
	 */
	@OnClick(R.id.weiboIb)
	private void clickWeibo(View view) {
		new Weibo(getThisActivity(), KApplication.getInstance()).share(R.drawable.logo,
				getShareContent() + "详情猛戳:" + getShareUrl());
	}

	/**
	 * The party id is appended as the id query parameter.
	 */
	private String getShareUrl() {
		return "http://img.party-share.example/yunstore/web/share.html?id=" + party.getId();
	}

	private String getShareContent() {
		return "我在“开趴”上看到一个主题party，赶紧来参加吧!";
	}
}
