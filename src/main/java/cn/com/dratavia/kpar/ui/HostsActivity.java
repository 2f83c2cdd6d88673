/*
 * Shows a back-navigable list backed by HostAdapter, which is wired to the refresh list on
 * creation and filled at once with ten empty strings as placeholder rows.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.party.HostAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class HostsActivity extends BaseActivity {

    @ViewInject(R.id.lv)
    private RefreshListView lv;

    private HostAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hosts_act);

        // The anonymous subclass supplies the Context the adapter asks for, which is this
        // activity.
        adapter = new HostAdapter() {

            @Override
            public Context getContext() {
                return getThisActivity();
            }
        };

        lv.setAdapter(adapter);

        getHosts();

    }

    private void getHosts() {

        // 十条空的占位数据
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            list.add("");
        }

        // The placeholders are appended to whatever the adapter already holds, so calling getHosts
        // again would add ten more.
        adapter.addList(list);
    }

    @OnClick(R.id.backBt)
    private void clickBack(View view) {
        finish();
    }
}
