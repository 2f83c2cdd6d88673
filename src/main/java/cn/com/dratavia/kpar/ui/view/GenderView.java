package cn.com.dratavia.kpar.ui.view;

import android.content.Context;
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

public class GenderView implements OnClickListener {

	private RelativeLayout genderRl;
	private TextView genderTv;
	private View genderShadowView;
	private LinearLayout genderTotalLl;
	private LinearLayout genderLl;
	private TextView manTv;
	private TextView womanTv;
	private TextView genderCancelTv;

	private int gender;

	private boolean isInitGender;

	private int duration = 200;
	
	private Context context;

	public GenderView(Context context, RelativeLayout rl, TextView tv) {
		this.context=context;
		genderRl = rl;
		genderTv = tv;
		genderShadowView = rl.findViewById(R.id.genderShadowView);
		genderTotalLl = (LinearLayout) rl.findViewById(R.id.genderTotalLl);
		genderLl = (LinearLayout) rl.findViewById(R.id.genderSelectLl);
		manTv = (TextView) rl.findViewById(R.id.manTv);
		womanTv = (TextView) rl.findViewById(R.id.womanTv);
		genderCancelTv = (TextView) rl.findViewById(R.id.genderCancelTv);

		ViewUtils.measureView(genderTotalLl);

		genderCancelTv.setOnClickListener(this);
		genderShadowView.setOnClickListener(this);

		manTv.setOnClickListener(this);
		womanTv.setOnClickListener(this);
	}

	public void show() {
		genderRl.setVisibility(View.VISIBLE);
		if (!isInitGender) {
			isInitGender = true;
			BackgroudUtils.setColorRoundView(genderLl, "#ffffff", R.dimen.d13);
			BackgroudUtils.setColorRoundView(genderCancelTv, "#ffffff", R.dimen.d13);
		}

		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(duration);
		genderShadowView.startAnimation(aa);

		TranslateAnimation ta = new TranslateAnimation(0, 0, genderTotalLl.getMeasuredHeight(), 0);
		ta.setDuration(duration);
		genderTotalLl.startAnimation(ta);
	}

	public void hidden() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, genderTotalLl.getMeasuredHeight());
		ta.setDuration(duration);
		genderTotalLl.startAnimation(ta);

		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(duration);
		genderShadowView.startAnimation(aa);
		aa.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				genderRl.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.genderShadowView:
		case R.id.genderCancelTv:
			hidden();
			break;
		case R.id.manTv:
			clickMan();
			break;
		case R.id.womanTv:
			clickWoman();
			break;
		default:
			break;
		}
	}

	private void clickWoman() {
		hidden();
		gender = 2;
		setGender();
	}

	private void clickMan() {
		hidden();
		gender = 1;
		setGender();
	}

	private void setGender() {
		if (genderTv != null) {
			genderTv.setText(gender==2?"女":"男");
		}
	}

	public String getGender() {
		return gender == 0 ? null : gender + "";
	}

}
