/*
 * Shows music categories as a two-column grid with a name and icon per cell, on a list whose rows
 * each hold two cells. The category list is fetched from BoxAPI only when none is held yet, so a
 * view rebuilt on the same fragment instance reuses it. The callback stores the list and redraws
 * the adapter, which maps row p to items 2p and 2p+1, hides cells past the end and gives the last
 * row a d66 bottom margin. Each visible cell carries its MusicCategory as a tag, and clicks open
 * categoryMusicAct with its id and name.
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

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.model.MusicCategory;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.base.BaseFragment;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CategoryFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.lv)
    private RefreshListView lv;

    /**
     * Kept on the fragment across view rebuilds; null until the BoxAPI callback sets it.
     */
    private List<MusicCategory> categories;

    /**
     * Bottom margin in pixels for the last row; the cast drops any fraction of getDimension.
     */
    private int d66;

    private CategoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate(R.layout.category_fragment, inflater, container);

        d66 = (int) getResources().getDimension(R.dimen.d66);

        // Both pull gestures are off, so there is no way to reload from the list itself.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);
        adapter = new CategoryAdapter();
        lv.setAdapter(adapter);

        // Fetch only when CollectionUtils.isEmpty reports nothing held; a list that came back
        // empty is fetched again on the next view creation.
        if (CollectionUtils.isEmpty(categories)) {
            final BoxAPI boxAPI = new BoxAPI();
            boxAPI.musicTypeList(new ModelListCallBack<MusicCategory>() {
                @Override
                public void callBack(int code, String desc, List<MusicCategory> list) {
                    // code and desc are ignored; whatever list the callback carries replaces
                    // categories.
                    categories = list;
                    // Guard for a callback that runs before the adapter is created.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        return view;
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

        // The tag is the MusicCategory that setCategory stored on this cell.
        MusicCategory language = (MusicCategory) v.getTag();
        getIntents().categoryMusicAct(language.getId(), language.getName());
    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count for two categories per row; setCategory hides cells past the end, so a
            // last row may show only its left cell.
            int size = CollectionUtils.size(categories, 2);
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

                convertView = inflate(R.layout.row_select_music_category);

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


            // Row p shows items 2p and 2p+1; e.g. row 2 shows items 4 and 5.
            int index1 = position * 2;
            setCategory(vh.vh1, index1);
            int index2 = position * 2 + 1;
            setCategory(vh.vh2, index2);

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


        private void setCategory(ViewHandler vh, int index) {
            // Past the end of categories the cell is hidden, which covers the empty right cell
            // when the count is odd.
            if (index >= CollectionUtils.size(categories)) {

                viewHidden(vh.itemLl);


            } else {
                MusicCategory language = categories.get(index);
                // A recycled cell may have been hidden by an earlier bind, so visibility is
                // restored.
                vh.itemLl.setVisibility(View.VISIBLE);
                setText(vh.itemNameTv, language.getName());
                // Icon source comes from KApplication.selectMusicPic on the category's iconImg,
                // with default_avatar passed as the fallback drawable.
                BackgroudUtils.setImageView(vh.itemIconIv, KApplication.getInstance().selectMusicPic(language.getIconImg()), R.drawable.default_avatar);
                // This tag is what clickItem reads on click.
                vh.itemLl.setTag(language);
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


        /**
         * One holder class serves two roles: the row holder fills vh1, vh2 and totalLl, and each
         * cell holder fills the item views.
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
}
