/*
 * Shows the songs queued on the box and lets the user pin a song to second place or delete it. The
 * list first shows the cached copy and is then replaced by the server's selectedList result, which
 * is also written back to the cache. Row buttons carry their Music in the view tag and all route
 * to the activity's onClick. That method dispatches on view id to the setFirst or selectedDel API,
 * and on success the local list is edited in place and the adapter refreshed. "music_order" pushes
 * either close the screen (code 201) or reload the list from the cache.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Music;
import cn.com.dratavia.kpar.model.MusicMessage;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class SelectedMusicActivity extends BaseActivity implements View.OnClickListener, PushObserver {

	@ViewInject(R.id.lv)
	private RefreshListView lv;
	@ViewInject(R.id.selectedBt)
	private Button selectedBt;
	@ViewInject(R.id.searchIb)
	private ImageButton searchIb;
	@ViewInject(R.id.titleTv)
	private TextView titleTv;

	private SelectedMusicsAdapter adapter;
	/**
	 * Shared by the adapter and every callback. It is replaced whole on load or push and edited in
	 * place on pin or delete, and each change is followed by notifyDataSetChanged.
	 */
	private List<Music> musics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_music_act);
		PushSubject.getInstance().addObserver(this, "music_order");

		// The cached list gives the adapter content before the network reply arrives.
		musics = Cache.getBoxSelectedList();

		// Pull-to-refresh and load-more are both off, so the list changes only through the
		// callbacks below.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		adapter = new SelectedMusicsAdapter();
		lv.setAdapter(adapter);

		new BoxAPI().selectedList(new ModelListCallBack<Music>() {

			@Override
			public void callBack(int code, String desc, List<Music> modelList) {
				Cache.cacheBoxSelectedList(modelList);
				musics = modelList;
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushSubject.getInstance().removeObserver(this, "music_order");
	}

	@OnClick(R.id.backIv)
	private void clickBack(View v) {
		finish();
	}

	private class SelectedMusicsAdapter extends BaseAdapter {

		/**
		 * Row view holder, stored in the row's tag so recycled rows skip the findById lookups.
		 */
		private class ViewHandler {
			public TextView musicNameTv, nicknameTv;

			public Button firstBt, deleteBt;
			public Button playBt;
			public RelativeLayout topRl;
			public ImageView videoTypeIv;
		}

		@Override
		public int getCount() {
			return CollectionUtils.size(musics);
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
			return getThisActivity();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHandler vh;

			if (null == convertView) {
				convertView = inflate(R.layout.row_selected_music);

				vh = new ViewHandler();
				vh.musicNameTv = findTextViewById(convertView, R.id.musicNameTv);
				vh.nicknameTv = findTextViewById(convertView, R.id.nicknameTv);
				vh.firstBt = findButtonById(convertView, R.id.firstBt);
				vh.deleteBt = findButtonById(convertView, R.id.deleteBt);
				vh.playBt = findButtonById(convertView, R.id.playBt);
				vh.topRl = findRelativeLayoutById(convertView, R.id.topRl);
				vh.videoTypeIv = findImageViewById(convertView, R.id.videoTypeIv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHandler) convertView.getTag();
			}

			Music music = musics.get(position);

			setText(vh.musicNameTv, music.getMusicName());
			// Rows with a blank operator show the system fallback text after the prefix.
			setText(vh.nicknameTv, "来自" + (TextUtils.isNotBlank(music.getOperator()) ? " " + music.getOperator() : " 系统"));

			// State 1 is the song now playing: its row shows only the play button, with no pin or
			// delete.
			int s = music.getState();
			// 1、正在唱
			if (1 == s) {
				viewShow(vh.playBt);
				viewHidden(vh.firstBt);
				viewHidden(vh.deleteBt);
			} else {
				viewHidden(vh.playBt);
				viewShow(vh.deleteBt);
				// 从第三首开始显示置顶按钮
				if (position > 1) {
					viewShow(vh.firstBt);
				} else {
					viewHidden(vh.firstBt);
				}
			}

			// Tags are reset on every bind; a recycled row would otherwise still point at the song
			// it showed before.
			vh.deleteBt.setTag(music);
			vh.deleteBt.setOnClickListener(getOnClickListener());
			vh.firstBt.setTag(music);
			vh.firstBt.setOnClickListener(getOnClickListener());
			SelectMusicActivity.setVideoTypeIv(vh.videoTypeIv, music.getVideoType());

			return convertView;
		}

	}

	public View.OnClickListener getOnClickListener() {
		return this;
	}

	@Override
	public void onClick(View v) {
		// Both row buttons share this listener: the button's id picks the action and its tag
		// supplies the song.
		switch (v.getId()) {
		case R.id.firstBt:
			clickFirst(v);
			break;
		case R.id.deleteBt:
			clickDelete(v);
			break;
		default:
			break;
		}
	}

	private void clickFirst(View view) {
		final Music music = (Music) view.getTag();
		if (null != music) {
			new BoxAPI().setFirst(music.getId(), new ModelCallBack<String>() {

				@Override
				public void callBack(int code, String desc, String modelStr) {

					if (code == 0) {
						// Moves the song to index 1, right after the head, so pinning D in [A, B,
						// C, D] gives [A, D, B, C]. If the removal leaves the list empty, the song
						// is not added back.
						musics.remove(music);

						if (CollectionUtils.sizeGt(musics, 0)) {
							musics.add(1, music);
						}
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					} else {
						toast(desc);
					}
				}

			});
		}
	}

	private void clickDelete(View view) {
		final Music music = (Music) view.getTag();
		if (null != music) {
			new BoxAPI().selectedDel(music.getId(), new ModelCallBack<String>() {

				@Override
				public void callBack(int code, String desc, String modelStr) {

					// On success the song is removed locally; on failure the server's description
					// is shown and the list is left unchanged.
					if (code == 0) {
						toast("删除成功");
						musics.remove(music);
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					} else {
						toast(desc);
					}
				}

			});
		}
	}

	/********************* 通用方法 *********************/

	@OnClick(R.id.searchIb)
	private void clickSearch(View v) {
		getIntents().searchMusicAct();
	}

	@Override
	public boolean tellObserver(Object m) {
		// Code 201 closes the screen; on any other code the list is reloaded from Cache, not from
		// the server.
		if (null != m && m instanceof MusicMessage) {
			if (((MusicMessage) m).getCode() == 201) {
				finish();
			} else {
				musics = Cache.getBoxSelectedList();
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		return false;
	}

}
