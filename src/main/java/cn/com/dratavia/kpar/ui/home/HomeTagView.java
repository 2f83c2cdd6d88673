/*
 * Controls the home tab strip: a row of tab labels, a sliding indicator image and the filter
 * button, all kept in step with the ViewPager. The tab count is the number of children in the tab
 * row, and each child is tagged with its index; clicking one switches pages, and page changes
 * recolor the labels and show the filter button only on the first tab. Scrolling moves the
 * indicator by changing its left margin, and page switches use a fixed-duration scroller placed
 * into the pager by reflection.
 */
package cn.com.dratavia.kpar.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;

public class HomeTagView implements View.OnClickListener {

	private ImageView tagIv;
	private LinearLayout tagsLl;
	private ViewPager viewPager;
	private Button filterBt;

	private int currentIndex;

	private float perTagWidth;
	private float margin;

	private int tagSize;

	private String pressColor = "#ffffff";
	private String unpressColor = "#b2b2b2";

	public HomeTagView(View rootView) {
		tagIv = (ImageView) rootView.findViewById(R.id.tagBarIv);
		tagsLl = (LinearLayout) rootView.findViewById(R.id.tagsLl);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		filterBt = (Button) rootView.findViewById(R.id.filterBt);

		// This count also becomes the pager's page count through getTagSize.
		tagSize = tagsLl.getChildCount();

		margin = 0;
		// The indicator is exactly one tab wide and starts over the first tab.
		perTagWidth = getDimension(R.dimen.d210);
		float tagIvWidth = perTagWidth;
		ViewUtils.setWidth(tagIv, (int) tagIvWidth);
		ViewUtils.setLeftMargin(tagIv, (int) margin);

		for (int i = 0; i < tagSize; i++) {
			View view = tagsLl.getChildAt(i);
			// The index tag is what onClick reads to pick the page.
			view.setTag(i);
			view.setOnClickListener(this);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LogUtils.i("=================position:" + position);
				setTag(position);
			}

			@Override
			public void onPageScrolled(int position, float per, int offset) {
				// Move the indicator bar with the scroll, clamped to the first three tabs
				float perTagWidth = getDimension(R.dimen.d210);
				// Example with a 100 px tab width: position 1 at offset 0.5 gives 150 px; position
				// 3 gives 300 px, clamped to 200 px.
				float newMargin = per * perTagWidth + position * perTagWidth;
				if (newMargin <= 0) {
					newMargin = 0;
				} else if (newMargin > perTagWidth * 2) {
					newMargin = perTagWidth * 2;
				}
				ViewUtils.setLeftMargin(tagIv, (int) (newMargin));
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});
		setViewPagerScrollSpeed();
	}

	private float getDimension(int dimenId) {
		// Resources come from the application context, not the activity.
		return getContext().getResources().getDimension(dimenId);
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		// Clicking the tab that is already current does nothing.
		if (currentIndex != index) {
			viewPager.setCurrentItem(index, true);
			setTag(index);
		}
	}

	private void setTag(int index) {
		for (int i = 0; i < tagSize; i++) {
			// Every child of the tab row must be a TextView for this cast.
			TextView tv = (TextView) tagsLl.getChildAt(i);
			if (i == index) {
				tv.setTextColor(Color.parseColor(pressColor));
			} else {
				tv.setTextColor(Color.parseColor(unpressColor));
			}
		}

		// The filter button is only shown on the first tab
		if (index != 0) {
			// Hiding happens only when visible, so the fade-out is not replayed; selecting the
			// first tab always shows the button and replays the fade-in.
			if (filterBt.getVisibility() == View.VISIBLE) {
				filterBt.setVisibility(View.GONE);
				AlphaAnimation aa = new AlphaAnimation(1f, 0f);
				aa.setDuration(300);
				filterBt.startAnimation(aa);
			}
		} else {
			filterBt.setVisibility(View.VISIBLE);
			AlphaAnimation aa = new AlphaAnimation(0f, 1f);
			aa.setDuration(300);
			filterBt.startAnimation(aa);
		}
		currentIndex = index;
	}

	// Replaces the pager's private scroller to slow down page switching
	private void setViewPagerScrollSpeed() {
		// If the field is missing or inaccessible, the exception is swallowed and the pager keeps
		// its default scroller.
		try {
			Field mScroller = null;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					viewPager.getContext());
			mScroller.set(viewPager, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException
				| IllegalAccessException e) {
		}
	}

	private Context getContext() {
		return KApplication.getInstance();
	}

	public int getTagSize() {
		return tagSize;
	}

	public class FixedSpeedScroller extends Scroller {

		/**
		 * Every scroll lasts this many milliseconds, whatever duration is passed, in both
		 * startScroll overloads.
		 */
		private int mDuration = 1300;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@SuppressLint("NewApi")
		public FixedSpeedScroller(Context context, Interpolator interpolator,
				boolean flywheel) {
			super(context, interpolator, flywheel);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}
}
