/*
 * Shows the cached current user's avatar, nickname, friend count and party count, and opens
 * related screens from the tapped panels. The page refreshes whenever the fragment resumes or
 * becomes visible again. It first fills in from cached data, then asks UserAPI for the user's
 * latest friend and group counts, writes them back to the cache and redraws both counters. The
 * friends and party tap handlers pass the uid of the user loaded by the last refresh.
 */
package cn.com.dratavia.kpar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class MyInfoFragment extends MainFragment {

	@ViewInject(R.id.avatarRiv)
	private RoundedImageView avatarRiv;

	@ViewInject(R.id.nicknameTv)
	private TextView nicknameTv;

	@ViewInject(R.id.friendsTv)
	private TextView friendsTv;

	@ViewInject(R.id.partyNumTv)
	private TextView partyNumTv;

	private User me;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(R.layout.my_info_fragment, inflater, container);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updatePage();
	}

	@Override
	public void onHiddenChanged(boolean isHide) {
		super.onHiddenChanged(isHide);
		if (!isHide) {
			updatePage();
		}
	}

	/**
	 * Nothing is drawn or requested when no user is cached.
	 */
	private void updatePage() {
		me = Cache.getMe();
		if (me != null) {
			new UserAPI().userInfo(me.getUid(), new ModelCallBack<User>() {

				@Override
				public void callBack(int code, String desc, User t) {
					// Only a zero code with a user body updates the counts; any other result
					// leaves the cached values as they are.
					if (code == 0) {
						if (t != null) {
							me.setFriendNum(t.getFriendNum());
							me.setGroupNum(t.getGroupNum());
							Cache.cacheMe(me);
							// Overwrites the friends counter, which is also set from the cached
							// friends list below; whichever runs last sets the value shown.
							setText(friendsTv, me.getFriendNum());
							setText(partyNumTv, me.getGroupNum());
						}
					}
				}
			});
			List<User> friends = Cache.getMyFriends();
			// Shows the size of the cached friends list as the friend count.
			setText(friendsTv, CollectionUtils.size(friends));
			BackgroudUtils.setImageView(avatarRiv, me.getFaceUrl(), R.drawable.default_avatar);
			EmojiUtils.setEmojiText(nicknameTv, me.getNickname());
		}
	}

	@OnClick(value = { R.id.cardFl })
	private void clickCard(View v) {
		getIntents().myCardAct();
	}

	@OnClick(value = { R.id.settingFl })
	private void clickSetting(View v) {
		getIntents().settingAct();
	}

	@OnClick(value = { R.id.funFl })
	private void clickFun(View v) {
		if (KApplication.getInstance().isTrace()) {
			toast("敬请期待！");
		} else {
			toast("敬请期待！");
		}
	}

	@OnClick(value = { R.id.friendsRl })
	private void clickFriends(View v) {
		// me is the user read from the cache by the last updatePage call.
		getIntents().friendsAct(me.getUid());
	}

	@OnClick(value = { R.id.partyRl })
	private void clickPars(View v) {
		getIntents().userPartyListAct(me.getUid());
	}

	@OnClick(value = { R.id.userRl })
	private void clickUser(View v) {
		getIntents().editInfoAct();
	}

	@OnClick(value = { R.id.quanRl })
	private void clickQuan(View v) {
		getIntents().kparTicketAct();
	}
}
