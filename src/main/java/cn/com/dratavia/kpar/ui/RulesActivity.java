/*
 * Shows the fixed rules layout with a back button. The finish it calls is BaseActivity's, so the
 * closing transition plays as well.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;

import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 用户协议: the rules a new user agrees to.
 */
public class RulesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules_act);
    }

    @OnClick(R.id.backIb)
    private void clickBack(View view) {
        finish();
    }
}
