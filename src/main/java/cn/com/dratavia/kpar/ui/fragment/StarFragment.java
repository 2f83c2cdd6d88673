/*
 * Shows singer categories in a grid of two cells per row, preceded by a header row of hot singers
 * once any have loaded. onCreateView starts two BoxAPI requests, one for the categories and one
 * for the hot singers, and each callback stores its list and redraws the adapter. The header shows
 * half of the hot singers at a time, and its arrow buttons switch halves through isLastPage. Every
 * clickable view uses the fragment as its listener: onClick routes by view id, and a cell's tag
 * decides whether a category list or a singer's song list is opened.
 */
package cn.com.dratavia.kpar.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.model.Singer;
import cn.com.dratavia.kpar.model.SingerList;
import cn.com.dratavia.kpar.model.StarType;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.base.BaseFragment;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class StarFragment extends BaseFragment implements View.OnClickListener {

	@ViewInject(R.id.lv)
	private RefreshListView lv;
	private StarAdapter adapter;
	/**
	 * Categories from singerTypeList, two to each grid row, stored as returned even when null.
	 */
	private List<StarType> starTypes;
	/**
	 * Size of the hot singer request; the header shows at most this many singers, as two pages of
	 * PAGE_COUNT / 2.
	 */
	private static final int PAGE_COUNT = 8;
	@ViewInject(R.id.leftArrowIb)
	private ImageButton leftArrowIb;
	@ViewInject(R.id.rightArrowIb)
	private ImageButton rightArrowIb;
	/**
	 * Hot singers from the last non-null reply; the header row exists only while this list is
	 * non-empty.
	 */
	private List<Singer> hotSingers;
	/**
	 * When false the header shows hot singers 0 to 3, and when true it shows singers 4 to 7.
	 */
	private boolean isLastPage;
	/**
	 * Bottom margin in pixels for the last grid row, truncated from the dimension value.
	 */
	private int d33;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(R.layout.star_fragment, inflater, container);
		d33 = (int) getResources().getDimension(R.dimen.d33);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		adapter = new StarAdapter();
		lv.setAdapter(adapter);

		// Lists already held by this instance are not requested again when the view is rebuilt.
		if (CollectionUtils.isEmpty(starTypes)) {
			new BoxAPI().singerTypeList(new ModelListCallBack<StarType>() {

				@Override
				public void callBack(int code, String desc, List<StarType> list) {
					starTypes = list;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
		if (CollectionUtils.isEmpty(hotSingers)) {
			new BoxAPI().singerListByType(1, "0", PAGE_COUNT, 0, new ModelCallBack<SingerList>() {

				@Override
				public void callBack(int code, String desc, SingerList t) {
					if (t != null) {
						hotSingers = t.getList();
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
		return view;
	}

	private class StarAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra row is counted for the hot singer header, but only while that list is
			// non-empty.
			int size = CollectionUtils.size(starTypes, 2) + (CollectionUtils.isNotBlank(hotSingers) ? 1 : 0);
			return size;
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
			return getActivity();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean hasHot = CollectionUtils.isNotBlank(hotSingers);
			// The header is inflated anew on each draw and has no tag, so when it comes back as
			// convertView the category branch inflates a fresh row instead of reusing it.
			if (position == 0 && hasHot) {
				convertView = inflate(R.layout.row_stars);
				View leftIb = convertView.findViewById(R.id.leftArrowIb);
				View rightIb = convertView.findViewById(R.id.rightArrowIb);
				leftIb.setOnClickListener(getOnClickListener());
				rightIb.setOnClickListener(getOnClickListener());
				LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);

				for (int i = 0; i < PAGE_COUNT / 2; i++) {
					// Example: with isLastPage true, cell i shows hot singer i + 4, so with six
					// singers cells 2 and 3 map to 6 and 7 and are hidden.
					int index = i + (isLastPage ? (PAGE_COUNT / 2) : 0);
					View childAt = ll.getChildAt(i);
					ImageView iconIv = (ImageView) childAt.findViewById(R.id.itemIconIv);
					TextView nameTv = (TextView) childAt.findViewById(R.id.itemNameTv);
					if (index >= hotSingers.size()) {
						viewHidden(iconIv);
						viewHidden(nameTv);
					} else {
						viewShow(iconIv);
						viewShow(nameTv);
						Singer singer = hotSingers.get(index);
						setText(nameTv, singer.getSingerName());
						BackgroudUtils.setImageView(iconIv, selectMusicPic(singer.getSingerImg()),
								R.drawable.default_avatar);
						// The Singer tag lets clickItem tell this cell apart from a category cell.
						childAt.setTag(singer);
						childAt.setOnClickListener(getOnClickListener());
					}

				}

				return convertView;
			} else {
				ViewHandler vh = null;
				if (convertView != null && convertView.getTag() != null) {
					vh = (ViewHandler) convertView.getTag();
				} else {
					convertView = inflate(R.layout.row_stars_category);

					vh = new ViewHandler();
					LinearLayout totalLl = findLinearLayoutById(convertView, R.id.totalLl);

					View view1 = totalLl.getChildAt(0);
					vh.vh1 = new ViewHandler();
					setViewHandler(vh.vh1, view1);

					View view2 = totalLl.getChildAt(1);
					vh.vh2 = new ViewHandler();
					setViewHandler(vh.vh2, view2);

					vh.totalLl = findLinearLayoutById(convertView, R.id.totalLl);

					convertView.setTag(vh);
				}

				// Grid rows are counted after the header, and row r shows types 2r and 2r+1; for
				// example, with the header present, position 3 is row 2 and shows types 4 and 5.
				int index1 = (position - (hasHot ? 1 : 0)) * 2;
				setStarType(vh.vh1, index1);
				int index2 = (position - (hasHot ? 1 : 0)) * 2 + 1;
				setStarType(vh.vh2, index2);
				// Only the last row gets the d33 bottom margin, and other rows are reset to 0
				// because rows are recycled.
				if (isLastItem(position)) {
					ViewUtils.setBottomMargin(vh.totalLl, d33);
				} else {
					ViewUtils.setBottomMargin(vh.totalLl, 0);
				}

				return convertView;
			}

		}

		public void setStarType(ViewHandler vh, final int index) {
			// An index past the end hides the cell, as with the right cell of the last row when
			// the type count is odd.
			if (index >= CollectionUtils.size(starTypes)) {
				viewHidden(vh.itemLl);
			} else {
				viewShow(vh.itemLl);
				StarType starType = starTypes.get(index);
				setText(vh.itemNameTv, starType.getName());
				BackgroudUtils.setImageView(vh.itemIconIv, selectMusicPic(starType.getIconImg()),
						R.drawable.default_avatar);
				// The StarType tag is what clickItem reads to open this category.
				vh.itemLl.setTag(starType);
				vh.itemLl.setOnClickListener(getOnClickListener());
			}
		}

		/**
		 * One holder per grid row, with a child holder for each of its two cells; the cell fields
		 * are filled only on the child holders.
		 */
		private class ViewHandler {
			public ImageView itemIconIv;
			public LinearLayout itemLl;
			public LinearLayout totalLl;
			public RelativeLayout itemRl;
			public TextView itemNameTv;
			public ViewHandler vh1;
			public ViewHandler vh2;
		}

		private void setViewHandler(ViewHandler vh, View view) {
			vh.itemRl = findRelativeLayoutById(view, R.id.itemRl);
			vh.itemLl = findLinearLayoutById(view, R.id.itemLl);
			vh.itemIconIv = findImageViewById(view, R.id.itemIconIv);
			vh.itemNameTv = findTextViewById(view, R.id.itemNameTv);
		}

	}

	/**
	 * Every clickable view in the adapter shares this fragment as its listener, so onClick
	 * receives all of their clicks.
	 */
	public View.OnClickListener getOnClickListener() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftArrowIb:
			clickLeftArrow();
			break;
		case R.id.rightArrowIb:
			clickRightArrow();
			break;
		case R.id.itemLl:
			clickItem(v);
			break;
		default:
			break;
		}
	}

	private void clickRightArrow() {
		// The arrows only switch which half of the hot singers is shown and redraw; no new request
		// is made.
		isLastPage = true;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void clickLeftArrow() {
		isLastPage = false;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void clickItem(View v) {
		// Views without a StarType or Singer tag are ignored; starListAct takes the name and then
		// the id, while starMusicListAct takes the id and then the name.
		Object tag = v.getTag();
		KIntent intents = getIntents();
		if (tag instanceof StarType) {
			StarType starType = (StarType) tag;
			intents.starListAct(starType.getName(), starType.getId());
		} else if (tag instanceof Singer) {
			Singer singer = (Singer) tag;
			intents.starMusicListAct(singer.getSingerId(), singer.getSingerName());
		}
	}

	/**
	 * Passes the image value through KApplication before it reaches the image loader.
	 */
	public String selectMusicPic(String pic) {
		return KApplication.getInstance().selectMusicPic(pic);
	}

}
