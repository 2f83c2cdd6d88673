/*
 * Lists songs for the language whose id and name come from the launching intent, fetching numbered
 * pages through BoxAPI.musicListByType. Each row offers buttons that add the song to the box or
 * put it first. ListMoreActivity calls getList, dealList and hasMore, and the index counter feeds
 * it page numbers. A "music_order" push subscription lives from onCreateBefore to onDestroy. A
 * code 201 message closes the screen, and other messages reload the selection from Cache and
 * redraw.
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
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Music;
import cn.com.dratavia.kpar.model.MusicList;
import cn.com.dratavia.kpar.model.MusicMessage;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.ui.base.ListMoreActivity;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class CategoryMusicActivity extends ListMoreActivity<Music> implements
		OnClickListener, PushObserver {
	@ViewInject(R.id.titleTv)
	private TextView titleTv;
	private String languageId;
	private String languageName;
	@ViewInject(R.id.numTv)
	private TextView numTv;

	@Override
	protected void onCreateBefore(Bundle savedInstanceState) {
		setContentView(R.layout.band_music_act);
		// Removed again in onDestroy, so a destroyed activity no longer receives these pushes.
		PushSubject.getInstance().addObserver(this, "music_order");
		Intent intent = getIntent();
		languageId = intent.getStringExtra("language_id");
		languageName = intent.getStringExtra("language_name");
		setText(titleTv, languageName);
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
	 * Replaced by each response, including null. Its sum is sent with the following request and
	 * checked by hasMore.
	 */
	private MusicList musicList;

	@Override
	protected int getRowLayoutResource() {
		return R.layout.row_music_name_list;
	}

	@Override
	protected void getList(final String page) {
		// page is the numeric string from getDefaultLastId or getLastId. The previous total is
		// sent along with it, or 0 before any reply has arrived.
		new BoxAPI().musicListByType(languageId, page, musicList == null ? 0
				: musicList.getSum(), new ModelCallBack<MusicList>() {
			@Override
			public void callBack(int code, String desc,
					MusicList mList) {
				musicList = mList;
				// A null response becomes a null list for dealList, which handles the failed or
				// empty case.
				dealList(page, mList == null ? null : mList.getList());
			}
		});
	}

	@Override
	protected boolean hasMore() {
		// Both the base flag and the remaining total must allow more. For example, a sum of 30
		// with 20 rows loaded gives true, and with 30 loaded gives false.
		return hasMore && musicList.getSum() > CollectionUtils.size(list);
	}

	@Override
	protected void setViewHandler(int position, Object obj, Music music) {
		ViewHandler vh = (ViewHandler) obj;

		// Unlike the band list, only the plain song name is shown here, with no popularity count.
		setText(vh.musicNameTv, music.getMusicName());
		setText(vh.singerNameTv, music.getSingersName());
		// Tagging both buttons with the row's Music lets the clicked view, passed on to BoxAPI,
		// identify the song.
		vh.selectBt.setTag(music);
		vh.firstBt.setTag(music);
		vh.selectBt.setOnClickListener(getOnClickListener());
		vh.firstBt.setOnClickListener(getOnClickListener());
		SelectMusicActivity.setVideoTypeIv(vh.videoTypeIv,
				music.getVideoType());
	}

	/**
	 * Caches a row's child views, built in getViewHandler and received back as obj in
	 * setViewHandler.
	 */
	private class ViewHandler {
		public TextView musicNameTv, singerNameTv;
		public Button selectBt, firstBt;
		public ImageView videoTypeIv;
		public RelativeLayout topRl;
	}

	private OnClickListener getOnClickListener() {
		return this;
	}

	@Override
	protected Object getViewHandler(View convertView) {
		ViewHandler vh = new ViewHandler();
		vh.musicNameTv = (TextView) convertView.findViewById(R.id.musicNameTv);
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
	 * Page counter reset to 1 by initLastId, matching the default first page "1".
	 */
	private int index;

	@Override
	protected String getLastId() {
		// Increments before returning, so after a reset the requests ask for "2", then "3", and so
		// on.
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

	@OnClick(R.id.backIv)
	private void clickBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// One listener serves both row buttons and tells them apart by view id. Any other id does
		// nothing.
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

	private void clickFirst(View v) {
		new BoxAPI().first(v);
	}

	private void clickSelect(View view) {
		new BoxAPI().selected(view);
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
		// Anything other than a MusicMessage, including null, is ignored.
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
