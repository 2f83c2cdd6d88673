/*
 * Fragment version of the id-paged list. It inflates the subclass layout, wires a RefreshListView
 * with pull-to-refresh on and pull-up loading off, and requests the first page from the default id
 * before onCreateViewAfter runs. Paging is driven by binding the footer row, which calls getList
 * with the subclass's current last id; getList must pass results to dealList, which replaces the
 * list on the default id and appends otherwise. There is no pending-request flag, so every bind of
 * the footer starts another fetch.
 */
package cn.com.dratavia.kpar.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ListMoreFragment<T> extends BaseFragment {

    protected RefreshListView lv;

    protected ListMoreAdapter adapter;
    protected boolean hasMore;
    protected List<T> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // R.id.lv must be inside the layout from getLayoutResource().
        View view = inflate(getLayoutResource(), inflater, container);
        lv = (RefreshListView) view.findViewById(R.id.lv);
        lv.setPullLoadEnable(false);
        adapter = new ListMoreAdapter();
        lv.setAdapter(adapter);
        lv.setRefreshListViewListener(new RefreshListView.RefreshListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads from the default id, making dealList start a new list; there is
                // no initLastId step here, so getLastId must follow the list by itself.
                getList(getDefaultLastId());
            }

            @Override
            public void onLoadMore() {


            }
        });

        // lv and adapter are set before this first fetch, so a result handled at once can already
        // redraw and stop the refresh.
        getList(getDefaultLastId());
        onCreateViewAfter(inflater, container, savedInstanceState);
        return view;
    }

    protected void dealList(String lastId, List<T> tList) {
        // hasMore is only whether the page passed isNotBlank; with no hasMore() hook here, paging
        // ends only on a page that fails that check.
        this.hasMore = CollectionUtils.isNotBlank(tList);
        if (hasMore) {
            // Default id means a refresh and a new list; any other id appends. Example: "0" with
            // [a,b] gives [a,b]; a later id with [c] gives [a,b,c].
            if (list == null || getDefaultLastId().equals(lastId)) {
                list = new ArrayList<T>();
            }
            list.addAll(tList);
        }
        updateAdapter();
        lv.stopRefresh();
    }

    private void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty hook run at the end of onCreateView, after the first fetch has been requested.
     */
    protected void onCreateViewAfter(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    /**
     * 获取默认的最后位置ID 如果是时间倒叙就传0，升序，传一个很大的数,
     *
     * @return
     */
    protected String getDefaultLastId() {
        return "0";
    }


    /**
     * 真实Adaper的getItem
     */
    protected Object getAdapterItem(int position) {
        return null;
    }

    /**
     * 真实Adaper的getItemId
     */
    protected long getAdapterItemId(int position) {
        return 0L;
    }

    /**
     * 获得 Fragment 的LayoutResource
     */
    protected abstract int getLayoutResource();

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
     * @param handler 通过 getViewHandler返回的Handler
     * @param t       对应的数据
     */
    protected abstract void setViewHandler(Object handler, T t);

    /**
     * 获得真实last传过来 lastId
     */
    protected abstract String getLastId();

    /**
     * 根据lastId 获取 list,并且成功后调用dealList(lastId,tList)把数据放进来, 获取的时候,如果数据为null或者数量小于 pageSize，就把 hasMore=false
     */
    protected abstract void getList(String lastId);

    private class ListMoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int size = CollectionUtils.size(list);
            // One extra row for the footer while hasMore is true; e.g. 10 items give 11 rows.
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
            if (isLastItem(position) && hasMore) {
                convertView = inflate(R.layout.row_more);
                // Nothing guards this call, so the footer keeps requesting on every bind until
                // dealList clears hasMore.
                getList(getLastId());//会自动设置  hasMore=false
            } else {
                Object handler;
                // Views without a holder tag, including a recycled footer, are replaced by a
                // freshly inflated row.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = inflate(getRowLayoutResource());
                    handler = getViewHandler(convertView);
                    convertView.setTag(handler);
                } else {
                    handler = convertView.getTag();
                }

                // The row position is not passed to the binder, only its holder and item.
                setViewHandler(handler, list.get(position));
            }

            return convertView;
        }


        @Override
        public Context getContext() {
            // Hands the adapter base the hosting activity as its context.
            return getActivity();
        }
    }
}
