/*
 * Lists one singer's songs, identified by the singer id in the launching intent, using the paging
 * flow of ListMoreActivity. getList asks BoxAPI for a page and hands the result to dealList, while
 * getLastId, getDefaultLastId and initLastId keep the page counter in index. Each row's select and
 * first buttons carry their Music as a tag and share this activity as click listener, which passes
 * the button to BoxAPI. Between creation and destruction it watches the "music_order" push topic,
 * closing on code 201 and otherwise re-reading the selected songs and redrawing.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

public class StarMusicListActivity extends ListMoreActivity<Music> implements View.OnClickListener, PushObserver {

    @ViewInject(R.id.numTv)
    private TextView numTv;

    @ViewInject(R.id.titleTv)
    private TextView titleTv;

    /**
     * Selected songs read from Cache, read again whenever a music message other than code 201
     * arrives.
     */
    private List<Music> selectedMusics;
    
    private String singerId;

    private String singerName;

    private int index = 1;

    /**
     * Last response, whose total goes into the next request and into hasMore; null before the
     * first response.
     */
    private MusicList musicList;

    @Override
    protected void onCreateBefore(Bundle savedInstanceState) {
        setContentView(R.layout.star_music_list_act);
        PushSubject.getInstance().addObserver(this, "music_order");
        
        Intent i = getIntent();
        singerId = i.getStringExtra("singer_id");
        singerName = i.getStringExtra("singer_name");
        setText(titleTv, singerName);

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
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushSubject.getInstance().removeObserver(this, "music_order");
    }

    private void updateNumTv() {
    }

    @Override
    protected int getRowLayoutResource() {
        return R.layout.row_star_music;
    }

    @Override
    protected void getList(final String index) {
        // Sends the page index and the previous total, or 0 before any response.
        new BoxAPI().listBySinger(singerId, index, musicList == null ? 0 : musicList.getSum(),
                                  new ModelCallBack<MusicList>() {

                                      @Override
                                      public void callBack(int code, String desc, MusicList mList) {
                                          musicList = mList;
                                          dealList(index, mList == null ? null : mList.getList());
                                      }
                                  });
    }

    @Override
    protected boolean hasMore() {
        // Combines the base class hasMore flag with a count check, so more pages remain only while
        // the total exceeds the songs in list. It reads musicList, so it relies on a response
        // having been stored.
        return hasMore && musicList.getSum() > CollectionUtils.size(list);
    }

    @Override
    protected void setViewHandler(int i, Object rowView, Music music) {
        ViewHandler rv = (ViewHandler) rowView;

        setText(rv.nameTv, music.getMusicName());
        setText(rv.versionTv, music.getLanguageName());
        // The Music is set as the tag on both buttons so the shared onClick, and BoxAPI through
        // the view, can tell which song was tapped.
        rv.selectBt.setTag(music);
        rv.firstBt.setTag(music);
        rv.selectBt.setOnClickListener(getOnClickListener());
        rv.firstBt.setOnClickListener(getOnClickListener());

        SelectMusicActivity.setVideoTypeIv(rv.videoTypeIv, music.getVideoType());
    }

    @Override
    protected Object getViewHandler(View rowView) {
        ViewHandler rv = new ViewHandler();

        rv.nameTv = (TextView) rowView.findViewById(R.id.nameTv);
        rv.versionTv = (TextView) rowView.findViewById(R.id.versionTv);

        rv.selectBt = (Button) rowView.findViewById(R.id.selectBt);
        rv.firstBt = (Button) rowView.findViewById(R.id.firstBt);
        rv.videoTypeIv = (ImageView) rowView.findViewById(R.id.videoTypeIv);

        return rv;
    }

    private class ViewHandler {
        public TextView nameTv;
        public TextView versionTv;
        public Button selectBt;
        public Button firstBt;
        public ImageView videoTypeIv;
    }

    @Override
    protected String getLastId() {
        // Pre-increments, so after the default "1" the next calls give "2", "3" and so on.
        return (++index) + "";
    }

    @Override
    protected String getDefaultLastId() {
        return 1 + "";
    }

    @Override
    protected void initLastId() {
        // Puts the counter back to page 1, matching getDefaultLastId.
        index = 1;
    }

    @OnClick(R.id.backBt)
    private void clickBack(View v) {
        finish();
    }

    @OnClick(R.id.selectedBt)
    private void clickSelected(View v) {
        getIntents().selectedMusicAct();
    }

    private View.OnClickListener getOnClickListener() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, since the buttons of every row share this one listener.
        switch (v.getId()) {
            case R.id.firstBt:
                clickFrist(v);
                break;
            case R.id.selectBt:
                clickSelect(v);
                break;
            default:
                break;
        }
    }

    private void clickFrist(View v) {
        new BoxAPI().first(v);
    }

    private void clickSelect(View v) {
        new BoxAPI().selected(v);
    }

    @OnClick(R.id.searchBt)
    private void clickSearch(View v) {
        getIntents().searchMusicAct();
    }

    @Override
    public boolean tellObserver(Object content) {
        if (content != null && content instanceof MusicMessage) {
            // Code 201 closes the screen; other messages re-read the selection from Cache and
            // redraw the rows.
            if (((MusicMessage) content).getCode() == 201) {
                finish();
            }else{
                updateNumTv();
                selectedMusics = Cache.getBoxSelectedList();
                notifyDataSetChanged();
            } 
        }
        return false;
    }
}
