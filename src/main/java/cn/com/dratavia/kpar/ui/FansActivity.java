/*
 * Shows the user's fans in the generic paging list. The screen layout is set in onCreateBefore,
 * each row uses row_friends, and getList issues the fans request through UserAPI with a list
 * callback.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;

import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.ui.base.ListMoreActivity;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class FansActivity extends ListMoreActivity<User> {

    @OnClick(R.id.backIb)
    private void clickBack(View v) {
        finish();
    }

    @Override
    protected void onCreateBefore(Bundle savedInstanceState) {
        setContentView(R.layout.fans_act);
    }

    @Override
    protected int getRowLayoutResource() {
        return R.layout.row_friends;
    }

    @Override
    protected void setViewHandler(int position, Object viewHandler, User t) {
        
    }

    @Override
    protected Object getViewHandler(View view) {
        return null;
    }

    @Override
    protected String getLastId() {
        return null;
    }

    @Override
    protected void initLastId() {
        
    }

    @Override
    protected void getList(String lastId) {
        new UserAPI().fans(new ModelListCallBack<User>() {
            @Override
            public void callBack(int state, String message, List<User> list) {
            }
        });
    }

}
