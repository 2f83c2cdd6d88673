/*
 * Drives the tab bar above the user party pager: tab clicks switch pages, page changes recolour
 * the tabs, and scrolling slides an indicator image under them. Each tab is a TextView child of
 * tagsLl whose index is stored as its tag, and the child count also sets the pager's page count.
 * The constructor swaps the pager's internal scroller for one with a fixed duration.
 */
package cn.com.dratavia.kpar.ui.userpartys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.ViewUtils;

import java.lang.reflect.Field;

public class UserPartyListTagView implements View.OnClickListener {

	private ImageView tagIv;
	private LinearLayout tagsLl;
	private ViewPager viewPager;

	private float margin;
	private float perTagWidth;
	private String pressColor = "#ffffff";
	private String unpressColor = "#b2b2b2";

	private int currentIndex;

	private int tagSize;

	public UserPartyListTagView(View rootView) {

		tagIv = (ImageView) rootView.findViewById(R.id.tagBarIv);
		tagsLl = (LinearLayout) rootView.findViewById(R.id.tagsLl);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

		tagSize = tagsLl.getChildCount();
		margin = 0;
		// The indicator keeps the width set in the layout, and that width is taken as one tab's
		// width for the slide arithmetic.
		perTagWidth = tagIv.getLayoutParams().width;
		ViewUtils.setWidth(tagIv, (int) perTagWidth);
		ViewUtils.setLeftMargin(tagIv, (int) margin);

		for (int i = 0; i < tagSize; i++) {
			View childAt = tagsLl.getChildAt(i);
			childAt.setTag(i);
			childAt.setOnClickListener(this);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTag(position);
			}

			@Override
			public void onPageScrolled(int page, float rate, int positionOffsetPixels) {
				// Example: with a 120px tab width, page 0 at rate 0.5 gives 60px; the result is
				// clamped to between 0 and two tab widths, so the indicator never passes the third
				// tab.
				float dis = page * perTagWidth + perTagWidth * rate;
				if (dis <= 0) {
					dis = 0;
				} else if (dis > perTagWidth * 2) {
					dis = perTagWidth * 2;
				}
				ViewUtils.setLeftMargin(tagIv, (int) dis);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		setViewPagerScrollSpeed();
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		// Clicking the current tab does nothing; otherwise the pager animates to the tab and the
		// colours update at once, and onPageSelected sets them again.
		if (currentIndex != index) {
			viewPager.setCurrentItem(index, true);
			setTag(index);
		}
	}

	@SuppressWarnings("deprecation")
	private void setTag(int index) {
		for (int i = 0; i < tagSize; i++) {
			// Every child of tagsLl must be a TextView, or this cast fails.
			TextView tv = (TextView) tagsLl.getChildAt(i);
			if (i == index) {
				tv.setTextColor(Color.parseColor(pressColor));
			} else {
				tv.setTextColor(Color.parseColor(unpressColor));
			}
		}

		currentIndex = index;
	}

	private void setViewPagerScrollSpeed() {
		try {
			// Reflection replaces the ViewPager's private scroller; if the field is missing or
			// inaccessible the exception is swallowed and the default scroll speed stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
		}
	}

	private Context getContext() {
		return KApplication.getInstance();
	}

	public class FixedSpeedScroller extends Scroller {
		/**
		 * Duration in milliseconds applied to every scroll.
		 */
		private int mDuration = 1300;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@SuppressLint("NewApi")
		public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
			super(context, interpolator, flywheel);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The requested duration is ignored, so every page change, including setCurrentItem
			// animations, takes mDuration.
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}

	public int getTagSize() {
		return tagSize;
	}
}
