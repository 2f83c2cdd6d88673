/*
 * Shows TopType entries as a two-column grid on a list whose rows each hold two cells, loaded once
 * from TopAPI when the view is created. The callback stores the list and redraws the adapter,
 * which maps row p to items 2p and 2p+1 and hides cells past the end. Each visible cell carries
 * its TopType as a tag; clicks come back to this fragment, which opens bandMusicAct with that
 * type's id and name. The last row gets a bottom margin of d66.
 */
package cn.com.dratavia.kpar.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.api.TopAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.model.TopType;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.base.BaseFragment;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class BrandFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.lv)
    private RefreshListView lv;


    /**
     * Bottom margin in pixels for the last row; the cast drops any fraction of getDimension.
     */
    private int d66;

    /**
     * Null until the TopAPI callback sets it.
     */
    private List<TopType> topTypes;
    private BandAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(R.layout.band_fragment, inflater, container);
        // Both pull gestures are off, so the list loads only once per view creation.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);


        d66 = (int) getResources().getDimension(R.dimen.d66);

        adapter = new BandAdapter();
        lv.setAdapter(adapter);
        // Started after the adapter is set so the callback has something to notify.
        getTopTypes();
        return view;
    }



    private void getTopTypes() {


        TopAPI topAPI = new TopAPI();
        topAPI.type(new ModelListCallBack<TopType>() {
            @Override
            public void callBack(int code, String desc, List<TopType> list) {
                // code and desc are ignored; whatever list the callback carries replaces topTypes.
                topTypes = list;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }


    /**
     * Returns this fragment, so cell clicks arrive at onClick.
     */
    public View.OnClickListener getOnClickListener() {
        return this;
    }

    @Override
    public void onClick(View v) {

        // Only itemLl clicks are handled; other ids do nothing.
        switch (v.getId()) {

            case R.id.itemLl:
                clickItem(v);
                break;
        }

    }


    private void clickItem(View v) {
        // The tag is the TopType that setLanguage stored on this cell; a null tag is ignored.
        TopType topType = (TopType) v.getTag();
        if (topType != null) {
            getIntents().bandMusicAct(topType.getId(), topType.getName());
        }
    }

    private class BandAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count for two types per row; setLanguage hides cells past the end, so a last row
            // may show only its left cell.
            int size = CollectionUtils.size(topTypes, 2);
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHandler vh;
            // Rows without a holder tag are inflated and both cell holders built once; recycled
            // rows reuse the tagged holder.
            if (convertView == null || convertView.getTag() == null) {

                convertView = inflate(R.layout.row_select_music_band);

                vh = new ViewHandler();
                LinearLayout totalLl = findLinearLayoutById(convertView, R.id.totalLl);

                // The row layout's totalLl must hold the two cells as its first and second
                // children.
                View childAt1 = totalLl.getChildAt(0);
                vh.vh1 = new ViewHandler();
                setViewHandler(vh.vh1, childAt1);

                View childAt2 = totalLl.getChildAt(1);
                vh.vh2 = new ViewHandler();
                setViewHandler(vh.vh2, childAt2);

                vh.totalLl = findLinearLayoutById(convertView, R.id.totalLl);

                convertView.setTag(vh);
            } else {
                vh = (ViewHandler) convertView.getTag();

            }


            // Row p shows items 2p and 2p+1; e.g. row 3 shows items 6 and 7.
            int index1 = position * 2;
            setLanguage(vh.vh1, index1);
            int index2 = position * 2 + 1;
            setLanguage(vh.vh2, index2);

            //重新设置
            vh.vh1.itemLl.setOnClickListener(getOnClickListener());
            vh.vh2.itemLl.setOnClickListener(getOnClickListener());

            // Setting 0 on other rows clears the d66 margin from a recycled view that was last
            // earlier.
            if (isLastItem(position)) {
                ViewUtils.setBottomMargin(vh.totalLl, d66);
            } else {
                ViewUtils.setBottomMargin(vh.totalLl, 0);
            }

            return convertView;
        }


        private void setLanguage(ViewHandler vh, int index) {
            // Past the end of topTypes the cell is hidden, which covers the empty right cell when
            // the count is odd.
            if (index >= CollectionUtils.size(topTypes)) {

                viewHidden(vh.itemLl);


            } else {
                TopType topType = topTypes.get(index);
                // A recycled cell may have been hidden by an earlier bind, so visibility is
                // restored.
                vh.itemLl.setVisibility(View.VISIBLE);
                setText(vh.itemNameTv, topType.getName());
                // This tag is what clickItem reads on click.
                vh.itemLl.setTag(topType);
                vh.itemLl.setOnClickListener(getOnClickListener());
            }
        }


        private void setViewHandler(ViewHandler vh, View v) {


            vh.itemRl = findRelativeLayoutById(v, R.id.itemRl);
            // itemLl is looked up as a RelativeLayout, so in the cell layout it must be one.
            vh.itemLl = findRelativeLayoutById(v, R.id.itemLl);
            vh.itemIconIv = findImageViewById(v, R.id.itemIconIv);
            vh.itemNameTv = findTextViewById(v, R.id.itemNameTv);
        }


        @Override
        public Context getContext() {
            // Hands the adapter base the hosting activity as its context.
            return getActivity();
        }
    }


    /**
     * One holder class serves two roles: the row holder fills vh1, vh2 and totalLl, and each cell
     * holder fills the item views.
     */
    private class ViewHandler {

        public RelativeLayout itemRl;
        public RelativeLayout itemLl;
        public ImageView itemIconIv;
        public TextView itemNameTv;

        public ViewHandler vh1;
        public ViewHandler vh2;

        public LinearLayout totalLl;
    }
}
