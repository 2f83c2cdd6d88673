/*
 * Shows a paged list of songs fetched through BoxAPI, with per-row buttons that pass the row's
 * Music to BoxAPI when clicked. Pull-to-refresh reloads page 1, and the adapter adds a trailing
 * "more" row whose drawing requests the next page. The fields songs, index, hasMore and
 * loadingMore are shared by the fragment, the request callback and the adapter. The fragment
 * observes the "music_order" push topic from view creation until onDestroy and redraws its rows
 * when a MusicMessage arrives. Loaded songs and the scroll position outlive a rebuilt view, so the
 * new view restores its scroll instead of fetching again.
 */
package cn.com.dratavia.kpar.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.model.Music;
import cn.com.dratavia.kpar.model.MusicList;
import cn.com.dratavia.kpar.model.MusicMessage;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.ui.SelectMusicActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.base.BaseFragment;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MusicNameFragment extends BaseFragment implements View.OnClickListener, PushObserver {

	@ViewInject(R.id.lv)
	private RefreshListView lv;

	private SongsAdapter adapter;

	/**
	 * True while the server's reported sum exceeds the number of songs loaded; it adds the
	 * trailing "more" row.
	 */
	private boolean hasMore;
	/**
	 * Last first-visible position, used to restore the scroll when the view is rebuilt.
	 */
	private int firstItem;
	/**
	 * Page number of the latest request: reset to 1 on refresh and incremented by the "more" row.
	 */
	private int index = 1;
	/**
	 * Blocks a second next-page request while one is pending; every callback clears it.
	 */
	private boolean loadingMore;

	private List<Music> songs;
	private MusicList musicList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(R.layout.music_name_fragment, inflater, container);
		PushSubject.getInstance().addObserver(this, "music_order");
		initView();
		return view;
	}

	private void initView() {
		// Pull-up loading stays off because the adapter's "more" row drives paging.
		lv.setPullLoadEnable(false);
		adapter = new SongsAdapter();
		lv.setAdapter(adapter);
		lv.setRefreshListViewListener(new RefreshListView.RefreshListViewListener() {

			@Override
			public void onRefresh() {
				index = 1;
				getSongs(index);
			}

			@Override
			public void onLoadMore() {

			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
			}
		});
		// Songs kept from an earlier view mean the data is already loaded, so only the scroll is
		// restored; otherwise the first page is fetched.
		if (hasMore || songs != null) {
			lv.setSelection(firstItem);
		} else {
			lv.init();
			getSongs(index);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PushSubject.getInstance().removeObserver(this, "music_order");
	}

	private void getSongs(int index) {
		// The third argument passes the sum from the previous response, or 0 before any response.
		new BoxAPI().musicListByType("0", "" + index, musicList == null ? 0 : musicList.getSum(), new ModelCallBack<MusicList>() {

			@Override
			public void callBack(int code, String desc, MusicList mList) {
				loadingMore = false;
				if (mList != null) {
					musicList = mList;
					List<Music> list = mList.getList();
					hasMore = CollectionUtils.isNotBlank(list);
					if (hasMore) {
						// index is the page this request asked for, so page 1 replaces the list
						// and later pages append to it; an empty page leaves songs unchanged.
						if (songs == null || index == 1) {
							songs = new ArrayList<Music>();
						}
						songs.addAll(list);
						CollectionUtils.log(list);
					}
					// Example: with a sum of 45 and pages of 20, songs holds 40 after page 2 and
					// 45 > 40 keeps the "more" row; page 3 brings 45 and hasMore turns false.
					hasMore = (hasMore && mList.getSum() > CollectionUtils.size(songs));
				} else {
					hasMore = false;
				}

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				lv.stopRefresh();
			}
		});
	}

	private View.OnClickListener getOnClickListener() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.firstBt:
			clickFrist(v);
			break;
		case R.id.selectBt:
			clickSelectBt(v);
			break;

		}
	}

	private void clickFrist(View v) {
		new BoxAPI().first(v);
	}

	private void clickSelectBt(View v) {
		new BoxAPI().selected(v);
	}

	@Override
	public boolean tellObserver(Object content) {
		if (content != null) {
			if (content instanceof MusicMessage) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		return false;
	}

	private class SongsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = CollectionUtils.size(songs);
			// The extra row is the "more" row, counted only while hasMore holds.
			return count + (hasMore ? 1 : 0);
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
			if (hasMore && isLastItem(position)) {
				// Reaching the "more" row loads the next page
				convertView = inflate(R.layout.row_more);
				// getView can run many times for the same row, so the flag allows only one pending
				// next-page request.
				if (!loadingMore) {
					loadingMore = true;
					index++;
					getSongs(index);
				}
			} else {
				ViewHandler vh;

				// The "more" row has no tag, so a recycled "more" view is inflated again rather
				// than cast to ViewHandler.
				if (convertView == null || convertView.getTag() == null) {
					convertView = inflate(R.layout.row_music_name_list);

					vh = new ViewHandler();
					vh.musicNameTv = findTextViewById(convertView, R.id.musicNameTv);
					vh.singerNameTv = findTextViewById(convertView, R.id.singerNameTv);
					vh.selectBt = findButtonById(convertView, R.id.selectBt);
					vh.firstBt = findButtonById(convertView, R.id.firstBt);
					vh.videoTypeIv = findImageViewById(convertView, R.id.videoTypeIv);
					convertView.setTag(vh);
				} else {
					vh = (ViewHandler) convertView.getTag();
				}

				// position is below songs.size() here, because the extra last position goes to the
				// "more" row.
				Music music = songs.get(position);
				MusicNameFragment.this.setText(vh.musicNameTv, music.getMusicName() + "(" + music.getLanguageName() + ")");
				MusicNameFragment.this.setText(vh.singerNameTv, music.getSingersName());
				// Each button carries its Music in its tag, and onClick passes the button itself
				// to BoxAPI.
				vh.selectBt.setTag(music);
				vh.firstBt.setTag(music);

				vh.selectBt.setOnClickListener(getOnClickListener());
				vh.firstBt.setOnClickListener(getOnClickListener());

				SelectMusicActivity.setVideoTypeIv(vh.videoTypeIv, music.getVideoType());
			}
			return convertView;
		}

		private class ViewHandler {
			public TextView musicNameTv;
			public TextView singerNameTv;
			public Button selectBt;
			public Button firstBt;
			public ImageView videoTypeIv;
		}

	}

}
