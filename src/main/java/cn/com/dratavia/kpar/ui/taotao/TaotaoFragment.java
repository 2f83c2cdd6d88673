/*
 * Main-page tab that shows posts as a two-column grid inside a tabbed pager. TagsView asks for
 * each page's view. Page 0 shows a follow prompt when nobody is logged in or the user follows no
 * one; every other case builds a pull-to-refresh list whose state lives in a PageInfo kept per tab
 * position. A refresh resets the page to 1 and calls getList, whose callback fills PageInfo.list
 * and notifies the adapter. The adapter then replaces or appends to its own list, and drawing the
 * footer row asks getList for the next page.
 */
package cn.com.dratavia.kpar.ui.taotao;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.PartyAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Taotao;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.temp.TagsView;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.fragment.MainFragment;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.dratavia.kpar.utils.TaotaoPicUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 主页-桃桃
 * 
 */
public class TaotaoFragment extends MainFragment implements View.OnClickListener {

	/**
	 * Created lazily in getPageInfo and keyed by pager position, so one tab's page number, list
	 * and adapter survive while its view is rebuilt.
	 */
	private SparseArray<PageInfo> pageInfos;

	@ViewInject(R.id.tagsViewPager)
	private ViewPager vp;

	/**
	 * Assigned the pager built in onCreateView; its getPagerView callback reads this field back
	 * when creating the follow view.
	 */
	private TagsView tagsView;// tagsView上的引用

	/**
	 * Width and height of one square cell, set by initData before any row is laid out.
	 */
	private int perItemWidth;
	/**
	 * Gap between the two columns and below each row, recomputed in initData to absorb rounding.
	 */
	private int itemDividerWidth;// item之间的间隔
	
	
	/**
	 * getList reads entries 0 to 9 by loop index, so this array must hold at least ten entries.
	 */
	private String[] pics = new String[] { "http://v1.qzone.cc/avatar/201407/25/20/52/53d253192be47412.jpg%21200x200.jpg",
			"http://www.itouxiang.net/uploads/allimg/140424/1_140424003531_1.jpg",
			"http://v1.qzone.cc/avatar/201308/30/22/56/5220b2828a477072.jpg%21200x200.jpg",
			"http://v1.qzone.cc/avatar/201512/29/17/48/568256d0b3e0e469.jpg!200x200.jpg",
			"http://v1.qzone.cc/avatar/201512/29/17/50/5682575b0af78804.jpg!200x200.jpg", 
			"http://v1.qzone.cc/avatar/201512/29/01/05/56816bc9ba511512.jpeg!200x200.jpg", 
			"http://v1.qzone.cc/avatar/201512/29/01/05/56816bf18cb61234.jpeg!200x200.jpg",
			"http://v1.qzone.cc/avatar/201512/29/22/47/56829cf49617f458.jpg!200x200.jpg",
			"http://v1.qzone.cc/avatar/201512/30/11/38/568351c23efec339.jpg!200x200.jpg",
			"http://pic.baike.soso.com/p/20140404/20140404162443-1075855132.jpg" };

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View view = inflate(R.layout.taotao_fragment, inflater, container);

		// Runs before the pager is built because the adapters size their cells from perItemWidth
		// and itemDividerWidth.
		initData();

