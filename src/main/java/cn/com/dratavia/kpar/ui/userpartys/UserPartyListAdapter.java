/*
 * Turns a page's party list into ListView rows: one row per party plus a trailing footer row. The
 * footer either shows a loading row and requests the next page or shows an end-of-list row, and a
 * full-height placeholder is drawn when there is nothing at all. The list, page counter, more flag
 * and location come from abstract methods that the owning page implements, so the adapter holds no
 * party data of its own. Party rows show name, venue, room, price, subject, time range and
 * distance, and carry their Party in the clickable area's tag for the shared click listener.
 */
package cn.com.dratavia.kpar.ui.userpartys;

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

public abstract class UserPartyListAdapter extends BaseAdapter {

	public abstract List<Party> getList();

	public abstract int getPages();

	public abstract void getParty(String pages);

	public abstract boolean hasMore();

	public abstract BDLocation getLoc();

	private View.OnClickListener onClickListener;

	private int pagerHeight;

	// Party count at which the next page was last requested, so a redraw does not request it again.
	private int requestedSize = -1;

	public UserPartyListAdapter(int pagerHeight, View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		this.pagerHeight = pagerHeight;
	}

	@Override
	public int getCount() {
		int size = CollectionUtils.size(getList());
		// Example: 5 parties give 6 rows, the last being the footer; no parties and nothing more
		// to load give 1 placeholder row; no parties while more may come give 0 rows.
		return size == 0 ? hasMore() ? 0 : 1 : size + 1;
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
		// Position 0 is the last row only when the list is empty, so the placeholder is stretched
		// to the pager height to fill the page.
		if (position == 0 && isLastItem(position)) {
			convertView = inflate(R.layout.row_no_item);
			RelativeLayout noneRl = findRelativeLayoutById(convertView, R.id.noneRl);
			ViewUtils.setHeight(noneRl, pagerHeight);
		} else if (isLastItem(position)) {
			if (hasMore()) {
				convertView = inflate(R.layout.row_more);
				List<Party> partys = getList();
				// Example: with 20 parties the footer sets requestedSize to 20 and asks for the
				// next page; redraws while the list is still 20 long skip the request, and once it
				// grows to 40 the next footer draw asks again.
				if (CollectionUtils.isNotBlank(partys) && partys.size() != requestedSize) {
					requestedSize = partys.size();
					// getPages advances the owner's page counter on each call, so it is called
					// only when a request is really made.
					String pages = getPages() + "";
					getParty(pages);
				}
			} else {
				convertView = inflate(R.layout.row_no_data);
			}
		} else {
			ViewHandler vh;

			// A recycled footer or placeholder row has no picIv, so it is replaced by a fresh
			// party row instead of being cast to a ViewHandler.
			if (convertView == null || convertView.findViewById(R.id.picIv) == null) {
				convertView = inflate(R.layout.row_home);
				vh = new ViewHandler();

				vh.infoRl = findRelativeLayoutById(convertView, R.id.infoRl);
				vh.picIv = findImageViewById(convertView, R.id.picIv);
				vh.distanceTv = findTextViewById(convertView, R.id.distanceTv);
				vh.subjectTv = findTextViewById(convertView, R.id.subjectTv);
				vh.infoLl = findLinearLayoutById(convertView, R.id.infoLl);
				vh.timeTv = findTextViewById(convertView, R.id.timeTv);
				vh.ktvNameTv = findTextViewById(convertView, R.id.ktvNameTv);
				vh.roomTv = findTextViewById(convertView, R.id.roomTv);
				vh.priceTv = findTextViewById(convertView, R.id.priceTv);
				vh.nameTv = findTextViewById(convertView, R.id.nameTv);

				convertView.setTag(vh);
			} else {
				vh = (ViewHandler) convertView.getTag();
			}

			List<Party> list = getList();
			final Party party = list.get(position);
			EmojiUtils.setEmojiText(vh.nameTv, party.getGroupName());

			setText(vh.ktvNameTv, party.getKtvName());
			setText(vh.roomTv, party.getRoomCode());
			// Example: a fee of 0 shows "Free"; a fee of 50 shows "AA", a currency sign and 50.
			String priceTv = party.getFeeValue() == 0 ? "Free" : "AA \uffe5" + party.getFeeValue();
			setText(vh.priceTv, priceTv);
			String subjectName = getSubjectName(party);
			if (TextUtils.isEmpty(subjectName)) {
				viewHidden(vh.subjectTv);
			} else {
				viewShow(vh.subjectTv);
				setText(vh.subjectTv, getSubjectName(party));
			}

			// 设置图片
			BackgroudUtils.setImageView(vh.picIv, party.getImgUrl(), R.drawable.default_home_pic);

			setText(vh.timeTv, getTimeStr(party));

			// The Party stored in this tag is what the activity's onClick reads to open the detail
			// screen.
			vh.infoRl.setTag(party);
			vh.infoRl.setOnClickListener(onClickListener);

			String distance = getDistance(party);
			if (TextUtils.isEmpty(distance)) {
				viewHidden(vh.distanceTv);
			} else {
				viewShow(vh.distanceTv);
				setText(vh.distanceTv, distance);
			}
		}

		return convertView;
	}

	private String getDistance(Party party) {
		String distance = null;
		// Any failure, such as getLoc returning null before a location is known, leaves distance
		// null, which hides the distance label.
		try {
			BDLocation loc = getLoc();
			LatLng start = new LatLng(loc.getLatitude(), loc.getLongitude());
			LatLng end = new LatLng(party.getLat(), party.getLng());
			distance = DistanceUtils.getDistance(start, end);
		} catch (Exception e) {
		}
		return distance;
	}

	private String getTimeStr(Party party) {
		long beginTime = party.getStartTime();
		long endTime = party.getEndTime();
		String time = DateUtils.getFormatTime("M月d日 HH:mm", beginTime);
		// Example: 20:00 to 23:30 on the same day prints the start with month and day and the end
		// as time only; a span over 24 hours (86,400,000 ms) also prints the end's month and day.
		if ((endTime - beginTime) > 24 * 60 * 60 * 1000) {
			time += "-" + DateUtils.getFormatTime("M月d日 HH:mm", endTime);
		} else {
			time += "-" + DateUtils.getFormatTime("HH:mm", endTime);
		}
		return time;
	}

	private String getSubjectName(Party party) {
		// An unknown subject yields an empty name, which hides the subject label.
		Subject temp = KApplication.getInstance().getSubject(party.getGroupSubject());
		return temp != null ? temp.getName() : "";
	}

	@SuppressWarnings("unused")
	private String getSubjectPic(Party party) {
		Subject temp = KApplication.getInstance().getSubject(party.getGroupSubject());
		if (temp != null) {
			List<SubjectImage> imgList = temp.getImgList();
			if (CollectionUtils.isNotBlank(imgList)) {
				return imgList.get(0).getBigUrl();
			}
		}
		return "";
	}

	/**
	 * Holds a party row's child views in the row's tag so reused rows skip the lookups.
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

}
