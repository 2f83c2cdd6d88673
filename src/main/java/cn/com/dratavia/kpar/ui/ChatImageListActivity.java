/*
 * Shows a chat group's image messages (content type 1) as a grid of square thumbnails, three per
 * row, for the group named by the "group_id" intent extra. Pages of messages come from
 * PushUtils.getMessages. Each page passes through getMessages, which filters it, merges it into
 * ms, re-sorts it and moves the hasMore/oldestTime cursor. ImageAdapter reads ms and the cursor,
 * and while hasMore is true it appends a footer row whose rendering fetches the next older page.
 * Tapping a thumbnail opens the image pager with the URL stored in that view's tag.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.push.utils.PushUtils;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatImageListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.lv)
    private RefreshListView lv;

    /**
     * Accumulated image messages across all fetched pages, kept sorted by descending create time;
     * adapter positions index into it three at a time.
     */
    private List<ImMessage> ms;
    private ImageAdapter adapter;
    private String groupId;
    private boolean hasMore;
    /**
     * Smallest create time seen in the last page that advanced the cursor; only updated while
     * hasMore is true.
     */
    private long oldestTime;
    /**
     * Side length in pixels of each square thumbnail, computed once in onCreate.
     */
    private int perW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_list_act);

        groupId = getIntent().getStringExtra("group_id");
        // Without a group id there is nothing to query, so the screen closes immediately.
        if (TextUtils.isEmpty(groupId)) {
            finish();
        } else {
            // Runs before the adapter exists, which is why getMessages checks adapter for null
            // before notifying.
            getMessages(0);
            int w = MobileUtils.getScreenWidth();
            float d5 = getDimension(R.dimen.d5);
            // Subtracts six d5 spacings from the screen width and splits the rest three ways, e.g.
            // width 1080 and d5 = 15 gives (1080 - 90) / 3 = 330.
            perW = (int) ((w - d5 * 6) / 3f);

            // Pull gestures are off; older pages load only through the footer row.
            lv.setPullRefreshEnable(false);
            lv.setPullLoadEnable(false);
            adapter = new ImageAdapter();
            lv.setAdapter(adapter);
        }

    }

    public void getMessages(long createTime) {
        logI("createTime:" + createTime);
        List<ImMessage> msges = PushUtils.getMessages(Cache.getMeId(), groupId, createTime);
        if (ms == null) {
            ms = new ArrayList<>();
        }
        long oldest = Long.MAX_VALUE;
        // Iterating from the end lets remove(i) drop entries without shifting the ones not yet
        // visited. The oldest time is taken before filtering, so non-image and duplicate messages
        // still move the cursor.
        for (int i = msges.size() - 1; i >= 0; i--) {
            ImMessage message = msges.get(i);
            if (message != null && message.getCreateTime() < oldest) {
                oldest = message.getCreateTime();
            }
            // contains relies on ImMessage.equals to skip messages already in ms from an earlier
            // page.
            if (message == null || message.getContentType() != 1 || ms.contains(message)) {
                msges.remove(i);
            }
        }

        // hasMore is true while the fetched page held any message older than the cursor, even if
        // none of them were images; oldestTime is the cursor for the next page.
        hasMore = oldest != Long.MAX_VALUE && (createTime == 0 || oldest < createTime);
        if (hasMore) {
            oldestTime = oldest;
        }
        if (CollectionUtils.isNotBlank(msges)) {
            ms.addAll(msges);
        }
        // Newest first.
        sortList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @desc 以createTime 大的消息在前，小的消息在后的顺序排列
     */
    protected void sortList() {
        if (!CollectionUtils.isEmpty(ms)) {
            Collections.sort(ms, new Comparator<ImMessage>() {

                @Override
                public int compare(ImMessage lhs, ImMessage rhs) {
                    // Comparing rhs to lhs reverses the natural order; Collections.sort is stable,
                    // so messages with equal times keep their relative order.
                    return Long.valueOf(rhs.getCreateTime()).compareTo(lhs.getCreateTime());
                }
            });
        }
    }

    @OnClick(R.id.backIv)
    private void clickBack(View v) {
        finish();
    }

    /**
     * Every thumbnail shares the activity itself as its click listener; onClick tells them apart
     * by tag.
     */
    private View.OnClickListener getOnClickListener() {
        return this;
    }

    @Override
    public void onClick(View v) {
        String url = (String) v.getTag();
        KIntent intent = new KIntent(getThisActivity());
        // Passes a one-element array, so the pager shows only the tapped image at index 0.
        intent.imagePagerAct(new String[] { url }, 0, groupId, false);
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // getView treats each position as a row covering messages position*3 to position*3+2,
            // and one extra position is added for the footer while hasMore.
            int size = CollectionUtils.size(ms, 3);
            size += hasMore ? 1 : 0;
            return size;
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
                // The footer is inflated fresh each time rather than reused from convertView.
                convertView = inflate(R.layout.row_more);
                // Drawing the footer loads the page older than the oldest fetched message.
                getMessages(oldestTime);
                return convertView;
            }
            ViewHandler vh;
            if (convertView == null) {
                convertView = inflate(R.layout.row_image);
                vh = new ViewHandler();
                vh.ivs = new ArrayList<>();
                vh.ivs.add(findImageViewById(convertView, R.id.iv1));
                vh.ivs.add(findImageViewById(convertView, R.id.iv2));
                vh.ivs.add(findImageViewById(convertView, R.id.iv3));
                for (ImageView iv : vh.ivs) {
                    ViewUtils.setWH(iv, perW, perW);
                }

                convertView.setTag(vh);
            } else {
                vh = (ViewHandler) convertView.getTag();
            }

            for (int i = 0; i < 3; i++) {
                int index = position * 3 + i;
                ImageView imageView = vh.ivs.get(i);
                // Cells past the end of ms are hidden, e.g. with 7 messages row 2 shows index 6
                // and hides 7 and 8.
                if (index < ms.size()) {
                    ImMessage message = ms.get(index);
                    String iconUrl = message.getIconUrl();
                    BackgroudUtils.setImageView(imageView, iconUrl, R.drawable.default_avatar);
                    viewShow(imageView);

                    // The tag carries the URL opened on tap: the media URL when present, otherwise
                    // the icon URL.
                    imageView.setTag(TextUtils.isEmpty(message.getMediaUrl()) ? message.getIconUrl() : message.getMediaUrl());
                    imageView.setOnClickListener(getOnClickListener());
                } else {
                    viewHidden(imageView);
                }
            }
            return convertView;
        }

        private class ViewHandler {
            public List<ImageView> ivs;
        }
    }
}
