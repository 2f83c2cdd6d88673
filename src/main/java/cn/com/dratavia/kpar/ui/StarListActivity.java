/*
 * Shows a pull-to-refresh list of singers for the type passed in the launching intent, fetched a
 * page at a time from BoxAPI. getSingers requests a page, and its callback either replaces or
 * extends the shared stars list, recomputes hasMore and redraws. StarsAdapter adds a "more" row
 * while hasMore holds, and binding that row requests the next page, with the loading flag keeping
 * a single request pending. Tapping a singer opens that singer's song list. From onCreate to
 * onDestroy the activity listens on the "music_order" push topic and closes itself on a code 201
 * message.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.model.MusicMessage;
import cn.com.dratavia.kpar.model.Singer;
import cn.com.dratavia.kpar.model.SingerList;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class StarListActivity extends BaseActivity implements PushObserver {

    @ViewInject(R.id.lv)
    private RefreshListView lv;

    @ViewInject(R.id.titleTv)
    private TextView titleTv;

    @ViewInject(R.id.numTv)
    private TextView numTv;
    
    @ViewInject(R.id.selectedBt)
    private Button selectedBt;

    private StarsAdapter adapter;

    /**
     * Singers loaded so far across pages; null until the first non-empty page arrives, and read by
     * the adapter for both its row count and row binding.
     */
    private List<Singer> stars;

    /**
     * True while the last page was non-empty and the server's total exceeds the loaded count; it
     * adds the trailing "more" row.
     */
    private boolean hasMore;
    /**
     * Number of the last requested page, starting at 1; reset by pull-to-refresh and advanced by
     * the more row.
     */
    private int index = 1;
    /**
     * Set when the more row sends a request and cleared in the response callback, so redraws of
     * that row don't send duplicates.
     */
    private boolean loading;
    private String type;
    private String typeName;
    /**
     * Last response, kept so the next request can send its total; null before the first response
     * or after a null one.
     */
    private SingerList singerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.star_list_act);

        PushSubject.getInstance().addObserver(this, "music_order");

        Intent i = getIntent();
        typeName = i.getStringExtra("star_type_name");
        type = i.getStringExtra("star_type");
        
        setText(titleTv, typeName);
        // Paging is driven by the adapter's more row, so the list's own pull-up loading is turned
        // off.
        lv.setPullLoadEnable(false);
        adapter = new StarsAdapter();
        lv.setAdapter(adapter);
        lv.setRefreshListViewListener(new RefreshListView.RefreshListViewListener() {
                                          
                                          @Override
                                          public void onRefresh() {
                                              // Refresh restarts at page 1, which makes the
                                              // callback replace stars instead of appending to it.
                                              index = 1;
                                              getSingers(index);
                                          }
                                          
                                          @Override
                                          public void onLoadMore() {
                                          }
                                      });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The click position is shifted by one against the stars index; any exception
                    // from the lookup or the navigation is caught and dropped, so such a click
                    // does nothing.
                    Singer singer = stars.get(position - 1);
                    String singerId = singer.getSingerId();
                    String singerName = singer.getSingerName();
                    getIntents().starMusicListAct(singerId,singerName);
                } catch (Exception e) {
                }
            }
        });
        
        getSingers(index);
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

    /**
     * The index parameter shadows the field, so the callback checks the page this request was for;
     * the third argument is the previous total, or 0 before any response.
     */
    private void getSingers(final int index) {
        new BoxAPI().singerListByType(index, type, singerList == null ? 0 : singerList.getSum(),
                                      new ModelCallBack<SingerList>() {

                                          @Override
                                          public void callBack(int code, String desc, SingerList sList) {
                                              // Stored even when null, which makes the next
                                              // request send 0 as the total.
                                              singerList = sList;
                                              loading = false;

                                              if (sList != null) {
                                                  List<Singer> list = sList.getList();

                                                  // Example: total 25 and 10 per page; after page 2,
                                                  // 20 are loaded and 25 > 20 keeps hasMore, while
                                                  // page 3 brings 25 and clears it. An empty page
                                                  // clears hasMore and leaves stars as it was.
                                                  hasMore = CollectionUtils.isNotBlank(list);
                                                  if (hasMore) {
                                                      // Page 1 starts a new list so a refresh replaces
                                                      // earlier results.
                                                      if (stars == null || index == 1) {
                                                          stars = new ArrayList<Singer>();
                                                      }

                                                      stars.addAll(list);
                                                  }

                                                  hasMore = hasMore && sList.getSum() > CollectionUtils.size(stars);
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

    @OnClick(R.id.backBt)
    private void clickBack(View v) {
        finish();
    }

    private class StarsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra row while hasMore holds; for example, 10 singers give 11 rows, with
            // position 10 as the more row.
            return CollectionUtils.size(stars) + (hasMore ? 1 : 0);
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
            if (hasMore && isLastItem(position)) {
                // The "more" row loads the next page when it is shown
                convertView = inflate(R.layout.row_more);
                // This advances the activity's page counter and sends another request when the
                // row is bound and no page request is pending.
                if (!loading) {
                    loading = true;
                    getSingers(++index);
                }
            } else {
                ViewHandler rowView;
                // The more row comes from another layout and is never tagged, so a missing tag
                // forces a fresh singer row instead of reusing it.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflate(R.layout.row_star_list);
                    rowView = new ViewHandler();
                    rowView.avatarIv = (RoundedImageView) convertView.findViewById(R.id.avatarIv);
                    rowView.nameTv = findTextViewById(convertView, R.id.nameTv);
                    rowView.topRl = findRelativeLayoutById(convertView, R.id.topRl);
                    convertView.setTag(rowView);
                } else {
                    rowView = (ViewHandler) convertView.getTag();
                }

                Singer singer = stars.get(position);

                setText(rowView.nameTv, singer.getSingerName());

                // The singer image value is mapped through KApplication before loading, with the
                // default singer avatar as placeholder.
                String imgName = KApplication.getInstance().selectMusicPic(singer.getSingerImg());
                BackgroudUtils.setImageView(rowView.avatarIv, imgName, R.drawable.default_avatar_singer);
            }

            return convertView;
        }

        private class ViewHandler {
            public RoundedImageView avatarIv;
            public RelativeLayout topRl;
            public TextView nameTv;
        }
    }
    
    @OnClick(R.id.searchBt)
    private void clickSearch(View v) {
        getIntents().searchMusicAct();
    }

    @Override
    public boolean tellObserver(Object content) {
        // Code 201 closes the list, any other music message calls updateNumTv, and every message
        // gets false back.
        if (content != null && content instanceof MusicMessage) {
            if (((MusicMessage) content).getCode() == 201) {
                finish();
            }else{
                updateNumTv();
            } 
        }
        return false;
    }
}
