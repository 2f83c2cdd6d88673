/*
 * Owns one tab of the home pager: a pull-to-refresh list of parties for one type, its data, and
 * its paging state. The page view and adapter are built on the first getView call and reused
 * afterwards. Loads go through getPartys, which first obtains a location (requesting one only when
 * the host has none) and then asks for the city's parties; replies go to dealList, which replaces
 * the list on page "1" and appends otherwise. The host subclass supplies the activity, the shared
 * location and the order type.
 */
package cn.com.dratavia.kpar.ui.home;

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

public abstract class HomePagerView {

	private View pagerView;

	private List<Party> partys;

	private HomePartyAdapter adapter;

	private int partyType;

	private boolean hasMore = true;

	private int pages = 1;

	private View.OnClickListener onClickListener;

	private RefreshListView lv;

	private int pagerHeight;

	public HomePagerView(int pagerHeight, View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		this.pagerHeight = pagerHeight;
	}

	public View getView(int position) {

		// Built once; later calls return the same view, so the position passed first fixes
		// partyType for this page.
		if (pagerView == null || lv == null || adapter == null) {
			partyType = position;
			
			pagerView = LayoutInflater.from(getAct()).inflate(
					R.layout.row_home_pager, null);
			
			lv = (RefreshListView) pagerView.findViewById(R.id.lv);
			lv.setAllTextViewColor("#ffffff");

			// Pull-up loading stays off; further pages are requested by the adapter's trailing row
			// instead.
			lv.setPullLoadEnable(false);

			adapter = new HomePartyAdapter(pagerHeight, onClickListener) {

				@Override
				public void getParty(String lastId) {
					getPartys(lastId);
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
					// Each call advances the counter before returning it, so it must be called
					// only when a page is actually requested. Example: after a refresh sets pages
					// to 1, the first call returns 2, the next 3.
					pages = pages + 1;
					return pages;
				}

				@Override
				public BDLocation getLoc() {
					return HomePagerView.this.getLoc();
				}
			};
			lv.setAdapter(adapter);

			lv.setRefreshListViewListener(new RefreshListView.RefreshListViewListener() {
				@Override
				public void onRefresh() {
					// Refresh restarts paging: the counter goes back to 1 and page "1" makes
					// dealList replace the list.
					pages = 1;
					getPartys("1");
				}

				@Override
				public void onLoadMore() {
				}
			});

			initLv();
			// The tag equals the position, which HomeFragment's destroyItem uses to find this
			// view.
			pagerView.setTag(partyType);
		}
		return pagerView;
	}

	public abstract Activity getAct();

	public abstract BDLocation getLoc();

	public abstract void setLoc(BDLocation loc);

	public abstract int getOrderType();

	public void initLv() {
		if (lv != null) {
			lv.init();
		}
	}

	public void getPartys(final String page) {
		BDLocation loc = getLoc();
		// With no location yet, a one-shot request is started; the fix is stored through setLoc so
		// other pages reuse it, locating stops, and then the list is loaded.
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
		String city = getCity(loc);
		PartyAPI partyAPI = new PartyAPI();

		ModelListCallBack<Party> callBack = new ModelListCallBack<Party>() {
			@Override
			public void callBack(int code, String desc, List<Party> obj) {
				if (0 == code) {
					dealList(page, obj);
				} else {
					Toast.makeText(getAct(), desc, Toast.LENGTH_SHORT).show();
				}
				// Refresh and load-more indicators stop after both success and error replies.
				if (lv != null) {
					lv.stopRefresh();
					lv.stopLoadMore();
				}
			}
		};

		// Only the first page is sorted by the selected filter
		int type;
		int orderType;
		if (partyType == 0) {
			type = 0;
			orderType = getOrderType();
		} else {
			type = partyType;
			orderType = 0;
		}
		partyAPI.partyList(city, type, page, orderType,
				loc.getLatitude() + "", loc.getLongitude() + "", callBack);
	}

	private String getCity(BDLocation loc) {
		// Falls back to this default city when loc.getCity() throws, for example when it returns
		// null; otherwise every "市" is removed, so "上海市" becomes "上海".
		String city = "北京";
		try {
			city = loc.getCity().replace("市", "");
		} catch (Exception e) {
		}
		return city;
	}

	protected void dealList(String page, List<Party> obj) {
		// An empty or null reply marks the end of data. If that happens on page "1" the list is
		// left empty, so the adapter shows its no-item row.
		hasMore = CollectionUtils.isNotBlank(obj);
		if (partys == null || "1".equals(page)) {
			partys = new ArrayList<Party>();
		}

		if (hasMore) {
			List<Party> list = obj;
			for (Party party : list) {
				// Each party is put in the cache individually before being shown.
				Cache.cacheParty(party);
			}
			partys.addAll(list);
		}

		adapterNotifyDataSetChanged();
	}

	public void adapterNotifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
