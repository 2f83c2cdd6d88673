/*
 * Builds and feeds one tab page: a pull-to-refresh list of a user's parties, fetched page by page
 * from the server. The page type, set from the pager position on the first getView, picks whether
 * the organised or the joined list is requested. Requests go through getPartys, which first
 * obtains a location if the activity has none. Replies land in dealList, which resets or extends
 * partys and redraws. The adapter reads partys, hasMore and pages from this object through its
 * overrides.
 */
package cn.com.dratavia.kpar.ui.userpartys;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.com.dratavia.kpar.api.PartyAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bravonix.aframe.core.baidumap.MLocation;
import com.bravonix.aframe.core.uitls.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class UserPartyListPagerView {

	public abstract BDLocation getLoc();

	public abstract void setLoc(BDLocation loc);

	public abstract Activity getAct();

	public abstract int getOrderType();

	public abstract String getUid();

	private View pagerView;
	private RefreshListView lv;
	private UserPartyListAdapter adapter;

	private List<Party> partys;
	private boolean hasMore = true;
	private int partyType;

	private int pages = 1;

	private View.OnClickListener onClickListener;

	private int pagerHeight;

	public UserPartyListPagerView(int pagerHeight, View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		this.pagerHeight = pagerHeight;
	}

	public View getView(int index) {
		// The view is built once; later calls return the same pagerView, so partyType keeps the
		// index from the first call.
		if (pagerView == null || lv == null || adapter == null) {
			this.partyType = index;

			pagerView = LayoutInflater.from(getAct()).inflate(R.layout.row_home_pager, null);
			lv = (RefreshListView) pagerView.findViewById(R.id.lv);
			lv.setAllTextViewColor("#ffffff");
			lv.setPullLoadEnable(false);
			adapter = new UserPartyListAdapter(pagerHeight, onClickListener) {
				@Override
				public void getParty(String pages) {
					getPartys(pages);
				}

				@Override
				public List<Party> getList() {
					return partys;
				}

				@Override
				public boolean hasMore() {
					return hasMore;
				}

				@Override
				public Context getContext() {
					return getAct();
				}

				@Override
				public int getPages() {
					// Pre-increments, so the adapter's first next-page request asks for page 2.
					return ++pages;
				}

				@Override
				public BDLocation getLoc() {
					return UserPartyListPagerView.this.getLoc();
				}
			};
			lv.setAdapter(adapter);

			lv.setRefreshListViewListener(new RefreshListView.RefreshListViewListener() {
				@Override
				public void onRefresh() {
					// Pull-to-refresh restarts at page 1, and dealList then replaces the list
					// rather than extending it.
					pages = 1;
					getPartys("1");
				}

				@Override
				public void onLoadMore() {
				}
			});

			initLv();
			// The activity's destroyItem finds this view by this tag.
			pagerView.setTag(partyType);
		}

		return pagerView;
	}

	public void initLv() {
		if (lv != null) {
			lv.init();
		}
	}

	public void getPartys(final String page) {
		BDLocation loc = getLoc();
		// With no shared location, a one-shot location request runs first; its result is stored
		// for all pages and the listener is stopped before the party request is sent.
		if (loc == null) {
			final MLocation mLocation = new MLocation();
			mLocation.start(new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation loc) {
					setLoc(loc);
					mLocation.stopLoction();
					partyListApi(loc, page);
				}
			});
		} else {
			partyListApi(loc, page);
		}

	}

	private void partyListApi(BDLocation loc, final String page) {
		// Type 0 lists the parties the user created; any other type lists those they joined.
		if (partyType == 0) {
			new PartyAPI().userPartyList(page, getUid(), new ModelListCallBack<Party>() {

				@Override
				public void callBack(int code, String desc, List<Party> list) {
					dealList(code, desc, page, list);
				}
			});
		} else {
			new PartyAPI().userJoinPartyList(page, getUid(), new ModelListCallBack<Party>() {

				@Override
				public void callBack(int code, String desc, List<Party> list) {
					dealList(code, desc, page, list);
				}
			});
		}
	}

	@SuppressWarnings("unused")
	private String getCity(BDLocation loc) {
		String city = "北京";
		try {
			city = loc.getCity().replace("市", "");
		} catch (Exception e) {
		}
		return city;
	}

	protected void dealList(int code, String desc, String page, List<Party> list) {
		if (code == 0) {
			// A first-page reply, or a list not yet created, starts a fresh list, so a refresh
			// replaces the old rows.
			if (partys == null || "1".equals(page)) {
				this.partys = new ArrayList<Party>();
			}

			// An empty page ends paging: the adapter then draws the end-of-list row instead of
			// requesting more.
			hasMore = CollectionUtils.isNotBlank(list);
			if (hasMore) {
				for (Party temp : list) {
					Cache.cacheParty(temp);
				}
				partys.addAll(list);
			}

			adapterNotifyDataSetChanged();
		} else {
			Toast.makeText(getAct(), desc, Toast.LENGTH_SHORT).show();
		}
		// The refresh and load-more indicators are stopped on success and failure alike.
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	public void adapterNotifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void deleteGroup(String groupId) {
		if (CollectionUtils.isNotBlank(partys)) {
			// Scans from the end and removes at most one party, the last with the given group id;
			// the redraw runs whenever the list was non-empty.
			for (int i = partys.size() - 1; i >= 0; i--) {
				Party temp = partys.get(i);
				if (temp != null) {
					if (temp.getGroupId().equals(groupId)) {
						partys.remove(i);
						break;
					}
				}
			}

			adapterNotifyDataSetChanged();
		}

	}

}
