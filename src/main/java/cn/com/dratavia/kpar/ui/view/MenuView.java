package cn.com.dratavia.kpar.ui.view;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.lidroid.xutils.ViewUtils;

public class MenuView implements OnClickListener {

	private RelativeLayout rootRl;
	private View shadowView;
	private LinearLayout totalLl;
	private LinearLayout ll;
	private TextView cancelTv;

	private int duration = 300;
	private boolean isInit;

	public MenuView(RelativeLayout rl) {
		rootRl = rl;
		shadowView = rl.findViewById(R.id.shadowView);
		totalLl = (LinearLayout) rl.findViewById(R.id.totalLl);
		ll = (LinearLayout) rl.findViewById(R.id.ll);
		cancelTv = (TextView) rl.findViewById(R.id.cancelTv);

		ViewUtils.measureView(totalLl);

		cancelTv.setOnClickListener(this);
		shadowView.setOnClickListener(this);
	}

	public void show() {
		rootRl.setVisibility(View.VISIBLE);
		if (!isInit) {
			isInit = true;
			BackgroudUtils.setColorRoundView(ll, "#ffffff", R.dimen.d47);
			BackgroudUtils.setColorRoundView(cancelTv, "#ffffff", R.dimen.d47);
		}

		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(duration);
		shadowView.startAnimation(aa);

		TranslateAnimation ta = new TranslateAnimation(0, 0, totalLl.getMeasuredHeight(), 0);
		ta.setDuration(duration);
		totalLl.startAnimation(ta);
	}

	public void hidden() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, totalLl.getMeasuredHeight());
		ta.setDuration(duration);
		totalLl.startAnimation(ta);

		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(duration);
		shadowView.startAnimation(aa);
		aa.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				rootRl.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shadowView:
		case R.id.cancelTv:
			hidden();
			break;
		default:
			break;
		}
	}

}
