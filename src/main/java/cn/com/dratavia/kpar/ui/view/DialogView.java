package cn.com.dratavia.kpar.ui.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;

public class DialogView {
	private Context context;
	private View dialogView;
	private TextView titleTv;
	private TextView contentTv;
	private View shadowView;
	private LinearLayout dialogLl;
	private Button okBt;
	private Button cancelBt;
	private long duration = 200;

	private OnClickListener onShadowClickListener;
	private OnClickListener onCancelClickListener;
	private OnClickListener onOkClickListener;

	private Object data;

	public DialogView(Context context, View dialogView) {
		this.context = context;
		this.dialogView = dialogView;
		titleTv = (TextView) dialogView.findViewById(R.id.titleTv);
		contentTv = (TextView) dialogView.findViewById(R.id.contentTv);
		shadowView = dialogView.findViewById(R.id.shadowView);
		dialogLl = (LinearLayout) dialogView.findViewById(R.id.dialogLl);
		okBt = (Button) dialogView.findViewById(R.id.okBt);
		cancelBt = (Button) dialogView.findViewById(R.id.cancelBt);
		OnClickListener onClickLinstener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidden();
			}
		};
		cancelBt.setOnClickListener(onClickLinstener);
		shadowView.setOnClickListener(onClickLinstener);
		okBt.setOnClickListener(onClickLinstener);
		dialogLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return this.data;
	}

	public void setOkBtText(String text) {
		if (okBt != null && TextUtils.isNotBlank(text)) {
			okBt.setText(text);
		}
	}

	public void setCancelBtText(String text) {
		if (cancelBt != null && TextUtils.isNotBlank(text)) {
			cancelBt.setText(text);
		}
	}

	public void setTitle(String title) {
		if (titleTv != null) {
			if (TextUtils.isEmpty(title)) {
				titleTv.setVisibility(View.GONE);
			} else {
				titleTv.setVisibility(View.VISIBLE);
				titleTv.setText(title);
			}
		}
	}

	public void setContent(String content) {
		if (contentTv != null) {
			if (TextUtils.isEmpty(content)) {
				contentTv.setText("");
			} else {
				contentTv.setText(content);
			}
		}
	}

	public void setOnClickOkBt(OnClickListener onClickListener) {
		okBt.setOnClickListener(onClickListener);
	}

	public void setOnClickCancelBt(OnClickListener onClickListener) {
		cancelBt.setOnClickListener(onClickListener);
	}

	public void setOnClickShadowBt(OnClickListener onClickListener) {
		shadowView.setOnClickListener(onClickListener);
	}

	public void show() {
		dialogView.setVisibility(View.VISIBLE);
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(duration);
		shadowView.startAnimation(aa);

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha0to100andtranslate100to0);
		animation.setDuration(duration);
		dialogLl.startAnimation(animation);
	}

	public void hidden() {
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(duration);
		shadowView.startAnimation(aa);

		Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha100to0andtranslate0to100);
		animation.setDuration(duration);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				dialogView.setVisibility(View.GONE);
			}
		});
		dialogLl.startAnimation(animation);
	}

}
