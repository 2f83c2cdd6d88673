/*
 * Base activity for a list paged by a last-item id. Pull-to-refresh reloads from the default id,
 * and binding the extra footer row requests the next page. Subclasses supply the row layout,
 * holder binding, id handling and the fetch in getList, which must hand its result to dealList.
 * dealList replaces the list when the id equals the default and appends otherwise, then redraws
 * the adapter and stops the refresh animation. The loadingMore flag keeps the footer from starting
 * a second request while one is pending.
 */
package cn.com.dratavia.kpar.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可上滑更多的ListView只支持下拉刷新不支持上滑加载的 的Activity
 *
 * @param <T> 绑定的model
 */
public abstract class ListMoreActivity<T> extends BaseActivity {


    protected RefreshListView lv;
    protected String defaultLastId;

    protected ListMoreAdapter adapter;
    protected boolean hasMore;
    /**
     * Set when the footer starts a fetch and cleared only by dealList, so further footer binds
     * request nothing until that page is handled.
     */
    private boolean loadingMore;
    /**
     * Stays null until the first page that passes isNotBlank arrives.
     */
    protected List<T> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout holding R.id.lv must already be set by this point, or findViewById returns
        // null and the next line fails.
        onCreateBefore(savedInstanceState);
        lv = (RefreshListView) findViewById(R.id.lv);
        // Later pages come from binding the footer row instead.
        lv.setPullLoadEnable(false);//不支持上滑加载更多
        adapter = new ListMoreAdapter();
        lv.setAdapter(adapter);
        lv.setRefreshListViewListener(new RefreshListView.RefreshListViewListener() {
            @Override
            public void onRefresh() {
                // Subclass resets its paging ids, then the default id makes dealList discard the
                // old list.
                initLastId();
                getList(getDefaultLastId());
            }

            @Override
            public void onLoadMore() {


            }
        });

        lv.init();
    }

    /**
     * Callback that getList implementations must call. Example with default "0": refresh gets
     * [a,b] and list becomes [a,b]; a footer fetch with id "17" gets [c] and list becomes [a,b,c];
     * a later page failing isNotBlank sets hasMore false, keeps the list and drops the footer.
     */
    protected void dealList(String lastId, List<T> tList) {
        loadingMore = false;
        // At first hasMore only records whether this page passed isNotBlank; the list is touched
        // only when it did.
        this.hasMore = CollectionUtils.isNotBlank(tList);
        if (hasMore) {
            // A null list or the default id (a refresh) starts a new list; any other id appends.
            // Calling equals on the default id means a null lastId does not throw here.
            if (list == null || getDefaultLastId().equals(lastId)) {
                list = new ArrayList<T>();
            }
            list.addAll(tList);
        }
        // Subclasses can override hasMore() to end paging, e.g. on a short page, and the field
        // takes that answer before the adapter counts rows.
        this.hasMore = hasMore();
        updateAdapter();
        // Ends the refresh animation whether the call came from pull-to-refresh or from the
        // footer.
        lv.stopRefresh();
    }

    /**
     * Default keeps the page-based value set just before in dealList.
     */
    protected boolean hasMore() {
        return hasMore;
    }

    private void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Protected route for subclasses to redraw after changing list themselves; same effect as
     * updateAdapter.
     */
    protected void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取默认的最后位置ID 如果是时间倒叙就传0，升序，传一个很大的数,
     *
     * @return
     */
    protected String getDefaultLastId() {
        // dealList compares lastId with this using equals, so an override must return exactly the
        // string the refresh passes to getList.
        return "0";
    }


    /**
     * 真实Adaper的getItem
     */
    protected Object getAdapterItem(int position) {
        // ListMoreAdapter.getItem returns this, so items are null unless overridden.
        return null;
    }

    /**
     * 真实Adaper的getItemId
     */
    protected long getAdapterItemId(int position) {
        return 0L;
    }

    /**
     * 在 onCreate最开始的地方调用
     */
    protected abstract void onCreateBefore(Bundle savedInstanceState);

    /**
     * 获得单行的LayoutResource
     */
    protected abstract int getRowLayoutResource();

    /**
     * 根据行View 获得Handler
     *
     * @param view 行View
     * @return
     */
    protected abstract Object getViewHandler(View view);

    /**
     * 把数据设置到Handler上
     *
     * @param position 行位置
     * @param handler  通过 getViewHandler返回的Handler
     * @param t        对应的数据
     */
    protected abstract void setViewHandler(int position, Object handler, T t);

    /**
     * 获得真实last传过来 lastId
     */
    protected abstract String getLastId();

    /**
     * 初始化LastId,默认这个 lastId 和 getLastId 是不相等的 ,一般初始化这两个ID
     */
    protected abstract void initLastId();

    /**
     * 根据lastId 获取 list,并且成功后调用dealList(lastId,tList)把数据放进来, 获取的时候,如果数据为null或者数量小于 pageSize，就把 hasMore=false
     */
    protected abstract void getList(String lastId);

    /**
     * Shows every list item plus one footer row while hasMore is true; data rows are built and
     * bound through the subclass's holder callbacks.
     */
    private class ListMoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = CollectionUtils.size(list);
            // Example: 20 items with hasMore true give 21 rows, the last being the footer.
            return size + (hasMore ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return getAdapterItem(position);
        }

        @Override
        public long getItemId(int position) {
            return getAdapterItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binding the footer requests the next page unless one is pending; dealList then
            // updates hasMore, and the footer goes away when a page comes back empty.
            if (isLastItem(position) && hasMore) {
                // The footer always gets a fresh row_more view and never reuses convertView, which
                // may be a data row.
                convertView = inflate(R.layout.row_more);
                if (!loadingMore) {
                    loadingMore = true;
                    getList(getLastId());//会自动设置  hasMore=false
                }
            } else {
                Object handler;
                // The footer view is given no tag here, so when it is recycled into a data
                // position it is replaced by a new row rather than bound.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflate(getRowLayoutResource());
                    handler = getViewHandler(convertView);
                    convertView.setTag(handler);
                } else {
                    handler = convertView.getTag();
                }

                // Data rows index list directly by position.
                setViewHandler(position, handler, list.get(position));
            }

            return convertView;
        }


        @Override
        public Context getContext() {
            // Hands the adapter base the hosting activity as its context.
            return getThisActivity();
        }
    }
}
