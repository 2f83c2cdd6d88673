/*
 * Shows the friend list of the user whose id arrives in the "uid" extra, sorted by the pinyin
 * spelling of nicknames and indexed by a letter side bar. The cached list is shown first, then a
 * server request replaces it on success, and onResume reloads it from the cache. Every change to
 * users is followed by sortFriends, then getPinyinPosition, then an adapter refresh, because the
 * letter positions index into the sorted list. While alive, the activity observes "friend" push
 * messages and adds or removes a user when the message is addressed to the signed-in account.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.KRequestCode;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.SideBar;
import cn.com.dratavia.kpar.utils.CodeUtils;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.PinyinUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FriendsActivity extends BaseActivity implements PushObserver {

	@ViewInject(R.id.lv)
	private ListView lv;

	@ViewInject(R.id.pinyinTv)
	private TextView pinyinTv;

	@ViewInject(R.id.sideBar)
	private SideBar indexBar;

	@ViewInject(R.id.titleTv)
	private TextView titleTv;

	/**
	 * Read directly by the adapter, the item click handler and the letter index, so its order must
	 * match the rows on screen; it is replaced wholesale by cache loads and server results.
	 */
	private List<User> users;

	/**
	 * Maps an index letter to the position of the first friend filed under it, e.g. sorted
	 * nicknames "Amy", "Anna", "Bob" give A→0 and B→2.
	 */
	private HashMap<String, Integer> pinyinPositions;

	/**
	 * The 27 side bar labels, "#" followed by A to Z; any first letter outside this set is filed
	 * under "#".
	 */
	private List<String> pinyins;

	@ViewInject(R.id.loadingView)
	private View loadingView;

	private FriendAdapter adapter;

	private boolean isMe;
	private String uid;

	@ViewInject(R.id.addTotalLl)
	private LinearLayout addTotalLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_act);

		// Without a uid the activity finishes before registering the push observer or starting the
		// request.
		uid = getIntent().getStringExtra("uid");

		float titleHeight = getDimension(R.dimen.title_height);
		ViewUtils.setTopMargin(addTotalLl, (int) titleHeight);

		if (TextUtils.isEmpty(uid)) {
			finish();
			return;
		}

		PushSubject.getInstance().addObserver(this, "friend");

		pinyins = getPinyins();

		isMe = uid.equals(Cache.getMeId());
		setText(titleTv, isMe ? "我的好友" : "TA的好友");

		// The cached list fills the screen at once, before the asynchronous server reply arrives.
		users = Cache.getFriends(uid);
		sortFriends();
		getPinyinPosition();

		new UserAPI().userFriendsList(uid, new ModelListCallBack<User>() {
			@Override
			public void callBack(int code, String desc, List<User> list) {
				// Only a successful result (code 0) replaces the list and is written to the cache.
				if (code == 0) {
					users = list;
					Cache.cacheFriends(uid, users);
				}

				// Sorting and indexing run even when the request fails, so the cached list is
				// still ordered.
				sortFriends();
				getPinyinPosition();

				// The adapter may not exist yet when the callback runs.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		adapter = new FriendAdapter();
		lv.setAdapter(adapter);

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll, even a state change with no movement, hides the add menu.
				viewHidden(addTotalLl);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				viewHidden(addTotalLl);

			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The row position indexes users directly; an index that is out of range for
					// the current list is swallowed and the click does nothing.
					User user = users.get(position);
					if (user != null) {
						new KIntent(getThisActivity()).userDetailAct(user.getUid(), loadingView);
					}
				} catch (Exception e) {
				}
			}
		});

		indexBar.setListView(lv);
		indexBar.setTextView(pinyinTv);
		indexBar.setSideBarPress(new SideBar.SideBarPress() {
			@Override
			public void press(String pinyinStr) {
				try {
					// A letter with no friend maps to null, and unboxing it throws; the catch
					// turns that press into a no-op.
					int position = pinyinPositions.get(pinyinStr);
					lv.setSelection(position);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The cache is written by the server callback in onCreate, so returning here picks up the
		// latest successful result; this also runs right after onCreate.
		users = Cache.getFriends(uid);
		sortFriends();
		getPinyinPosition();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		PushSubject.getInstance().removeObserver(this, "friend");
	}

	private List<String> getPinyins() {
		String[] pinyin = new String[] { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
		List<String> pinyins = new ArrayList<String>();
		for (int i = 0; i < pinyin.length; i++) {
			pinyins.add(pinyin[i]);
		}
		return pinyins;
	}

	/**
	 * Requires users to be sorted already. Only the first index per letter is kept, so later
	 * friends with the same letter never overwrite it. A blank nickname, or a spelling that starts
	 * with a digit or symbol, lands in "#".
	 */
	protected void getPinyinPosition() {
		pinyinPositions = new HashMap<String, Integer>();
		if (!CollectionUtils.isEmpty(users)) {
			for (int i = 0; i < users.size(); i++) {
				String nickname = users.get(i).getNickname();
				String firstSpell = "#";
				if (TextUtils.isNotBlank(nickname)) {
					firstSpell = PinyinUtils.cn2Spell(nickname).substring(0, 1).toUpperCase();
				}
				if (!pinyins.contains(firstSpell)) {
					firstSpell = "#";
				}
				Integer integer = pinyinPositions.get(firstSpell);
				if (integer == null) {
					pinyinPositions.put(firstSpell, i);
				}
			}
		}
	}

	/**
	 * Orders friends by comparing the full lowercase pinyin spelling of their nicknames as plain
	 * strings, so "amy" sorts before "bob" regardless of the original script.
	 */
	protected void sortFriends() {
		if (!CollectionUtils.isEmpty(users)) {
			Collections.sort(users, new Comparator<User>() {
				@Override
				public int compare(User lhs, User rhs) {
					logI(lhs.getNickname());
					logI(rhs.getNickname());
					String c1 = PinyinUtils.cn2Spell(lhs.getNickname()).toLowerCase();
					String c2 = PinyinUtils.cn2Spell(rhs.getNickname()).toLowerCase();
					return c1.compareTo(c2);
				}
			});
		}
	}

	@OnClick(R.id.backRl)
	private void clickBack(View view) {
		finish();
	}

	@Override
	public boolean tellObserver(Object content) {
		if (content != null && content instanceof ImMessage) {
			ImMessage message = (ImMessage) content;
			switch (message.getContentType()) {
			case 11:
				accessApplicationFriend(message.getGroupId(), message.getMeId(), message);
				break;
			case 12:
				deleteFriend(message.getGroupId(), message.getMeId(), message);
				break;
			default:
				break;
			}
		}
		return false;
	}

	private void accessApplicationFriend(String groupId, String meId, ImMessage message) {
		// The check compares the message's account id with the signed-in user, not with the uid
		// whose list is shown.
		if (meId.equals(Cache.getMeId())) {
			User user = message.getUser();
			if (users == null) {
				users = new ArrayList<User>();
			}
			// Removing before adding keeps a user that compares equal from being listed twice.
			users.remove(user);
			users.add(user);
			sortFriends();
			sortFriends();
			getPinyinPosition();

			toast(message.getContent());

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void deleteFriend(String groupId, String meId, ImMessage message) {
		if (meId.equals(Cache.getMeId())) {
			User user = message.getUser();
			// Nothing is done when the list is null or empty.
			if (CollectionUtils.isNotBlank(users)) {
				users.remove(user);
				sortFriends();
				sortFriends();
				getPinyinPosition();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@OnClick(R.id.addIb)
	private void clickAddIb(View view) {
		viewToggle(addTotalLl);
	}

	@OnClick(R.id.addLl)
	private void clickAdd(View view) {
		new KIntent(getThisActivity()).addFriendAct();
	}

	@OnClick(R.id.scanLl)
	private void clickScan(View view) {
		viewHidden(addTotalLl);
		new KIntent(getThisActivity()).captureAct();
	}

	@OnClick(R.id.totalLl)
	private void clickTotal(View view) {
		viewHidden(addTotalLl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// result of the scan started from clickScan
			case KRequestCode.CAPTURE:
				CodeUtils.scanFriend(getThisActivity(), data, loadingView);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads users from the activity rather than holding its own copy, so notifyDataSetChanged must
	 * follow every replacement of that list.
	 */
	private class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CollectionUtils.size(users);
		}

		@Override
		public Object getItem(int position) {
			// Clicks read users directly, so no item or id is supplied here.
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHandler vh;
			// New rows are inflated and their views cached in a ViewHandler tag; recycled rows
			// reuse that tag.
			if (view == null) {
				view = inflate(R.layout.row_friends);

				vh = new ViewHandler();
				vh.avatarRiv = (RoundedImageView) view.findViewById(R.id.avatarRiv);
				vh.nameTv = findTextViewById(view, R.id.nameTv);
				vh.titleTv = findTextViewById(view, R.id.titleTv);
				vh.titleLl = findLinearLayoutById(view, R.id.titleLl);

				view.setTag(vh);
			} else {
				vh = (ViewHandler) view.getTag();
			}

			User user = users.get(position);
			BackgroudUtils.setImageView(vh.avatarRiv, user.getFaceUrl(), R.drawable.default_avatar);

			String nickname = user.getNickname();
			String firstSpell = getFirstSpell(nickname);
			// A letter header is shown on the first row, or when the letter differs from the
			// previous row's; e.g. rows "Amy", "Anna", "Bob" show headers on rows 0 and 2. This
			// matches the positions the side bar jumps to.
			if (position == 0 || !firstSpell.equals(getFirstSpell(users.get(position - 1).getNickname()))) {
				viewShow(vh.titleLl);
				setText(vh.titleTv, firstSpell);
			} else {
				viewHidden(vh.titleLl);
			}

			EmojiUtils.setEmojiText(vh.nameTv, nickname);

			return view;
		}

		/**
		 * Uses the same letter rule as getPinyinPosition: an empty name, or a first spelled letter
		 * outside pinyins, gives "#".
		 */
		private String getFirstSpell(String name) {
			String firstSpell;
			if (TextUtils.isEmpty(name)) {
				firstSpell = "#";
			} else {
				firstSpell = PinyinUtils.cn2Spell(name).substring(0, 1).toUpperCase();
				if (!pinyins.contains(firstSpell)) {
					firstSpell = "#";
				}
			}
			return firstSpell;
		}

		private class ViewHandler {
			public RoundedImageView avatarRiv;
			public TextView nameTv;
			public TextView titleTv;

			public LinearLayout titleLl;

		}
	}
}
