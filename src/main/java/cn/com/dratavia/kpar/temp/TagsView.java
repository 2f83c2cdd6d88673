/*
 * An abstract tab strip tied to a ViewPager: children of the tags layout with id tagView become
 * clickable tabs, an indicator image slides under them as pages scroll, and the selected tab's
 * text takes the press color. Nothing is wired until the first global layout, when the strip's
 * width is known; init then counts tabs, sizes the bar, installs the adapter and page listener,
 * and swaps in a fixed-duration scroller. Subclasses supply pages through getPagerView, and each
 * result is kept per position and reused. Tab clicks and page selections both end in setTag, which
 * records currentIndex.
 */
package cn.com.dratavia.kpar.temp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;

public abstract class TagsView implements View.OnClickListener
{

	private ViewPager	vp;

	private LinearLayout tagsLl;

	private ImageView barIv;

	/**
	 * Pages built by the adapter, by position; created on the first instantiateItem.
	 */
	private SparseArray<View> views;

	private int			tagsLlWidth;

	/**
	 * perWidth is the strip width split evenly among the tabs; currentIndex is the last index
	 * given to setTag, 0 at start.
	 */
	private int			tagsCount, currentIndex, perWidth;

	private TagsPagerAdapter tagsPagerAdapter;

	private String pressColor, unPressColor;

	/**
	 * Pixel inset of the bar from each side of its tab.
	 */
	private int barMargin;

	public TagsView(View rootView, String pressColor, String unpressColor)
	{
		this(rootView, -1, pressColor, unpressColor);
	}

	public TagsView(View rootView, int barMarginResId, String pressColor, String unpressColor)
	{
		vp = (ViewPager) rootView.findViewById(R.id.tagsViewPager);
		tagsLl = (LinearLayout) rootView.findViewById(R.id.tagsLl);
		barIv = (ImageView) rootView.findViewById(R.id.tagsViewBarIv);

		this.pressColor = pressColor;
		this.unPressColor = unpressColor;

		// A negative resource id means no margin; otherwise the dimension is resolved to pixels
		// and truncated.
		if (barMarginResId < 0)
		{
			barMargin = 0;
		}
		else
		{
			barMargin = (int) getContext().getResources().getDimension(barMarginResId);
		}
		LogUtils.i("===========barMargin:" + barMargin);

		tagsLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The width is read here because it is 0 before layout; removing the listener
				// makes init run once.
				tagsLlWidth = tagsLl.getWidth();

				init();

				tagsLl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	private void init()
	{
		tagsCount = 0;
		for (int i = 0; i < tagsLl.getChildCount(); i++)
		{
			View childAt = tagsLl.getChildAt(i);
			if (childAt.getId() == R.id.tagView)
			{
				// Tabs are numbered only among tagView children, so other children in the layout
				// do not shift the index that onClick reads.
				childAt.setTag(tagsCount);
				childAt.setOnClickListener(this);
				tagsCount++;
			}
		}
		// Needs at least one tagView child, since the integer division throws with none. For
		// example, width 1080 with 3 tabs gives 360, and a margin of 20 makes the bar 320 wide at
		// left 20.
		perWidth = tagsLlWidth / tagsCount;
		LogUtils.i("===========perWidth:" + perWidth);

		ViewUtils.setWidth(barIv, perWidth - barMargin * 2);
		ViewUtils.setLeftMargin(barIv, barMargin);
		tagsPagerAdapter = new TagsPagerAdapter();
		vp.setAdapter(tagsPagerAdapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				setTag(position);
			}

			@Override
			public void onPageScrolled(int page, float rate, int positionOffsetPixels)
			{
				// The offset follows page plus fraction: page 1 at rate 0.5 with perWidth 360
				// gives 540, then 560 after the margin of 20. The clamp to 0 and
				// perWidth*(tagsCount-1) keeps the bar inside the strip.
				float dis = perWidth * page + perWidth * rate;
				if (dis <= 0)
				{
					dis = 0;
				}
				else if (dis > perWidth * (tagsCount - 1))
				{
					dis = perWidth * (tagsCount - 1);
				}
				dis = dis + barMargin;
				ViewUtils.setLeftMargin(barIv, (int) dis);
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}
		});

		setViewPagerScrollSpeed();
	}

	@Override
	public void onClick(View v)
	{
		int index = (Integer) v.getTag();
		// A click on the selected tab does nothing; otherwise onPageSelected may call setTag again
		// after this direct call.
		if (currentIndex != index)
		{
			vp.setCurrentItem(index, true);
			setTag(index);
		}
	}

	protected void setTag(int index)
	{
		// count advances only for children that yield a TextView, so index matches tab order only
		// if each tab, and nothing else, has one.
		int count = 0;
		for (int i = 0; i < tagsLl.getChildCount(); i++)
		{
			View childAt = tagsLl.getChildAt(i);
			TextView tv = null;
			if (childAt instanceof TextView)
			{
				tv = (TextView) childAt;
			}
			else
			{
				tv = (TextView) childAt.findViewById(R.id.tagTv);
			}

			if (tv != null)
			{
				if (count == index)
				{
					tv.setTextColor(Color.parseColor(pressColor));
				}
				else
				{
					tv.setTextColor(Color.parseColor(unPressColor));
				}
				count++;
			}
		}
		currentIndex = index;
	}

	protected abstract View getPagerView(int index);

	private class TagsPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return tagsCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the page view itself as the key, so identity is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Finds the page by the position tag set in instantiateItem; the view stays in views
			// for reuse.
			View findViewWithTag = container.findViewWithTag(position);
			container.removeView(findViewWithTag);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			if (views == null)
			{
				views = new SparseArray<View>();
			}
			View view = views.get(position);
			if (view == null)
			{
				view = getPagerView(position);
				views.append(position, view);
				view.setTag(position);
			}
			else
			{
				// A cached view may still be attached, so it is detached first; adding a view that
				// already has a parent throws.
				container.removeView(view);
			}
			container.addView(view);
			return view;
		}

	}

	private Context getContext()
	{
		return KApplication.getInstance();
	}

	private void setViewPagerScrollSpeed()
	{
		try
		{
			// Replaces the pager's private scroller by reflection; if the field is missing or
			// inaccessible the errors are ignored and the default scroller stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(getContext());
			mScroller.set(vp, scroller);
		}
		catch (NoSuchFieldException e)
		{
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}
	}

	public void setCurrentItem(int count)
	{
		// Changes the page without calling setTag; tab colors update only through the page
		// listener set up by init.
		if (vp != null)
		{
			vp.setCurrentItem(count);
		}
	}

	public class FixedSpeedScroller extends Scroller
	{

		/**
		 * Every scroll started through either startScroll lasts 1300 ms, whatever duration the
		 * pager asks for.
		 */
		private int	mDuration	= 1300;

		public FixedSpeedScroller(Context context)
		{
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator)
		{
			super(context, interpolator);
		}

		@SuppressLint("NewApi")
		public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel)
		{
			super(context, interpolator, flywheel);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration)
		{
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy)
		{
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}

}
