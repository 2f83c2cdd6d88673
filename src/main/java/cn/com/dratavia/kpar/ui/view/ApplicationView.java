package cn.com.dratavia.kpar.ui.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.lidroid.xutils.ViewUtils;

public class ApplicationView implements OnClickListener {

	private RelativeLayout applicationRl;
	private View applicationShadowView;
	private View applicationLl;
	private View applicationBtsLl;
	private Button applicationBt;
	private Button togetherBt;

	private int duration = 200;
	private boolean isInitGender;

	public ApplicationView(Context context, RelativeLayout rl) {
		applicationRl = rl;
		applicationShadowView = rl.findViewById(R.id.applicationShadowView);
		applicationLl = rl.findViewById(R.id.applicationLl);
		applicationBtsLl = rl.findViewById(R.id.applicationBtsLl);
		applicationBt = (Button) rl.findViewById(R.id.applicationBt);
		togetherBt = (Button) rl.findViewById(R.id.togetherBt);

		applicationShadowView.setOnClickListener(this);

		ViewUtils.measureView(applicationLl);
	}

	public void show() {
		applicationRl.setVisibility(View.VISIBLE);
		if (!isInitGender) {
			isInitGender = true;
			BackgroudUtils.setColorRoundView(applicationBt, "#ba2930", R.dimen.d8);
			BackgroudUtils.setColorRoundView(togetherBt, "#ba2930", R.dimen.d8);
		}

		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(duration);
		applicationShadowView.startAnimation(aa);

		TranslateAnimation ta = new TranslateAnimation(0, 0, applicationLl.getMeasuredHeight(), 0);
		ta.setDuration(duration);
		applicationLl.startAnimation(ta);
	}

	public void hidden() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, applicationLl.getMeasuredHeight());
		ta.setDuration(duration);
		applicationLl.startAnimation(ta);

		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(duration);
		applicationShadowView.startAnimation(aa);
		aa.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				applicationRl.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applicationShadowView:
			hidden();
			break;
		default:
			break;
		}
	}

}
