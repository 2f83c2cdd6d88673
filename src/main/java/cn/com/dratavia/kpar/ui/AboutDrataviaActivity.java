/*
 * Shows the about screen: the app's version name goes into the version label with a "Beta V"
 * prefix, and that label gets a rounded, colored background. The back button closes the screen.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AboutDrataviaActivity extends BaseActivity {
	@ViewInject(R.id.logoIv)
	private ImageView logoIv;
	@ViewInject(R.id.versionTv)
	private TextView versionTv;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.about_dratavia_act);
		String version = MobileUtils.getVersionName();
		// The label text is built from the current version name, so "2.1" becomes "Beta V2.1".
		setText(versionTv, "Beta V" + version);

		BackgroudUtils.setColorRoundView(versionTv, //
				"#ffffff", R.dimen.d37, //
				"#a0a0a0", R.dimen.d3);
	}

	@OnClick(R.id.back)
	private void clickBack(View v) {
		finish();
	}

}
