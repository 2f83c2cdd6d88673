/*
 * Shows the party lists of one user, given by the "uid" intent extra, as pages of a ViewPager
 * headed by a tab bar. onCreate registers for push messages and loads the subject list. It waits
 * for the first layout before attaching HomePagerAdapter, which builds one UserPartyListPagerView
 * per tab and keeps it in hpvs. Those pages read uid, orderType and a location shared through this
 * activity's fields, and route row clicks back to onClick. Push messages of two content types
 * either remove a party from the first page or redraw all pages.
 */
package cn.com.dratavia.kpar.ui.userpartys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.PartyAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.model.Subject;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.baidu.location.BDLocation;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class UserPartyListActivity extends BaseActivity implements View.OnClickListener, PushObserver {

	@ViewInject(R.id.rootView)
	private View rootView;
	@ViewInject(R.id.createTv)
	private TextView createTv;
	@ViewInject(R.id.joinTv)
	private TextView joinTv;
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	@ViewInject(R.id.loadingView)
	private View loadingView;

	/**
	 * Location shared by every page: a page that finds it null fetches one and stores it here, so
	 * later pages reuse it.
	 */
	private BDLocation loc;

	private UserPartyListTagView tagView;

	/**
	 * Pages keyed by pager position; it stays null until the adapter creates the first page, so
	 * code that reads it checks for null first.
	 */
	private SparseArray<UserPartyListPagerView> hpvs;
	protected HomePagerAdapter homePagerAdapter;

	private int orderType = 0;

	private String uid;
	private boolean isMe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_party_list_act);
		uid = getIntent().getStringExtra("uid");
		// Without a user id there is nothing to list, so the activity closes at once.
		if (TextUtils.isEmpty(uid)) {
			finish();
		} else {
			// Registration is undone in onDestroy; these two topics deliver the ImMessage values
			// handled in tellObserver.
			PushSubject.getInstance().addObserver(this, "join_group", "msg");

			// isMe only picks the tab labels; the same list APIs are called for any user.
			isMe = uid.equals(Cache.getMeId());
			setText(createTv, isMe ? "我组织的" : "Ta组织的");
			setText(joinTv, isMe ? "我参加的" : "Ta参加的");

			tagView = new UserPartyListTagView(rootView);

			new PartyAPI().subjectList(new ModelListCallBack<Subject>() {
				@Override
				public void callBack(int code, String desc, List<Subject> list) {
					// A non-empty response refreshes the cache, while an empty or failed one falls
					// back to the cached list, so subject names can still resolve.
					if (CollectionUtils.isNotBlank(list)) {
						Cache.cacheSubjectList(list);
					} else {
						list = Cache.getSubjectList();
					}

					KApplication.getInstance().initSubjects(list);
					// Pages built before the subjects arrived are redrawn so their rows pick up
					// the subject names.
					if (hpvs != null) {
						for (int i = 0; i < hpvs.size(); i++) {
							UserPartyListPagerView hpv = hpvs.get(i);
							if (hpv != null) {
								hpv.adapterNotifyDataSetChanged();
							}
						}
					}

				}
			});

			// The pager height is only known after layout, so the adapter is created on the first
			// layout pass and the listener then removes itself so it runs once.
			viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings({ "deprecation", "unused" })
				@Override
				public void onGlobalLayout() {
					homePagerAdapter = new HomePagerAdapter(viewPager.getHeight());
					viewPager.setAdapter(homePagerAdapter);
					viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushSubject.getInstance().removeObserver(this, "join_group", "msg");

	}

	/**
	 * Lets the anonymous page class inside the adapter hand this activity, not the adapter, to its
	 * rows as their click listener.
	 */
	public View.OnClickListener getOnClickListener() {
		return this;
	}

	@OnClick(R.id.backViewLl)
	private void clickBack(View view) {
		finish();
	}

	private class HomePagerAdapter extends PagerAdapter {

		private int pagerHeight;

		public HomePagerAdapter(int pagerHeight) {
			this.pagerHeight = pagerHeight;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so the view and its key are the same
			// object.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// One page per child of the tab bar.
			return tagView.getTagSize();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (hpvs == null) {
				hpvs = new SparseArray<UserPartyListPagerView>();
			}

			// A page is built once and reused when the pager instantiates the same position again;
			// its getView returns the same view on later calls.
			UserPartyListPagerView homePagerView = hpvs.get(position);
			if (homePagerView == null) {
				homePagerView = new UserPartyListPagerView(pagerHeight, getOnClickListener()) {

					@Override
					public Activity getAct() {
						return getThisActivity();
					}

					@Override
					public BDLocation getLoc() {
						return loc;
					}

					@Override
					public void setLoc(BDLocation bdLocation) {
						loc = bdLocation;
					}

					@Override
					public int getOrderType() {
						return orderType;
					}

					@Override
					public String getUid() {
						return uid;
					}
				};
				hpvs.append(position, homePagerView);
			}

			View view = homePagerView.getView(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page view is tagged with its position in getView, which is how it is found
			// again here.
			container.removeView(container.findViewWithTag(position));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.infoRl:
			clickPachang(v);
			break;
		default:
			break;
		}
	}

	private void clickPachang(View v) {
		// Clicks are ignored while the loading view is visible; the row's tag holds the Party set
		// by the adapter.
		if (loadingView.getVisibility() != View.VISIBLE) {
			Party party = (Party) v.getTag();
			getIntents().partyDetailAct(party.getId(), loadingView);
		}
	}

	@Override
	public boolean tellObserver(Object content) {
		if (content != null && content instanceof ImMessage) {
			ImMessage message = (ImMessage) content;
			String groupId = message.getGroupId();
			String meId = message.getMeId();
			// Content type 19 removes a group and 21 redraws the pages; any other type, or content
			// that is not an ImMessage, is ignored.
			switch (message.getContentType()) {
			case 19:
				deleteGroup(groupId, meId, message);
				break;
			case 21:
				modifyGroupName(groupId, meId, message);
				break;

			default:
				break;
			}
		}
		return false;
	}

	private void modifyGroupName(String groupId, String meId, ImMessage message) {
		if (hpvs == null) {
			return;
		}
		// Only redraws every built page; no party data is changed here.
		for (int i = 0; i < hpvs.size(); i++) {
			hpvs.get(i).adapterNotifyDataSetChanged();
		}
	}

	private void deleteGroup(String groupId, String meId, ImMessage message) {
		if (hpvs == null) {
			return;
		}
		// Only the page stored under key 0, which lists the parties the user organised (partyType
		// 0), is searched.
		UserPartyListPagerView pv = hpvs.get(0);
		if (pv != null) {
			pv.deleteGroup(groupId);
		}
	}

}
