/*
 * List adapter that shows one host row for each entry of a string list, and opens a user detail
 * screen when a row is tapped. Only the list's size is read; its strings are never shown.
 * Subclasses supply the Context through getContext, which inflate and the click handler both use.
 */
package cn.com.dratavia.kpar.ui.party;

import android.view.View;
import android.view.ViewGroup;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class HostAdapter extends BaseAdapter {

    private List<String> hosts;

    @Override
    public int getCount() {
        return CollectionUtils.size(hosts);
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
        View v = inflate(R.layout.row_host);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row starts the same userDetailAct1230 call, whatever its position.
                new KIntent(getContext()).userDetailAct1230();
            }
        });
        return v;
    }

    public void addList(ArrayList<String> list) {
        // The caller's list is kept by reference, so later edits to it appear after the next
        // notifyDataSetChanged.
        this.hosts = list;
        notifyDataSetChanged();
    }
}
