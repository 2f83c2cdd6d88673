/*
 * Shows the home screen as a tabbed pager of party lists, one HomePagerView per tab, with
 * HomeTagView driving the tab strip and supplying the page count. On creation it starts a
 * subject-list request whose reply redraws every page already built, and it installs the pager
 * adapter only after the first layout. The fragment holds state the pages share: the last
 * location, which any page may set, and the filter order type, which pages read on each request.
 * Resuming or reshowing checks a cached create-party flag to reload the first tab, and row clicks
 * and the create and filter buttons route to other screens through KIntent or MainActivity.
 */
package cn.com.dratavia.kpar.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.PartyAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.model.Subject;
import cn.com.dratavia.kpar.ui.MainActivity;
import cn.com.dratavia.kpar.ui.fragment.MainFragment;
import cn.com.dratavia.kpar.ui.view.FilterView;
import cn.com.talvorio.kpar.R;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class HomeFragment extends MainFragment implements
        View.OnClickListener, FilterView.FilterChangerListener {

	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;

	private HomeTagView tagView;

	private int orderType = 0;

	private List<View> noSubjectViews;

	private SparseArray<HomePagerView> hpvs;

	private HomePagerAdapter homePagerAdapter;

	private BDLocation loc;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(R.layout.home_fragment, inflater, container);
		SDKInitializer.initialize(KApplication.getInstance());
		// HomeTagView must exist before the adapter is built, because the adapter's page count
		// comes from its tab count.
		tagView = new HomeTagView(view);

		PartyAPI api = new PartyAPI();
		ModelListCallBack<Subject> callBack = new ModelListCallBack<Subject>() {
			@Override
			public void callBack(int code, String desc,
					List<Subject> subjectList) {
				// A non-empty server list replaces the cache; an empty or missing reply falls back
				// to the last cached list, so subjects still resolve when the request returns
				// nothing.
				if (CollectionUtils.isNotBlank(subjectList)) {
					Cache.cacheSubjectList(subjectList);
				} else {
					subjectList = Cache.getSubjectList();
				}
				KApplication.getInstance().initSubjects(subjectList);
				// Pages built before the reply arrives are redrawn so their rows pick up subject
				// names; hpvs stays null until the first page is instantiated, and pages are
				// looked up by position keys 0 to size-1.
				if (hpvs != null) {
					for (int i = 0; i < hpvs.size(); i++) {
						HomePagerView hpv = hpvs.get(i);
						if (hpv != null) {
							hpv.adapterNotifyDataSetChanged();
						}
					}
				}
			}
		};
		api.subjectList(callBack);

		// The adapter needs the pager height, which is only known after layout
		final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs once: the listener removes itself after installing the adapter, so later
				// layouts do not replace it.
				homePagerAdapter = new HomePagerAdapter(viewPager.getHeight());
				viewPager.setAdapter(homePagerAdapter);
				viewPager.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		};
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		update();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			update();
		}
	}

	/**
	 * Called on resume and whenever the fragment is shown again. A nonzero flag is cleared first
	 * so the reload happens once per signal, and only the first tab is reinitialized, and only
	 * while it is the current page.
	 */
	private void update() {
		int state = Cache.getCreatePartySuccess();
		if (state != 0) {
			Cache.cacheCreatePartySuccess(0);
			if (viewPager.getCurrentItem() == 0 && hpvs != null) {
				HomePagerView homePagerView = hpvs.get(0);
				if (homePagerView != null) {
					homePagerView.initLv();
				}
			}
		}
	}

	/**
	 * Pages are kept in hpvs by position and never dropped, so a page that scrolls back into view
	 * reuses its earlier view and list.
	 */
	private class HomePagerAdapter extends PagerAdapter {

		private int pagerHeight;

		public HomePagerAdapter(int height) {
			pagerHeight = height;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return tagView.getTagSize();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (hpvs == null) {
				hpvs = new SparseArray<HomePagerView>();
			}
			// A missing page gets an anonymous HomePagerView wired to this fragment: the activity,
			// the shared location (read and written) and the current filter order. The fragment is
			// passed as click listener, so party row clicks arrive in onClick.
			HomePagerView homePagerView = hpvs.get(position);
			if (homePagerView == null) {
				homePagerView = new HomePagerView(pagerHeight, HomeFragment.this) {
					@Override
					public Activity getAct() {
						return getActivity();
					}

					@Override
					public BDLocation getLoc() {
						return loc;
					}

					@Override
					public void setLoc(BDLocation loc) {
						HomeFragment.this.loc = loc;
					}

					@Override
					public int getOrderType() {
						return orderType;
					}
				};
				hpvs.append(position, homePagerView);
			}
			View pagerView = homePagerView.getView(position);
			container.addView(pagerView);
			return pagerView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Finds the page by its tag, which HomePagerView sets to the position.
			container.removeView(container.findViewWithTag(position));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// infoRl is the party row container from HomePartyAdapter, whose tag holds the Party.
		case R.id.infoRl:
			clickPachang(v);
			break;
		default:
			break;
		}
	}

	@OnClick(R.id.createPartyBt)
	private void clickCreateParty(View view) {
		KIntent intents = getIntents();

		// With no cached user the login screen opens first; otherwise group selection opens with
		// the activity's loading view.
		if (Cache.getMe() == null) {
			intents.loginAct();
		} else {
			View loadingView = ((MainActivity) getActivity()).getLoadingView();
			intents.selectGroupAct(loadingView);
		}
	}

	private void clickPachang(View v) {
		View loadingView = ((MainActivity) getActivity()).getLoadingView();
		// Taps are ignored while the activity's loading view is visible; otherwise the Party from
		// the row tag is opened with that loading view.
		if (loadingView.getVisibility() != View.VISIBLE) {

			Party party = (Party) v.getTag();
			KIntent intents = getIntents();
			intents.partyDetailAct(party.getId(), loadingView);
		}
	}

	@OnClick(R.id.filterBt)
	private void clickFilter(View view) {
		MainActivity activity = (MainActivity) getActivity();
		activity.filterShow(this);
	}

	@Override
	public void onFilterChanger(int type) {
		// Stores the new order for later requests and reinitializes every built page; only the
		// first tab sends it, since HomePagerView gives other tabs order 0.
		orderType = type;
		if (hpvs != null) {
			for (int i = 0; i < hpvs.size(); i++) {
				HomePagerView homePagerView = hpvs.get(i);
				if (homePagerView != null) {
					homePagerView.initLv();
				}
			}
		}
	}

}