		tagsView = new TagsView(view, "#ffffff", "#b2b2b2") {
			@Override
			protected View getPagerView(int position) {

				switch (position) {
				case 0:// 已关注
					User me = Cache.getMe();
					// When this branch does not return, case 0 falls through to the list, so a
					// logged-in user who follows someone gets the same list page as the other
					// tabs.
					if (me == null || me.getFollowNum() == 0) {// 既没登录也没有关注任何人
						// 已关注
						TaotaoFollowView taotaoFollowView = new TaotaoFollowView(TaotaoFragment.this.tagsView) {

							@Override
							public Context getContext() {
								return TaotaoFragment.this.getActivity();
							}
						};

						return taotaoFollowView.getView();
					}
				}

				View refreshListView = TaotaoFragment.this.inflate(R.layout.refresh_listview, inflater, container);

				// Reuses the tab's existing PageInfo, so a rebuilt list view is attached to the
				// same paging state.
				final PageInfo pageInfo = getPageInfo(position);

				RefreshListView rlv = (RefreshListView) refreshListView.findViewById(R.id.lv);
				pageInfo.lv = rlv;
				// Further pages are requested by the adapter's footer row instead of the list's
				// own load-more.
				rlv.setPullLoadEnable(false);

				TaotaoAdapter adapter = new TaotaoAdapter(pageInfo);
				pageInfo.adapter = adapter;

				rlv.setAdapter(adapter);
				rlv.setRefreshListViewListener(new RefreshListView.RefreshListViewListener() {
					@Override
					public void onRefresh() {
						// Resetting to 1 also makes the adapter drop its old items in
						// notifyDataSetChanged instead of appending to them.
						pageInfo.page = 1;
						getList(pageInfo);
					}

					@Override
					public void onLoadMore() {

					}
				});
				rlv.init();

				return refreshListView;
			}
		};
		return view;
	}

	private void initData() {
		int screenWidth = MobileUtils.getScreenWidth();

		itemDividerWidth = getIntDimension(R.dimen.d11);

		perItemWidth = (screenWidth - itemDividerWidth) / 2;

		// Example: a 1080 pixel screen with a 25 pixel dimension gives cells of (1080 - 25) / 2 =
		// 527 and a gap of 1080 - 1054 = 26, so two cells plus the gap fill the width exactly.
		itemDividerWidth = screenWidth - perItemWidth * 2;
	}

	private void getList(final PageInfo pageInfo) {
		// Sends the page number as a string; the callback does not read code, desc or list and
		// builds ten items locally instead.
		new PartyAPI().partyList("北京", 1, pageInfo.page + "", 0, "", "", new ModelListCallBack<Taotao>() {
			@Override
			public void callBack(int code, String desc, List<Taotao> list) {
				List<Taotao> items = new ArrayList<Taotao>();

				Taotao tt;
				Random r = new Random();

				for (int i = 0; i < 10; i++) {
					// The type is 0 to 7, and the switch picks the range of the single count
					// stored for it; for example, type 4 gives 0 to 3 and type 7 gives 0 to 8.
					int nextInt = r.nextInt(8);
					
					tt = new Taotao();
					tt.setType(nextInt);

					ArrayList<Integer> numBoxNums = new ArrayList<Integer>();

					switch (nextInt) {
					case 0:
					case 1:
						numBoxNums.add(r.nextInt(2));
						break;
					case 2:
					case 3:
						numBoxNums.add(r.nextInt(3));
						break;
					case 4:
						numBoxNums.add(r.nextInt(4));
						break;
					case 5:
					case 6:
						numBoxNums.add(r.nextInt(6));
						break;
					case 7:
						numBoxNums.add(r.nextInt(9));
						break;
					}

					tt.setNumBoxNums(numBoxNums);
					tt.setPic(pics[i]);
					tt.setUser(Cache.getMe());

					items.add(tt);
				}

				// Clearing loading lets the next footer draw request another page, and stopRefresh
				// ends the pull animation.
				pageInfo.loading = false;
				pageInfo.list = items;
				pageInfo.lv.stopRefresh();
				if (pageInfo.adapter != null) {
					pageInfo.adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Creates the entry on the first request, so later calls for the same position return the same
	 * object.
	 */
	private PageInfo getPageInfo(int position) {
		if (pageInfos == null) {
			pageInfos = new SparseArray<PageInfo>();
		}

		PageInfo pageInfo = pageInfos.get(position);

		if (pageInfo == null) {
			pageInfo = new PageInfo();
			pageInfo.position = position;
			pageInfos.append(position, pageInfo);
		}

		return pageInfo;
	}

	/**
	 * Per-tab paging state shared by the refresh listener, getList's callback and the adapter;
	 * page starts at 1, and loading stops overlapping next-page requests.
	 */
	private class PageInfo {
		public TaotaoAdapter adapter;
		public int position;
		protected List<Taotao> list;
		protected RefreshListView lv;
		public int page = 1;
		public boolean loading;
	}

	private class TaotaoAdapter extends BaseAdapter {
		/**
		 * True when the last fetched batch was not empty; it adds a footer row that keeps paging,
		 * so an empty batch stops further requests.
		 */
		private boolean hasMore;
		/**
		 * Items gathered across pages, separate from pageInfo.list, which holds only the latest
		 * batch.
		 */
		private List<Taotao> list;
		private int column = 2;

		private PageInfo pageInfo;

		public TaotaoAdapter(PageInfo pageInfo) {
			this.pageInfo = pageInfo;
		}

		@Override
		public void notifyDataSetChanged() {
			hasMore = CollectionUtils.isNotBlank(pageInfo.list);

			// Page 1, from a refresh or the first load, starts a fresh list and later pages are
			// appended; after pages 1 and 2 of ten items each, the list holds twenty.
			if (list == null || "1".equals(pageInfo.page + "")) {
				list = new ArrayList<Taotao>();
			}

			if (hasMore) {
				list.addAll(pageInfo.list);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Counts rows of column cells, plus one footer row while hasMore is set.
			int size = CollectionUtils.size(list, column);
			return size + (hasMore ? 1 : 0);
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
			return TaotaoFragment.this.getActivity();
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the first draw of the footer sends a request because of the loading flag; page
			// is raised before the call so getList asks for the next page.
			if (isLastItem(position) && hasMore) {
				convertView = inflate(R.layout.row_more);
				if (!pageInfo.loading) {
					pageInfo.loading = true;
					pageInfo.page++;
					getList(pageInfo);
				}
			} else {
				ArrayList<ViewHandler> vhs;
				// A recycled view without the holder list in its tag is rebuilt rather than cast.
				if (convertView == null || convertView.getTag() == null) {
					LinearLayout ll = new LinearLayout(getContext());
					ll.setBackgroundColor(Color.parseColor("#333436"));

					vhs = new ArrayList<ViewHandler>();// 每一列一个holder

					View columnView;
					ViewHandler vh;
					for (int i = 0; i < column; i++) {
						vh = new ViewHandler();

						columnView = inflate(R.layout.row_tatao);
						ll.addView(columnView, perItemWidth, perItemWidth);

						// The left value is 0 for the first column and the gap for the second, and
						// both get the gap as the bottom value.
						ViewUtils.setWHLeftBottom(columnView, perItemWidth, perItemWidth, i == 0 ? 0
								: itemDividerWidth, itemDividerWidth);

						vh.columnView = columnView;
						vh.avatarRiv = (RoundedImageView) columnView.findViewById(R.id.avatarRiv);
						vh.nameTv = findTextViewById(columnView, R.id.nameTv);
						vh.tagIv = findImageViewById(columnView, R.id.tagIv);
						vh.picIv = findImageViewById(columnView, R.id.picIv);
						vh.blurRl = findRelativeLayoutById(columnView, R.id.blurRl);

						vhs.add(vh);
					}

					ll.setTag(vhs);
					convertView = ll;
				} else {
					vhs = (ArrayList<ViewHandler>) convertView.getTag();
				}
				for (int i = 0; i < column; i++) {
					// Row r shows items 2r and 2r+1; with five items, row 2 shows item 4 and hides
					// its second cell.
					int index = position * 2 + i;
					ViewHandler vh = vhs.get(i);

					if (index >= CollectionUtils.size(list)) {
						viewHidden(vh.columnView);
					} else {
						viewShow(vh.columnView);

						Taotao taotao = list.get(index);

						setViewVisible(vh.tagIv, false);

						User user = taotao.getUser();
						BackgroudUtils.setImageView(vh.avatarRiv, user == null ? "" : user.getFaceUrl(), 
								R.drawable.default_avatar);

						EmojiUtils.setEmojiText(vh.nameTv, "我是name君");

						TaotaoPicUtils.setImageView(getContext(), vh.blurRl, vh.picIv, taotao, perItemWidth);
					}

					// Every cell shares one id and uses the fragment as its listener, so onClick
					// opens the detail screen without knowing which item was tapped.
					vh.columnView.setId(R.id.columnRl);
					vh.columnView.setOnClickListener(getOnClickListener());
				}
			}

			return convertView;
		}

		/**
		 * Views of one column cell; each row's tag holds one of these per column.
		 */
		private class ViewHandler {
			public View columnView;
			public RoundedImageView avatarRiv;
			public TextView nameTv;
			public ImageView tagIv;
			public RelativeLayout blurRl;
			public ImageView picIv;
		}
	}

	/**
	 * Returns the fragment itself, which handles the cell clicks in onClick.
	 */
	public View.OnClickListener getOnClickListener() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.columnRl:
			new KIntent(getActivity()).taotaoDetailAct();
			break;
		}
	}

	@OnClick(R.id.createIv)
	private void clickCreateTaotao(View view) {
		new KIntent(getActivity()).recordTaotaoAct();
	}

}
