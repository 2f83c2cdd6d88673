package cn.com.dratavia.kpar.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Static helpers that run fade and vertical slide animations on a view and set its visibility
 * around them; overloads without a duration use 300 ms. The "in" variants make the view visible
 * before animating. The "out" variants set it to GONE in the animation's end callback and detach
 * the listener there.
 */
public class AnimationUtils {
	public static void setAlpha0to1(final View view) {
		setAlpha0to1(view, 300);
	}

	public static void setAlpha0to1(final View view, long millis) {
		// The view is made visible first so the fade is drawn from its first frame.
		view.setVisibility(View.VISIBLE);
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(millis);
		view.startAnimation(aa);
	}

	public static void setAlpha1to0(final View view) {
		setAlpha1to0(view, 300);
	}

	public static void setAlpha1to0(final View view, long millis) {
		final AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(millis);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Detaching the listener releases this callback's hold on the view once it has
				// run.
				aa.setAnimationListener(null);
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(aa);
	}

	public static void setTranslateTopIn(final View view, int viewH) {
		// The negative start offset places the view one height above its resting spot, so it
		// slides down into place.
		setTranslateTopIn(view, -viewH, 0, 300);
	}

	/**
	 * A call with an int third argument binds to the (h1, h2) overload instead; pass a long such
	 * as 300L to reach this one.
	 */
	public static void setTranslateTopIn(final View view, int viewH, long duration) {
		setTranslateTopIn(view, -viewH, 0, duration);
	}

	public static void setTranslateTopIn(final View view, int h1, int h2) {
		setTranslateTopIn(view, h1, h2, 300);
	}

	public static void setTranslateTopIn(final View view, int h1, int h2, final long duration) {
		view.setVisibility(View.VISIBLE);
		TranslateAnimation ta = new TranslateAnimation(0, 0, h1, h2);
		ta.setDuration(duration);
		view.startAnimation(ta);
	}

	public static void setTranslateTopOut(final View view, int viewH) {
		// This resolves to the three-int overload, so it runs for 300 ms and leaves the view one
		// height above where it started.
		setTranslateTopOut(view, 0, -viewH);
	}

	public static void setTranslateTopOut(final View view, int viewH, long duration) {
		setTranslateTopOut(view, 0, -viewH, duration);
	}

	public static void setTranslateTopOut(final View view, int h1, int h2) {
		setTranslateTopOut(view, h1, h2, 300);
	}

	public static void setTranslateTopOut(final View view, int h1, int h2, final long duration) {
		final TranslateAnimation ta = new TranslateAnimation(0, 0, h1, h2);
		ta.setDuration(duration);
		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ta.setAnimationListener(null);
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(ta);
	}

}
