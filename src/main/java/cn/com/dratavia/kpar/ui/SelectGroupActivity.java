/*
 * Shows the cached groups as a pick list, with a leading "跳过" row, then opens party creation with
 * the chosen group or with none. With no cached groups it opens party creation at once with null
 * arguments and finishes. The selected adapter row is held in lastPosition: row 0 is the skip row,
 * and row k stands for groups[k-1]. clickNext turns that row back into a group, and getView uses
 * it to show the selection mark.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.GroupInfo;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class SelectGroupActivity extends BaseActivity {

    @ViewInject(R.id.groupShadowView)
    private View groupShadowView;
    @ViewInject(R.id.boxLl)
    private LinearLayout boxLl;

    @ViewInject(R.id.groupCancelBt)
    private Button groupCancelBt;

    @ViewInject(R.id.groupNextBt)
    private Button groupNextBt;

    @ViewInject(R.id.groupRlv)
    private RefreshListView groupRlv;

    private GroupAdapter adapter;
    private List<GroupInfo> groups;

    /**
     * Adapter row of the current choice; 0 selects the skip row and is the starting value.
     */
    private int lastPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_group_act);
        groups = Cache.getSelectGroups();
        // With nothing to choose from, party creation opens directly without a group.
        if (CollectionUtils.isEmpty(groups)) {
            getIntents().createPartyAct(null, null);
            finish();
        } else {
            groupRlv.setPullLoadEnable(false);
            groupRlv.setPullRefreshEnable(false);
            // Up to four groups, the list is sized to fit every row including the skip row; for
            // example, 3 groups give 4 × d142. Larger lists get the fixed height d742 instead.
            if (groups.size() <= 4) {
                int height = getIntDimension(R.dimen.d142) * (groups.size() + 1);
                ViewUtils.setHeight(groupRlv, height);
            } else {
                ViewUtils.setHeight(groupRlv, getIntDimension(R.dimen.d742));
            }

            adapter = new GroupAdapter();
            groupRlv.setAdapter(adapter);
            groupRlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The click position is shifted down by one, so list position 1 becomes
                    // adapter row 0, the skip row.
                    lastPosition = position - 1;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @OnClick({ R.id.groupCancelBt, R.id.groupShadowView })
    private void clickBack(View view) {
        finish();
    }

    @OnClick(R.id.groupNextBt)
    private void clickNext(View view) {
        // Hides the dialog box and its shade before starting the next screen.
        viewHidden(boxLl);
        viewHidden(groupShadowView);
        KIntent intents = getIntents();
        try {
            // A row k ≥ 1 maps to groups[k-1]. For the skip row, lastPosition - 1 is -1, so get
            // throws and the catch opens party creation without a group.
            GroupInfo groupInfo = groups.get(lastPosition - 1);
            logI("========gourpInfo:" + groupInfo);
            intents.createPartyAct(groupInfo.getId(), groupInfo.getGroupName());
        } catch (Exception e) {
            logThrowable(e);
            intents.createPartyAct(null, null);
        }
        finish();
    }

    @Override
    protected void finishAnim() {
        getIntents().alpha10020AndActRightIn();
    }

    /**
     * The handler is empty; registering it makes the box take its own taps.
     */
    @OnClick(R.id.boxLl)
    private void clickBox(View view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back goes through clickBack, which finishes; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack(null);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private class GroupAdapter extends BaseAdapter {
        @Override
        public Context getContext() {
            return getThisActivity();
        }

        @Override
        public int getCount() {
            int size = CollectionUtils.size(groups);
            // One extra row for the skip entry, but none when there are no groups.
            return size == 0 ? 0 : size + 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHandler vh;
            if (convertView == null) {
                convertView = inflate(R.layout.row_home_group);
                vh = new ViewHandler();
                vh.nameTv = findTextViewById(convertView, R.id.nameTv);
                vh.selectedIv = findImageViewById(convertView, R.id.selectedIv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHandler) convertView.getTag();
            }
            // The skip row is marked when lastPosition is 0, and a group row when its position
            // equals lastPosition, so only one row shows the mark.
            if (position == 0) {
                setText(vh.nameTv, "跳过");
                if (lastPosition != 0) {
                    viewHidden(vh.selectedIv);
                } else {
                    viewShow(vh.selectedIv);
                }
            } else {
                GroupInfo groupInfo = groups.get(position - 1);
                setText(vh.nameTv, groupInfo.getGroupName());
                if (position == lastPosition) {
                    viewShow(vh.selectedIv);
                } else {
                    viewHidden(vh.selectedIv);
                }
            }
            return convertView;
        }

        private class ViewHandler {
            public TextView nameTv;
            public ImageView selectedIv;
        }
    }
}
