/*
 * Static screen showing the banner_act layout. Its more button opens the hosts screen through
 * getIntents, and its back icon closes it.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;

import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.view.annotation.event.OnClick;

public class BannerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_act);
	}

	@OnClick(R.id.moreIb)
	private void clickMore(View view) {
		getIntents().hostsAct();
	}

	@OnClick(R.id.backIv)
	private void clickBack(View view) {
		finish();
	}
}
