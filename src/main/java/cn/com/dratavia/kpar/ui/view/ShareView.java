/*
 * Drives a share panel inside a given RelativeLayout. show makes it visible, fades in the shadow
 * view and slides the panel up from its own height below. hidden runs both animations backwards
 * and sets the layout GONE when the fade ends, and taps on the shadow or the close button call
 * hidden.
 */
package cn.com.dratavia.kpar.ui.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.ViewUtils;

public class ShareView implements View.OnClickListener {

	private int duration = 200;
	private RelativeLayout shareRl;
	private LinearLayout shareLl;
	private View shareShadowView;

	public ShareView(Context context, RelativeLayout shareRl) {
		this.shareRl = shareRl;
		this.shareLl = (LinearLayout) shareRl.findViewById(R.id.shareLl);
		this.shareShadowView = shareRl.findViewById(R.id.shareShadowView);

		// Measures the panel up front so getMeasuredHeight gives the slide distance even before
		// the first layout pass.
		ViewUtils.measureView(shareLl);

		shareShadowView.setOnClickListener(this);
		shareRl.findViewById(R.id.closeIb).setOnClickListener(this);
	}

	public void show() {
		shareRl.setVisibility(View.VISIBLE);
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(duration);
		shareShadowView.startAnimation(aa);

		TranslateAnimation ta = new TranslateAnimation(0, 0, shareLl.getMeasuredHeight(), 0);
		ta.setDuration(duration);
		shareLl.startAnimation(ta);
	}

	public void hidden() {

		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, shareLl.getMeasuredHeight());
		ta.setDuration(duration);
		shareLl.startAnimation(ta);

		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(duration);
		shareShadowView.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE is set only after the fade, so the exit animations stay visible while they
				// run.
				shareRl.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareShadowView:
		case R.id.closeIb:
			hidden();
			break;

		default:
			break;
		}

	}

}
