/*
 * Builds a host list page: getView inflates the refresh_listview layout, binds a HostAdapter that
 * takes its context from this view's abstract getContext, and then fills it. getHosts must run
 * after the adapter is created, because it writes into that adapter.
 */
package cn.com.dratavia.kpar.ui.party;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import java.util.ArrayList;

public abstract class HostView {

    private RefreshListView rlv;
    private HostAdapter adapter;

    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.refresh_listview, null, false);
        rlv = (RefreshListView) v.findViewById(R.id.lv);
        adapter = new HostAdapter() {
            @Override
            public Context getContext() {
                return HostView.this.getContext();
            }
        };
        rlv.setAdapter(adapter);
        getHosts();
        return v;
    }

    private void getHosts() {
        // Ten empty strings produce ten host rows, because HostAdapter reads only the count.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            list.add("");
        }
        adapter.addList(list);
    }

    public abstract Context getContext();
}
