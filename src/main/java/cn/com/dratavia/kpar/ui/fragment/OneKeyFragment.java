/*
 * Shows the user's paged song history as a checkable list, and sends the checked songs either to
 * BoxAPI.selected to be queued or to MusicAPI.delRecord to be removed. onCreateView asks for the
 * first page. After that, each draw of the trailing "more" row asks for the next page, and
 * getMusicHistory's callback appends each page to history. The history list, the isCheckAll flag
 * and the hasMore, loading and index paging state are shared by the click handlers, the adapter
 * and the request callbacks, and all of them rely on onCreateView having built the views first.
 */
package cn.com.dratavia.kpar.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.MusicAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.model.Music;
import cn.com.dratavia.kpar.model.TopMusicList;
import cn.com.dratavia.kpar.ui.SelectMusicActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.base.BaseFragment;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class OneKeyFragment extends BaseFragment {

	@ViewInject(R.id.checkAllIv)
	private ImageView checkAllIv;
	@ViewInject(R.id.lv)
	private RefreshListView lv;
	@ViewInject(R.id.submitBt)
	private Button submitBt;
	@ViewInject(R.id.clearBt)
	private Button clearBt;
	/**
	 * Loaded history records in display order, null until the first non-empty page arrives; each
	 * record's check flag is that row's selection.
	 */
	private List<Music> history;
	private HistoryAdapter adapter;
	/**
	 * State of the check-all icon: it turns off as soon as any record is unchecked, and while it
	 * is on, newly loaded pages arrive already checked.
	 */
	private boolean isCheckAll;
	/**
	 * Last page response: its sum is sent with the next request and compared with the loaded
	 * count, and before the first reply it is null, so 0 is sent instead.
	 */
	private TopMusicList musicList;
	/**
	 * True only while the last page was non-empty and the server's sum exceeds the number of
	 * loaded records; it adds the trailing "more" row.
	 */
	private boolean hasMore;
	/**
	 * This is the page last requested. It goes up when the "more" row is drawn and no page is
	 * pending.
	 */
	private int index;
	/**
	 * Set when a next-page request starts and cleared in its callback, so redrawing the "more" row
	 * does not send the same request twice.
	 */
	private boolean loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(R.layout.onekey_fragment, inflater, container);
		updateCheckAllIv();
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		adapter = new HistoryAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The click position runs one ahead of the adapter position that getView uses
					// to index history, hence the minus one.
					Music music = history.get(position - 1);
					ViewHandler vh = (ViewHandler) view.getTag();
					boolean isCheck = !music.isCheck();
					music.setCheck(isCheck);
					setCheckView(vh.checkIv, isCheck);

					// Checking a row turns check-all on only if every loaded record is now
					// checked, while unchecking any row turns it off; for example, with three
					// records of which two are checked, checking the third sets isCheckAll to
					// true.
					if (isCheck) {
						boolean checkAll = true;
						for (int i = 0; i < history.size(); i++) {
							checkAll = history.get(i).isCheck();
							if (!checkAll) {
								break;
							}
						}
						isCheckAll = checkAll;
					} else {
						isCheckAll = false;
					}

					updateCheckAllIv();
				} catch (Exception e) {
					logThrowable(e);
				}
			}
		});

		// index is still 0 at this point, so the first request asks for page 0.
		getMusicHistory(index);

		return view;
	}

	private void getMusicHistory(final int page) {
		new MusicAPI().record(page, musicList == null ? 0 : musicList.getSum(), new ModelCallBack<TopMusicList>() {

			@Override
			public void callBack(int code, String desc, TopMusicList t) {
				// Cleared first, on any reply, so that a later "more" row can request again.
				loading = false;
				musicList = t;
				List<Music> mList = t == null ? null : t.getMusicList();
				hasMore = CollectionUtils.isNotBlank(mList);
				// An empty or missing page leaves history untouched; a first reply or page 1
				// starts a new list instead of appending to the old one.
				if (hasMore) {
					if (history == null || page == 1) {
						history = new ArrayList<Music>();
					}
					// While check-all is on, new records are checked before they are added, so the
					// header icon stays correct.
					if (isCheckAll) {
						for (Music music : mList) {
							music.setCheck(true);
						}
					}
					history.addAll(mList);
				}

				// Example: a sum of 25 with 20 records loaded keeps hasMore true and shows the
				// "more" row; once 25 are loaded it becomes false.
				hasMore = hasMore ? t.getSum() > CollectionUtils.size(history) : false;

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				lv.stopRefresh();
			}
		});
	}

	@OnClick(R.id.checkAllIv)
	private void clickCheckAll(View view) {
		// Toggling overwrites every loaded record's check flag with the new state, then redraws
		// all rows.
		isCheckAll = !isCheckAll;
		updateCheckAllIv();
		if (CollectionUtils.isNotBlank(history)) {
			for (int i = 0; i < history.size(); i++) {
				history.get(i).setCheck(isCheckAll);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	private void updateCheckAllIv() {
		setCheckView(checkAllIv, isCheckAll);
	}

	private void setCheckView(View view, boolean isCheck) {
		view.setBackgroundResource(isCheck ? R.drawable.icon_check_box_checked : R.drawable.icon_check_box_unchecked);
	}

	@OnClick(R.id.submitBt)
	private void clickSubmit(View view) {
		// Only loaded records are considered, so nothing happens when history is empty, and a
		// prompt is shown when none is checked.
		if (CollectionUtils.isNotBlank(history)) {
			ArrayList<String> submitMuscis = new ArrayList<String>();
			for (int i = 0; i < history.size(); i++) {
				Music music = history.get(i);
				if (music.isCheck()) {
					submitMuscis.add(music.getMusicId());
				}
			}

			if (CollectionUtils.isNotBlank(submitMuscis)) {

				new BoxAPI().selected(submitMuscis, new ModelCallBack<String>() {

					@Override
					public void callBack(int code, String desc, String t) {
						// A code of 0 counts as success; any other code shows the server's
						// description.
						if (code == 0) {
							toast("点歌成功");
						} else {
							toast(desc);
						}
					}
				});

			} else {
				toast("还没选择");
			}

		}
	}

	@OnClick(R.id.clearBt)
	private void clickClear(View view) {
		if (CollectionUtils.isNotBlank(history)) {
			final ArrayList<Integer> deleteMusics = new ArrayList<Integer>();
			final ArrayList<String> deleteIds = new ArrayList<String>();
			// Walking backwards stores the indices in descending order, so removals in the
			// callback never shift an index still waiting to be removed; for example, checked rows
			// 1 and 3 give [3, 1], and removing 3 first leaves row 1 in place.
			for (int i = history.size() - 1; i >= 0; i--) {
				Music music = history.get(i);
				if (music.isCheck()) {
					deleteMusics.add(i);
					deleteIds.add(music.getId());
				}
			}

			if (CollectionUtils.isNotBlank(deleteIds)) {
				// Records are sent by record id, not by music id, and the local list changes only
				// after the server answers with code 0.
				new MusicAPI().delRecord(deleteIds, new ModelCallBack<String>() {

					@Override
					public void callBack(int code, String desc, String t) {
						if (code == 0) {
							if (CollectionUtils.isNotBlank(deleteMusics)) {
								for (int i = 0; i < deleteMusics.size(); i++) {
									logI("========deleteIndex:" + deleteMusics.get(i));
									// Unboxing to int makes remove pick the by-position overload
									// rather than remove(Object).
									int index = deleteMusics.get(i);
									history.remove(index);
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							toast(desc);
						}
					}
				});
			}
		}
		// Check-all is cleared right after the request is sent, whether or not anything was
		// checked and whether or not the delete succeeds.
		isCheckAll = false;
		updateCheckAllIv();
	}

	/**
	 * Adapter over history plus one trailing "more" row while hasMore is true; it exposes no items
	 * or ids, and rows are bound directly from history.
	 */
	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = CollectionUtils.size(history);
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
			return getActivity();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Drawing the "more" row is what triggers the next page, with at most one request
			// pending because of loading; this row is inflated fresh each time and carries no tag.
			if (isLastItem(position) && hasMore) {
				convertView = inflate(R.layout.row_more);
				if (!loading) {
					loading = true;
					getMusicHistory(++index);
				}
			} else {
				ViewHandler vh = null;
				// A recycled "more" row has no tag, so it fails this check and a new music row is
				// inflated instead of reusing it.
				if (convertView != null && convertView.getTag() != null) {
					vh = (ViewHandler) convertView.getTag();
				} else {
					convertView = inflate(R.layout.row_music_history);

					vh = new ViewHandler();
					vh.checkIv = findImageViewById(convertView, R.id.checkIv);
					vh.nameTv = findTextViewById(convertView, R.id.nameTv);
					vh.versionTv = findTextViewById(convertView, R.id.versionTv);
					vh.starTv = findTextViewById(convertView, R.id.starTv);
					vh.videoTypeIv = findImageViewById(convertView, R.id.videoTypeIv);

					convertView.setTag(vh);
				}

				Music music = history.get(position);
				setText(vh.nameTv, music.getMusicName());
				setText(vh.starTv, music.getSingersName());
				setCheckView(vh.checkIv, music.isCheck());
				SelectMusicActivity.setVideoTypeIv(vh.videoTypeIv, music.getVideoType());
			}
			return convertView;
		}

	}

	/**
	 * Row holder stored as the row's tag, so recycled rows skip the view lookups.
	 */
	private class ViewHandler {
		public TextView nameTv;
		public TextView versionTv;
		public TextView starTv;
		public ImageView videoTypeIv;
		public ImageView checkIv;
	}
}
