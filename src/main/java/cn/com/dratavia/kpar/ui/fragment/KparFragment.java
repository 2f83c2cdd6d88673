/*
 * Shows a pull-to-refresh list of KTV groups, headed by a swipeable strip of "baodeng" entries. A
 * pull resets paging, takes one location fix, and then requests both the baodeng list and the
 * first page of groups for the city derived from that fix. Each callback stores its result in a
 * fragment field and notifies the adapter. Binding the trailing "more" row requests the next page.
 * Clicks from both adapters reach the fragment's onClick, which dispatches by view id and reads
 * the payload stored in the view's tag.
 */
package cn.com.dratavia.kpar.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.KparAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.cache.CacheDir;
import cn.com.dratavia.kpar.model.Baodeng;
import cn.com.dratavia.kpar.model.KtvGroup;
import cn.com.dratavia.kpar.model.KtvGroups;
import cn.com.dratavia.kpar.model.KtvSimple;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.ui.MainActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.dratavia.kpar.utils.AvatarUtils;
import cn.com.dratavia.kpar.utils.DistanceUtils;
import cn.com.talvorio.kpar.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.bravonix.aframe.core.baidumap.MLocation;
import com.bravonix.aframe.core.image.ImageCallBack;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.MultiBitmapUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KparFragment extends MainFragment implements View.OnClickListener {

	@ViewInject(R.id.riv)
	private RefreshListView rlv;

	private KparAdapter adapter;

	/**
	 * Latest location fix; null until the first fix arrives, and getCity, the page request and
	 * getDistance each fall back when it is null.
	 */
	protected BDLocation dbLocation;

	/**
	 * Groups from all loaded pages, flattened in order; list position p maps to kgs.get(p - 1)
	 * because row 0 is the header.
	 */
	private List<KtvGroup> kgs;
	/**
	 * True when the last page returned at least one group; it adds the "more" row and so drives
	 * further page requests.
	 */
	private boolean hasMore;
	/**
	 * Set when the "more" row fires a request and cleared in its callback, so rebinding that row
	 * while a page is pending sends nothing new.
	 */
	private boolean loadingMore;
	/**
	 * Last page requested; "more" pre-increments it, so the first one after a refresh asks for
	 * page 2.
	 */
	private int index = 1;
	@ViewInject(R.id.cityBt)
	private Button cityBt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(R.layout.kpar_fragment, inflater, container);

		adapter = new KparAdapter();

		// The list's own pull-up loading is off and onLoadMore only stops it; paging comes from
		// binding the "more" row instead.
		rlv.setPullLoadEnable(false);
		rlv.setHeadViewBackgroundColor("#2c292d");
		rlv.setAllTextViewColor("#ffffff");
		rlv.setAdapter(adapter);
		rlv.setRefreshListViewListener(new RefreshListView.RefreshListViewListener() {

			@Override
			public void onRefresh() {
				index = 1;
				refresh();
			}

			@Override
			public void onLoadMore() {
				rlv.stopLoadMore();
			}
		});
		rlv.init();

		return view;
	}

	/**
	 * A new MLocation is started for every refresh and stopped from its own callback, so the
	 * requests run with that fix stored in dbLocation.
	 */
	private void refresh() {

		final MLocation location = new MLocation();

		location.start(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location1) {
				dbLocation = location1;
				location.stopLoction();

				getBaodengKparUser();
			}
		});
	}

	/**
	 * Both requests start at once, and neither callback waits for the other, so the header and the
	 * group rows can update in either order.
	 */
	private void getBaodengKparUser() {
		new KparAPI().currKparUserList(getCity(), new ModelListCallBack<Baodeng>() {

			@Override
			public void callBack(int code, String message, List<Baodeng> list) {
				baodengs = list;
				update();
			}
		});

		getCurrKaprList(1);
	}

	private void getCurrKaprList(final int page) {
		// Without a fix, latitude and longitude are sent as empty strings.
		new KparAPI().index(getCity(), page, dbLocation != null ? dbLocation.getLatitude() + "" : "",
				dbLocation != null ? dbLocation.getLongitude() + "" : "", new ModelListCallBack<KtvGroups>() {

					@Override
					public void callBack(int code, String message, List<KtvGroups> list) {
						loadingMore = false;
						List<KtvGroup> gs = getKtvGroups(list);
						// An empty or failed page ends paging; page 1 (or a first load) replaces
						// kgs, and later pages append to it.
						hasMore = CollectionUtils.isNotBlank(gs);
						if (hasMore) {
							if (kgs == null || page == 1) {
								kgs = new ArrayList<KtvGroup>();
							}
							kgs.addAll(gs);
						}
						// Called for every page, including ones fired from the "more" row, so a
						// running pull refresh also ends here.
						rlv.stopRefresh();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Flattens the server's per-KTV buckets into one list and marks each bucket's first group with
	 * a KtvSimple header. For example, buckets of 3 and 2 groups give 5 entries, with headers on
	 * entries 0 and 3. Null buckets and empty buckets add nothing.
	 */
	private List<KtvGroup> getKtvGroups(List<KtvGroups> groupsList) {
		List<KtvGroup> ktvGroups = new ArrayList<KtvGroup>();

		if (CollectionUtils.isNotBlank(groupsList)) {
			for (int i = 0; i < groupsList.size(); i++) {
				KtvGroups ktvGroups2 = groupsList.get(i);
				if (ktvGroups2 != null) {
					List<KtvGroup> list = ktvGroups2.getList();
					if (CollectionUtils.isNotBlank(list)) {
						list.get(0).setKtvSimple(new KtvSimple(ktvGroups2));
						ktvGroups.addAll(list);
					}
				}
			}
		}
		return ktvGroups;
	}

	// Falls back to Beijing when no location is known yet
	private String getCity() {
		String city;
		try {
			// A null fix or a null city throws here and lands in the fallback; otherwise the "市"
			// character is stripped, so "上海市" becomes "上海".
			city = dbLocation.getCity().replace("市", "");
		} catch (Exception e) {
			city = "北京";
		}
		return city;
	}

	private void update() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private class KparAdapter extends BaseAdapter {

		// One header row, the groups, and a "more" row while further pages may exist
		@Override
		public int getCount() {
			int size = CollectionUtils.size(kgs);
			// For example, 3 groups with hasMore give 5 rows: the header at 0, the groups at 1–3
			// and "more" at 4; without hasMore there are 4 rows.
			return hasMore ? size + 2 : size + 1;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				// The header row is inflated fresh on every bind, with a new ViewPager and a new
				// ParYouAdapter, so it always reflects the current baodengs.
				convertView = inflate(R.layout.row_kpar_baodeng);

				LinearLayout paryouLl = findLinearLayoutById(convertView, R.id.paryouLl);
				ViewPager vp = new ViewPager(getContext());
				paryouLl.addView(vp, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				vpAdapter = new ParYouAdapter();
				vp.setAdapter(vpAdapter);
			} else if (hasMore && isLastItem(position)) {
				convertView = inflate(R.layout.row_more);

				// Binding this row requests the next page unless a request is still pending.
				if (!loadingMore) {
					loadingMore = true;
					// For example, index 1 becomes 2 and page 2 is requested; the callback appends
					// to kgs and clears loadingMore.
					getCurrKaprList(++index);
				}

			} else {
				ViewHandler vh = null;

				// Only group rows carry a ViewHandler tag, so a recycled header or "more" view is
				// discarded and a group row is inflated instead.
				if (convertView != null && convertView.getTag() != null) {
					vh = (ViewHandler) convertView.getTag();
				} else {
					convertView = inflate(R.layout.row_kpar_group);

					vh = new ViewHandler();

					vh.ktvLl = findLinearLayoutById(convertView, R.id.ktvLl);
					vh.groupLl = findLinearLayoutById(convertView, R.id.groupLl);

					vh.ktvNameTv = findTextViewById(convertView, R.id.ktvNameTv);
					vh.locTv = findTextViewById(convertView, R.id.locTv);
					vh.dividerView = convertView.findViewById(R.id.dividerView);

					vh.avatarRiv = (RoundedImageView) convertView.findViewById(R.id.avatarRiv);
					vh.groupNameTv = findTextViewById(convertView, R.id.groupNameTv);
					vh.peopleNumTv = findTextViewById(convertView, R.id.peopleNumTv);
					vh.groupInfoTv = findTextViewById(convertView, R.id.groupInfoTv);

					vh.avatarRl = findRelativeLayoutById(convertView, R.id.avatarRl);

					convertView.setTag(vh);
				}

				KtvGroup ktvGroup = kgs.get(position - 1);

				KtvSimple ktvSimple = ktvGroup.getKtvSimple();

				// Only the first group of each KTV carries a KtvSimple, so it shows the KTV title
				// bar; the following groups show a divider instead.
				if (ktvSimple != null) {
					viewShow(vh.ktvLl);
					viewHidden(vh.dividerView);

					// Shows the KTV name followed by its size in full-width parentheses.
					setText(vh.ktvNameTv, ktvSimple.getKtvName() + "（" + ktvSimple.getSize() + "）");

					vh.ktvLl.setTag(ktvSimple);
					vh.ktvLl.setOnClickListener(getOnclickListener());

					String distance = getDistance(ktvSimple);
					// An empty distance (no fix, or coordinates that don't parse) hides the
					// location label rather than leaving stale text.
					if (TextUtils.isEmpty(distance)) {
						viewHidden(vh.locTv);
					} else {
						viewShow(vh.locTv);
						setText(vh.locTv, distance);
					}
				} else {
					viewShow(vh.dividerView);
					viewHidden(vh.ktvLl);
				}

				List<User> ulist = ktvGroup.getUlist();

				setAvatar(vh.avatarRl, getIcons(ulist));

				setText(vh.groupNameTv, ktvGroup.getGroupName());
				// The member count is the number of users in the group, with the "人" suffix.
				setText(vh.peopleNumTv, ulist.size() + "人");
				setText(vh.groupInfoTv, ktvGroup.getGroupInfo());

				vh.groupLl.setTag(ktvGroup);
				vh.groupLl.setOnClickListener(getOnclickListener());
			}

			return convertView;
		}

		/**
		 * Any failure, such as an unparsable lat/lng string or a null fix, is swallowed, and null
		 * is returned so the caller hides the label.
		 */
		private String getDistance(KtvSimple ktvSimple) {
			String distance = null;
			try {
				LatLng ktvLatLng = new LatLng(Double.parseDouble(ktvSimple.getLat()), Double.parseDouble(ktvSimple.getLng()));
				LatLng myLatLng = new LatLng(dbLocation.getLatitude(), dbLocation.getLongitude());
				distance = DistanceUtils.getDistance(ktvLatLng, myLatLng);
			} catch (Exception e) {
			}
			return distance;
		}

		/**
		 * Holds a group row's child views and is stored in the row's tag so a recycled row skips
		 * the lookups.
		 */
		private class ViewHandler {
			public LinearLayout groupLl;
			public LinearLayout ktvLl;

			public RoundedImageView avatarRiv;
			public RelativeLayout avatarRl;
			public TextView ktvNameTv;
			public View dividerView;
			public TextView groupNameTv;
			public TextView peopleNumTv;
			public TextView groupInfoTv;
			public TextView locTv;
		}

		/**
		 * Collects face URLs in user order; null users are skipped, but null or blank URLs are
		 * kept.
		 */
		private List<String> getIcons(List<User> users) {
			List<String> icons = new ArrayList<String>();
			if (CollectionUtils.isNotBlank(users)) {
				for (int i = 0; i < users.size(); i++) {
					User u = users.get(i);
					if (u != null) {
						icons.add(u.getFaceUrl());
					}
				}
			}
			return icons;
		}

		private void setAvatar(RelativeLayout rl, List<String> imgs) {
			AvatarUtils.setAvatar(getActivity(), rl, imgs);
		}

		@SuppressWarnings("unused")
		private void setAvatar1(RoundedImageView iv, List<String> imgs) {
			if (!CollectionUtils.isEmpty(imgs)) {
				if (imgs.size() == 1) {
					String url = imgs.get(0);
					iv.setCornerRadius(R.dimen.d26);
					BackgroudUtils.setImageView(iv, url, R.drawable.default_avatar);
				} else {
					iv.setCornerRadius(0);
					final String path = Cache.getKparLogoUrl(imgs);
					File file = new File(path);
					if (!file.exists()) {

						int max = 5;
						int canUseSize = CollectionUtils.size(imgs);
						canUseSize = canUseSize > max ? max : canUseSize;

						ArrayList<String> imgsTemp = new ArrayList<String>();
						// Keeps the first non-blank URLs until canUseSize are taken. For example,
						// 7 URLs with one blank yield the first 5 non-blank; if fewer are usable,
						// all non-blank ones are used.
						for (int j = 0; j < CollectionUtils.size(imgs); j++) {
							String fileUrl = imgs.get(j);
							if (TextUtils.isNotBlank(fileUrl)) {
								imgsTemp.add(fileUrl);
							}
							if (imgsTemp.size() == canUseSize) {
								break;
							}
						}

						new MultiBitmapUtils(getActivity()).display(iv, imgsTemp, null, new ImageCallBack() {

							@Override
							public void setImage(ImageView imageView, Bitmap bitmap) {
								if (imageView != null && bitmap != null) {
									imageView.setImageBitmap(bitmap);

									// Saves the composite so the next bind finds the file and
									// skips merging.
									saveBitmapFile(path, bitmap);
								}
							}
						});

					} else {
						BackgroudUtils.setImageView(iv, path, R.drawable.default_avatar);
					}
				}
			} else {
				BackgroudUtils.setImageView(iv, "", R.drawable.default_avatar);
			}
		}

		@Override
		public Context getContext() {
			return getActivity();
		}

		private ParYouAdapter vpAdapter;
	}

	public Bitmap getBt(int i) {
		Resources res = getResources();
		return BitmapFactory.decodeResource(res, i);
	}

	/**
	 * Creates the cache directory first so the FileOutputStream can open the file. A write error
	 * deletes the partial file so it is not later mistaken for a finished composite.
	 */
	public void saveBitmapFile(String path, Bitmap bitmap) {
		File file = new File(CacheDir.getKparLogoCacheDir());
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(path);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private List<Baodeng> baodengs;

	@Override
	public void onClick(View v) {
		// groupLl and parLl expect a KtvGroup in the tag, ktvNameLl expects a shop id String, and
		// avatarIv expects a user id String.
		switch (v.getId()) {
		case R.id.groupLl:
			toParDetail(v);
			break;
		case R.id.ktvNameLl:
			clickKtvName(v);
			break;
		case R.id.parLl:
			toParDetail(v);
			break;
		case R.id.avatarIv:
			clickUser(v);
			break;
		}
	}

	private void clickUser(View v) {
		User me = Cache.getMe();
		KIntent intents = getIntents();
		// Without a cached user, tapping an avatar opens login instead of the profile.
		if (me == null) {
			intents.loginAct();
		} else {
			String uid = (String) v.getTag();
			View loadingView = ((MainActivity) getActivity()).getLoadingView();
			intents.userDetailAct(uid, loadingView);
		}
	}

	private void clickKtvName(View v) {
		String ktvId = (String) v.getTag();
		View loadingView = ((MainActivity) getActivity()).getLoadingView();
		getIntents().kparDetailAct(ktvId, loadingView);
	}

	/**
	 * Pages baodengs in groups of four, one slot per child of the row_par_you layout; the count of
	 * pages comes from CollectionUtils.size(baodengs, 4).
	 */
	private class ParYouAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return CollectionUtils.size(baodengs, 4);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_par_you, null);

			for (int i = 0; i < linearLayout.getChildCount(); i++) {
				// Page position and child slot map to an entry index; for example, page 1 slot 2
				// shows baodengs entry 6, and slots past the end are hidden.
				int pos = position * 4 + i;

				// Relies on the layout: each child is a RelativeLayout whose first child is the
				// item LinearLayout, whose first child is the avatar; the KTV name TextView is the
				// second child of ktvNameLl.
				LinearLayout llItem = (LinearLayout) ((RelativeLayout) linearLayout.getChildAt(i)).getChildAt(0);
				if (pos > baodengs.size() - 1) {
					viewHidden(llItem);
				} else {
					viewShow(llItem);

					Baodeng baodeng = baodengs.get(pos);

					RoundedImageView riv = (RoundedImageView) llItem.getChildAt(0);
					BackgroudUtils.setImageView(riv, baodeng.getFaceUrl(), R.drawable.default_avatar);

					LinearLayout ktvNameLl = (LinearLayout) llItem.findViewById(R.id.ktvNameLl);
					TextView ktvTv = (TextView) ktvNameLl.getChildAt(1);

					String ktvName = baodeng.getKtvName();
					setText(ktvTv, ktvName);

					ktvNameLl.setTag(baodeng.getShopId());
					ktvNameLl.setOnClickListener(getOnclickListener());

					riv.setTag(baodeng.getId());
					riv.setOnClickListener(getOnclickListener());
				}
			}

			// The position tag lets destroyItem find this page again through findViewWithTag.
			linearLayout.setTag(position);
			container.addView(linearLayout);
			return linearLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container.findViewWithTag(position));
		}
	}

	/**
	 * Every clickable row and page view shares the fragment as its listener, so all clicks go
	 * through onClick.
	 */
	public View.OnClickListener getOnclickListener() {
		return this;
	}

	/**
	 * The tag must be a KtvGroup, as set on groupLl in getView.
	 */
	private void toParDetail(View v) {
		KtvGroup tag = (KtvGroup) v.getTag();

		View loadingView = ((MainActivity) getActivity()).getLoadingView();
		getIntents().partyDetailAct(tag.getId(), loadingView);
	}

	@OnClick(R.id.cityBt)
	private void clickCity(View v) {
		getIntents().cityAct();
	}
}
