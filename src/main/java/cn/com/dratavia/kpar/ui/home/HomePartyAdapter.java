/*
 * Adapts a page's party list to rows: one row per party plus a trailing row showing either a
 * "more" loader or a no-data notice, or a single full-height empty row when nothing was loaded.
 * Data, paging and location are not held here; the abstract methods reach the owning page's list,
 * hasMore flag, page counter and location, and getParty starts a request. The loadingMore flag
 * keeps the trailing row from starting a second request until the data changes. Party rows bind
 * name, room, price, subject, picture, time and distance, and carry the Party as the tag of their
 * clickable container.
 */
package cn.com.dratavia.kpar.ui.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.model.Subject;
import cn.com.dratavia.kpar.model.SubjectImage;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.utils.DateUtils;
import cn.com.dratavia.kpar.utils.DistanceUtils;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.talvorio.kpar.R;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public abstract class HomePartyAdapter extends BaseAdapter {

	public abstract void getParty(String lastId);

	public abstract List<Party> getList();

	public abstract boolean hasMore();

	public abstract int getPages();

	private View.OnClickListener onClickListener;

	private int pagerHeight;

	private boolean loadingMore;

	public HomePartyAdapter(int pagerHeight, View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		this.pagerHeight = pagerHeight;
	}

	@Override
	public int getCount() {
		// Example: no parties with hasMore true, as before the first load, gives 0 rows; no
		// parties with hasMore false gives 1 empty-state row; 3 parties give 4 rows, the fourth
		// being the trailing row.
		int size = CollectionUtils.size(getList());
		if (size == 0) {
			return hasMore() ? 0 : 1;
		}
		return size + 1;
	}

	@Override
	public void notifyDataSetChanged() {
		// Any data change re-arms the trailing row so it can request the following page.
		loadingMore = false;
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// The single row of an empty, finished list; its height is set to the pager height so the
		// empty notice fills the page.
		if (position == 0 && isLastItem(position)) {
			view = inflate(R.layout.row_no_item);
			RelativeLayout noneRl = findRelativeLayoutById(view, R.id.noneRl);
			ViewUtils.setHeight(noneRl, pagerHeight);
		} else if (isLastItem(position)) {
			// Drawing this row requests the next page once until the data changes, and each
			// request advances the page counter.
			// The empty-list check leaves the first load to the refresh path.
			if (hasMore()) {
				view = inflate(R.layout.row_more);
				List<Party> list = getList();
				// Reaching the "more" row loads the next page
				if (CollectionUtils.isNotBlank(list) && !loadingMore) {
					loadingMore = true;
					getParty(getPages() + "");
				}
			} else {
				view = inflate(R.layout.row_no_data);
			}
		} else {

			ViewHandler vh;
			// A recycled view is reused only if it is a party row; trailing and empty rows lack
			// picIv and carry no ViewHandler, so they are replaced by a fresh row_home.
			if (view != null && view.findViewById(R.id.picIv) != null) {
				vh = (ViewHandler) view.getTag();
			} else {
				view = inflate(R.layout.row_home);

				vh = new ViewHandler();
				vh.infoRl = findRelativeLayoutById(view, R.id.infoRl);
				vh.picIv = findImageViewById(view, R.id.picIv);
				vh.distanceTv = findTextViewById(view, R.id.distanceTv);
				vh.subjectTv = findTextViewById(view, R.id.subjectTv);
				vh.infoLl = findLinearLayoutById(view, R.id.infoLl);
				vh.timeTv = findTextViewById(view, R.id.timeTv);
				vh.ktvNameTv = findTextViewById(view, R.id.ktvNameTv);
				vh.roomTv = findTextViewById(view, R.id.roomTv);
				vh.priceTv = findTextViewById(view, R.id.priceTv);
				vh.nameTv = findTextViewById(view, R.id.nameTv);
				view.setTag(vh);
			}

			List<Party> list = getList();
			Party room = list.get(position);

			EmojiUtils.setEmojiText(vh.nameTv, room.getGroupName());
			setText(vh.ktvNameTv, room.getKtvName());
			setText(vh.roomTv, room.getRoomCode());
			// A fee of 0 shows "Free"; otherwise a fee of 50, for example, shows "AA ￥50".
			setText(vh.priceTv, room.getFeeValue() == 0 ? "Free" : "AA ￥"
					+ room.getFeeValue());
			String subjectName = getSubjectName(room);
			// An unknown subject yields an empty name, which hides the label.
			if (TextUtils.isEmpty(subjectName)) {
				viewHidden(vh.subjectTv);
			} else {
				viewShow(vh.subjectTv);
				setText(vh.subjectTv, getSubjectName(room));
			}

			BackgroudUtils.setImageView(vh.picIv, room.getImgUrl(),
					R.drawable.default_home_pic);
			setText(vh.timeTv, getTimeStr(room));

			// The click listener is the fragment, which reads this Party back from the tag to open
			// its details.
			vh.infoRl.setTag(room);
			vh.infoRl.setOnClickListener(onClickListener);

			String distance = getDistance(room);
			if (TextUtils.isEmpty(distance)) {
				viewHidden(vh.distanceTv);
			} else {
				viewShow(vh.distanceTv);
				setText(vh.distanceTv, distance);
			}

		}

		return view;
	}

	private String getDistance(Party party) {
		// Any failure, such as no location yet, yields null, which hides the distance label.
		String distance = null;
		try {
			BDLocation loc = getLoc();
			LatLng latLng1 = new LatLng(loc.getLatitude(), loc.getLongitude());
			LatLng latLng2 = new LatLng(party.getLat(), party.getLng());
			distance = DistanceUtils.getDistance(latLng1, latLng2);
		} catch (Exception e) {
		}
		return distance;
	}

	public abstract BDLocation getLoc();

	/**
	 * Holds a party row's child views and is stored as the row's tag, so reused rows skip the
	 * lookups.
	 */
	public class ViewHandler {
		public RelativeLayout infoRl;
		public ImageView picIv;
		public TextView distanceTv;
		public TextView subjectTv;
		public LinearLayout infoLl;
		public TextView timeTv;
		public TextView ktvNameTv;
		public TextView roomTv;
		public TextView priceTv;
		public TextView nameTv;
	}

	private String getTimeStr(Party obj) {
		// Times are in milliseconds. Example: a party from 3月5日 20:00 to 23:30 shows "3月5日
		// 20:00-23:30"; a party lasting exactly 86,400,000 ms still shows only the end time.
		long beginTime = obj.getStartTime();
		long endTime = obj.getEndTime();

		String time = DateUtils.getFormatTime("M月d日 HH:mm", beginTime);
		long c = endTime - beginTime;
		// Parties longer than a day show the end date as well
		if (c > 24 * 3600 * 1000) {
			time = time + "-" + DateUtils.getFormatTime("M月d日 HH:mm", endTime);
		} else {
			time = time + "-" + DateUtils.getFormatTime("HH:mm", endTime);
		}
		return time;
	}

	private String getSubjectName(Party obj) {
		Subject subject = KApplication.getInstance().getSubject(
				obj.getGroupSubject());
		if (subject != null) {
			return subject.getName();
		} else {
			return "";
		}
	}

	/**
	 * Returns the big URL of the subject's first image, or "" when the subject is unknown or has
	 * no images.
	 */
	private String getSubjectPic(Party obj) {
		Subject subject = KApplication.getInstance().getSubject(
				obj.getGroupSubject());
		if (subject != null) {
			List<SubjectImage> imgs = subject.getImgList();
			if (CollectionUtils.isNotBlank(imgs)) {
				return imgs.get(0).getBigUrl();
			}
		}
		return "";
	}
}
