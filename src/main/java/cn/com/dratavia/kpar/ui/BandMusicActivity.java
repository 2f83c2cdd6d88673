/*
 * Shows a paged list of songs for the band whose id and name arrive in the launching intent,
 * loading each page through TopAPI and letting the user add a song or put it first through BoxAPI.
 * The list machinery of ListMoreActivity drives getList, dealList and hasMore, and getLastId and
 * initLastId supply page numbers as strings. While the activity is alive it listens for
 * "music_order" pushes. A message with code 201 closes it, and any other message reloads the box
 * selection from Cache and redraws the rows.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.TopAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Music;
import cn.com.dratavia.kpar.model.MusicMessage;
import cn.com.dratavia.kpar.model.TopMusicList;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.ui.base.ListMoreActivity;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class BandMusicActivity extends ListMoreActivity<Music> implements
		OnClickListener, PushObserver {
	@ViewInject(R.id.titleTv)
	private TextView titleTv;
	private String bandId;

	private String bandName;
	@ViewInject(R.id.numTv)
	private TextView numTv;

	@Override
	protected void onCreateBefore(Bundle savedInstanceState) {
		setContentView(R.layout.band_music_act);
		// Paired with removeObserver in onDestroy, so pushes on "music_order" stop reaching this
		// activity once it is destroyed.
		PushSubject.getInstance().addObserver(this, "music_order");
		Intent intent = getIntent();
		bandId = intent.getStringExtra("band_id");
		bandName = intent.getStringExtra("band_name");
		setText(titleTv, bandName);
		selectedMusics = Cache.getBoxSelectedList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateNumTv();
	}

	private void updateNumTv() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushSubject.getInstance().removeObserver(this, "music_order");
	}

	/**
	 * Holds the latest page response. Its sum is sent with the next request and compared with the
	 * loaded row count in hasMore, and every callback overwrites it, even with null.
	 */
	private TopMusicList musicList;

	@Override
	protected int getRowLayoutResource() {
		return R.layout.row_music_name_list;
	}

	@Override
	protected void getList(final String lastId) {
		// lastId is a page number string from getDefaultLastId or getLastId. The total from the
		// previous response goes along with it, or 0 before the first reply.
		new TopAPI().music(lastId, musicList == null ? 0 : musicList.getSum(),
				bandId, new ModelCallBack<TopMusicList>() {
					@Override
					public void callBack(int code, String desc,
							TopMusicList mList) {
						musicList = mList;
						// A null response hands dealList a null list, leaving the empty or failed
						// case to the base class.
						dealList(lastId, mList == null ? null : mList
								.getMusicList());
					}
				});
	}

	@Override
	protected boolean hasMore() {
		// More pages exist only while the base flag holds and the server total exceeds the rows
		// held. For example, a sum of 45 with 40 rows loaded gives true, and with 45 loaded gives
		// false.
		return hasMore && musicList.getSum() > CollectionUtils.size(list);
	}

	@Override
	protected void setViewHandler(int position, Object obj, Music music) {
		ViewHandler vh = (ViewHandler) obj;

		// The title line shows the song name followed by its popularity count in parentheses, so a
		// count of 12 appends "(热度:12)".
		setText(vh.musicNameTv, music.getMusicName() + "(热度:"
				+ music.getHotNum() + ")");
		setText(vh.singerNameTv, music.getSingersName());
		// Both buttons carry the row's Music as their tag, so the view passed to BoxAPI from
		// onClick identifies the song. The tags are set again on every bind.
		vh.selectBt.setTag(music);
		vh.firstBt.setTag(music);
		vh.selectBt.setOnClickListener(getOnClickListener());
		vh.firstBt.setOnClickListener(getOnClickListener());
		SelectMusicActivity.setVideoTypeIv(vh.videoTypeIv,
				music.getVideoType());
	}

	/**
	 * Holds a row's child views. getViewHandler finds them once, and the holder comes back to
	 * setViewHandler as obj.
	 */
	private class ViewHandler {
		public TextView musicNameTv, singerNameTv;
		public Button selectBt, firstBt;
		public ImageView videoTypeIv;
		public RelativeLayout topRl;
	}

	@Override
	protected Object getViewHandler(View convertView) {
		ViewHandler vh = new ViewHandler();
		vh.musicNameTv = (TextView) convertView
				.findViewById(R.id.musicNameTv);
		vh.singerNameTv = (TextView) convertView
				.findViewById(R.id.singerNameTv);
		vh.selectBt = (Button) convertView.findViewById(R.id.selectBt);
		vh.firstBt = (Button) convertView.findViewById(R.id.firstBt);
		vh.topRl = (RelativeLayout) convertView.findViewById(R.id.topRl);
		vh.videoTypeIv = (ImageView) convertView
				.findViewById(R.id.videoTypeIv);

		return vh;
	}

	/**
	 * Page counter behind getLastId. initLastId resets it to 1 to match the default page "1".
	 */
	private int index;

	@Override
	protected String getLastId() {
		// Pre-increments, so after initLastId the following calls yield "2", then "3", and so on,
		// with page 1 having come from getDefaultLastId.
		return (++index) + "";
	}

	@Override
	protected void initLastId() {
		index = 1;
	}

	@Override
	protected String getDefaultLastId() {
		return "1";
	}

	private OnClickListener getOnClickListener() {
		return this;
	}

	@Override
	public void onClick(View v) {
		// The activity is the single listener for both row buttons, and ids other than firstBt and
		// selectBt are ignored.
		switch (v.getId()) {
		case R.id.firstBt:
			clickFirst(v);
			break;
		case R.id.selectBt:
			clickSelect(v);
			break;

		default:
			break;
		}
	}

	private void clickFirst(View view) {
		new BoxAPI().first(view);
	}

	private void clickSelect(View view) {
		new BoxAPI().selected(view);
	}

	@OnClick(R.id.backIv)
	private void clickBack(View view) {
		finish();
	}

	private List<Music> selectedMusics;

	@OnClick(R.id.selectedTv)
	private void clickSelected(View view) {
		new KIntent(getThisActivity()).selectedMusicAct();
	}

	@OnClick(R.id.searchIv)
	private void clickSearch(View view) {
		new KIntent(getThisActivity()).searchMusicAct();
	}

	@Override
	public boolean tellObserver(Object content) {
		// Null content and any payload that is not a MusicMessage are ignored.
		if (content != null && content instanceof MusicMessage) {
			if (((MusicMessage) content).getCode() == 201) {
				finish();
			} else {
				updateNumTv();
				selectedMusics = Cache.getBoxSelectedList();
				notifyDataSetChanged();
			}
		}
		return false;
	}

}
