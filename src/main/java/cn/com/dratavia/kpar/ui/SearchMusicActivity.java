/*
 * Runs a live music search. Each text change, and each search or enter action from the keyboard,
 * asks BoxAPI for hints matching the typed key and shows the matching singers and songs in one
 * list. Results fill a shared list of mixed objects: a String heading followed by Singer items,
 * then another heading followed by Music items. The inner adapter picks a row layout from each
 * object's class. Row buttons route their clicks back through the activity's onClick, which reads
 * the Singer or Music stored as the clicked view's tag.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.model.Music;
import cn.com.dratavia.kpar.model.SearchMusics;
import cn.com.dratavia.kpar.model.Singer;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class SearchMusicActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.musicEt)
	private EditText musicEt;
	@ViewInject(R.id.lv)
	private RefreshListView lv;
	@ViewInject(R.id.cancleBt)
	private Button cancleBt;
	@ViewInject(R.id.searchLl)
	private LinearLayout searchLl;
	@ViewInject(R.id.noItemTv)
	private TextView noItemTv;
	
	/**
	 * Holds the headings, singers and songs in display order; it is null until the first non-null
	 * result, then cleared and refilled on each later one.
	 */
	private SearchAdapter adapter;
    private List<Object> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_music_act);

		BackgroudUtils.setColorRoundView(searchLl, "#323232", R.dimen.d46);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		
		adapter = new SearchAdapter();
		lv.setAdapter(adapter);
		
		musicEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL also covers a plain enter key. On these actions the query runs and the
				// event is consumed; if hiding the keyboard or the search throws, control falls
				// through to return false.
				switch (actionId) {
					case EditorInfo.IME_NULL:
					case EditorInfo.IME_ACTION_GO:
					case EditorInfo.IME_ACTION_SEARCH:
					case EditorInfo.IME_ACTION_SEND:
					case EditorInfo.IME_ACTION_DONE:
						try {
							inputHidden(musicEt);
							getSearchMusic(musicEt.getText().toString());
							return true;
						} catch (Exception e) {
						}
				}
				return false;
			}
		});
		
		musicEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String key = s.toString();
				// Clearing the text hides both the list and the no-result message instead of
				// searching.
				if (TextUtils.isEmpty(key)) {
					viewHidden(lv);
					viewHidden(noItemTv);
				} else {
					getSearchMusic(key);
				}
			}

		});
	}
	
	private void getSearchMusic(final String key){
		// Replies for a key that no longer equals the input text are ignored, so a late reply to
		// an earlier keystroke cannot replace the results for the current text.
		new BoxAPI().searchHint(key, 5, new ModelCallBack<SearchMusics>() {
			@Override
			public void callBack(int code, String desc, SearchMusics searchMusics) {
				if (!key.equals(musicEt.getText().toString())) {
					return;
				}
				if (searchMusics != null) {
					if (list == null) {
						list = new ArrayList<Object>();
					} else {
						list.clear();
					}
					
					// The singer section first decides list visibility, and a song section then
					// forces it visible, so the list shows when either section has items.
					ArrayList<Singer> singerList = searchMusics.getSingerList();
					if (CollectionUtils.isNotBlank(singerList)) {
						list.add("歌手");
						list.addAll(singerList);
						viewShow(lv);
					} else {
						viewHidden(lv);
					}
					
					ArrayList<Music> musicList = searchMusics.getMusicList();
					if (CollectionUtils.isNotBlank(musicList)) {
						list.add("单曲");
						list.addAll(musicList);
						viewShow(lv);
					}
					
					// noItemTv mirrors the list: it is shown exactly when neither section had
					// items.
					if (lv.getVisibility() == View.VISIBLE) {
						viewHidden(noItemTv);
					}else {
						viewShow(noItemTv);
					}
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					
				} else {
					viewHidden(lv);
					viewShow(noItemTv);
				}

			}
		});
	}
	@OnClick(R.id.backIv2)
	private void clickBack(View view){
		finish();
	}
	
	/**
	 * Gives the adapter the activity itself as the click listener shared by all row buttons.
	 */
	public View.OnClickListener getOnClickListener() {
		return this;
	}
	
	@Override
	public void onClick(View view) {
		// firstBt and selectBt come from song rows and carry a Music tag; starLl comes from singer
		// rows and carries a Singer tag; setMusic and setStar set these tags.
		int id = view.getId();
		switch (id) {
		case R.id.firstBt:
			clickFrist(view);
			break;
		case R.id.selectBt:
			clickSelect(view);
			break;
		case R.id.starLl:
			clickStar(view);
			break;
		}
	}
	private void clickFrist(View view) {
		new BoxAPI().first(view);
	}

	private void clickSelect(View view) {
		new BoxAPI().selected(view);
	}
	private void clickStar(View view) {
		// The tag is the Singer set in setStar; its id and name open that singer's song list.
		Singer singer = (Singer) view.getTag();
		if (singer != null) {
			getIntents().starMusicListAct(singer.getSingerId(),singer.getSingerName());
		}
	}
	
	@OnClick(R.id.emptyLl)
	private void clickLl(View view){
		finish();
	}
	
	@Override
	protected void finishAnim() {
		getIntents().alpha10020();
	}
	
	private class SearchAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return CollectionUtils.size(list);
		}

		@Override
		public Object getItem(int pos) {
			// getView reads items straight from list by position, so getItem returns null and
			// every id is 0.
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}
		
		/**
		 * Maps a list entry to its row layout: String to the heading row, Music to a song row,
		 * Singer to a singer row, and null or any other class to the empty row.
		 */
		private int getViewResource(Object obj) {
			int res = R.layout.row_null;
			if (obj != null) {
				if (obj instanceof String) {
					res = R.layout.row_divider;
				} else if (obj instanceof Music) {
					res = R.layout.row_music_name_list;
				} else if (obj instanceof Singer) {
					res = R.layout.row_star_list;
				}
			}
			return res;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			Object obj = list.get(pos);
			ViewHandler vh;
			
			int res = getViewResource(obj);
			
			// tag_second stores the layout id a row was inflated with, and a recycled row is
			// reused only when that id matches. A heading row, for example, lacks the song and
			// singer views. Every row built here gets both tags, so the cast finds an Integer.
			if (convertView != null && ((Integer)convertView.getTag(R.id.tag_second)) == res) {
				vh = (ViewHandler) convertView.getTag(R.id.tag_first);
			} else {
				convertView = inflate(res);
				switch (res) {
				case R.layout.row_divider:
					vh = createDividerVh(convertView);
					break;
				case R.layout.row_music_name_list:
					vh = createMusicVh(convertView);
					break;
				case R.layout.row_star_list:
					vh = createStarVh(convertView);
					break;
				default:
					vh = createNull(convertView);
					break;
				}
				convertView.setTag(R.id.tag_first, vh);
				convertView.setTag(R.id.tag_second, res);
			}
			
			// The empty row has no case here, so it is returned without binding.
			switch (res) {
			case R.layout.row_divider:
				setDivider(vh, (String) obj);
				break;
			case R.layout.row_music_name_list:
				setMusic(vh, (Music) obj);
				break;
			case R.layout.row_star_list:
				setStar(vh, (Singer) obj);
				break;
			}
			
			return convertView;
		}

		private void setDivider(ViewHandler vh, String name) {
			setText(vh.tv, name);
		}
		
		private void setStar(ViewHandler vh, Singer singer) {
			setText(vh.nameTv, singer.getSingerName());
			String url = KApplication.getInstance().selectMusicPic(singer.getSingerImg());
			BackgroudUtils.setImageView(vh.avatarIv, url, R.drawable.default_avatar_singer);
			// Stores the Singer on the clickable area so clickStar can read it back from the view.
			vh.starLl.setTag(singer);
			vh.starLl.setOnClickListener(getOnClickListener());
		}

		private void setMusic(ViewHandler vh, Music music) {
			// Shows the song name with its language in parentheses; a song X in language Y reads
			// "X(Y)".
			setText(vh.musicNameTv, music.getMusicName() + "(" + music.getLanguageName() + ")");
			setText(vh.singerNameTv, music.getSingersName());
			
			// Both buttons carry the Music, so the handlers reached through onClick get the song
			// together with the view.
			vh.selectBt.setTag(music);
			vh.selectBt.setOnClickListener(getOnClickListener());
			vh.firstBt.setTag(music);
			vh.firstBt.setOnClickListener(getOnClickListener());
			
			SelectMusicActivity.setVideoTypeIv(vh.videoTypeIv, music.getVideoType());
		}
		
		private ViewHandler createMusicVh(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.musicNameTv = findTextViewById(convertView, R.id.musicNameTv);
			vh.singerNameTv = findTextViewById(convertView, R.id.singerNameTv);
			vh.selectBt = findButtonById(convertView, R.id.selectBt);
			vh.firstBt = findButtonById(convertView, R.id.firstBt);
			vh.videoTypeIv = findImageViewById(convertView, R.id.videoTypeIv);
			return vh;
		}
		
		private ViewHandler createStarVh(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.avatarIv = findImageViewById(convertView, R.id.avatarIv);
			vh.nameTv = findTextViewById(convertView, R.id.nameTv);
			vh.starLl = findLinearLayoutById(convertView, R.id.starLl);
			return vh;
		}
		
		private ViewHandler createDividerVh(View convertView) {
			ViewHandler vh = new ViewHandler();
			vh.tv = findTextViewById(convertView, R.id.tv);
			return vh;
		}

		/**
		 * Rows of the empty layout hold no views, so its handler stays empty.
		 */
		private ViewHandler createNull(View convertView) {
			ViewHandler vh = new ViewHandler();
			return vh;
		}

		@Override
		public Context getContext() {
			return SearchMusicActivity.this.getThisActivity();
		}
	}
	
	/**
	 * One handler type serves all three row kinds; only the fields for the row's layout are
	 * filled, and the rest stay null.
	 */
	class ViewHandler {
		public TextView musicNameTv;
		public TextView singerNameTv;
		public Button selectBt;
		public Button firstBt;
		public TextView nameTv;
		public LinearLayout starLl;
		public ImageView avatarIv;
		public TextView tv;
		public ImageView videoTypeIv;
	}
}
