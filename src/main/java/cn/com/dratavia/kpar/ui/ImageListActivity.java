/*
 * Displays a party's featured topic images in a list whose rows each hold three square image
 * views. The party is read from the cache by the "group_id" extra, and its bestTopiclist is shared
 * state that the adapter reads directly. Tile size is computed once from the screen width. The
 * activity itself is the click listener for every image: a tap reads the URL stored in the view's
 * tag and opens the image pager with that single image.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.BestTopic;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 趴的精选图片列表，每行三张
 * 
 */
public class ImageListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.lv)
    private RefreshListView lv;

    private String groupId;

    private Party party;

    private int perW;

    private List<BestTopic> bestTopiclist;

    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_list_act);

        groupId = getIntent().getStringExtra("group_id");

        party = Cache.getParty(groupId);

        bestTopiclist = party.getBestTopiclist();

        int screenWidth = MobileUtils.getScreenWidth();
        float d5 = getDimension(R.dimen.d5);

        // Six d5 gaps come off the screen width before splitting it three ways; for example, with
        // a 1080-pixel width and d5 of 15, each tile is (1080 − 90) / 3 = 330 pixels square.
        perW = (int) ((screenWidth - d5 * 6) / 3);

        // The list comes from the cache and never changes, so pull-to-refresh and load-more are
        // both switched off.
        lv.setPullRefreshEnable(false);
        lv.setPullLoadEnable(false);

        adapter = new ImageAdapter();

        lv.setAdapter(adapter);
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Used as the row count; getView maps row position to list indices and hides any slot
            // past the end.
            return CollectionUtils.size(bestTopiclist, 3);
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
            ViewHandler viewHolder;

            // Sizing happens only when a row is first inflated, since perW is fixed for the
            // screen's lifetime; recycled rows reuse the holder's three views.
            if (convertView == null) {

                convertView = inflate(R.layout.row_image);

                viewHolder = new ViewHandler();
                viewHolder.ivs = new ArrayList<ImageView>();
                viewHolder.ivs.add((ImageView) findImageViewById(convertView, R.id.iv1));
                viewHolder.ivs.add((ImageView) findImageViewById(convertView, R.id.iv2));
                viewHolder.ivs.add((ImageView) findImageViewById(convertView, R.id.iv3));

                for(ImageView iv : viewHolder.ivs) {
                    ViewUtils.setWH(iv, perW, perW);
                }

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHandler) convertView.getTag();
            }

            for(int i=0; i<3; i++) {
                // Row n covers indices 3n to 3n + 2. For example, with 7 images, row 2 shows index
                // 6 and hides the slots for 7 and 8.
                int index = position * 3 + i;
                ImageView imageView = viewHolder.ivs.get(i);

                if(index < bestTopiclist.size()) {
                    final String iconUrl = bestTopiclist.get(index).getSourceUrl();
                    BackgroudUtils.setImageView(imageView, iconUrl, R.drawable.default_avatar);

                    viewShow(imageView);
                    // The URL tag is what onClick reads, and a recycled view gets the tag
                    // overwritten for its new image.
                    imageView.setTag(iconUrl);
                    imageView.setOnClickListener(getOnClickListener());
                }else{
                    // Hiding is needed because a recycled row may still show an image from a
                    // previous position.
                    viewHidden(imageView);
                }
            }

            return convertView;
        }

        private class ViewHandler {
            public List<ImageView> ivs;
        }
    }

    @OnClick(R.id.backBt)
    private void clickBack(View view) {
        finish();
    }

    private View.OnClickListener getOnClickListener() {
        return this;
    }

    @Override
    public void onClick(View v) {
        String url = (String) v.getTag();
        // Opens the pager on a one-element array, starting at index 0, for just the tapped image.
        getIntents().imagePagerAct(new String[] { url }, 0, groupId, false);
    }

}
