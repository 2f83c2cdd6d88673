/*
 * Hosts a five-page song picker: a row of five tag labels sits above a ViewPager whose pages an
 * inner FragmentStatePagerAdapter builds on demand, and an indicator image slides under the active
 * tag. Tapping a tag moves the pager, and the pager's page-selected callback recolors the labels
 * and animates the indicator, so both paths meet in clickTag. The activity registers for
 * "music_order" pushes in onCreate and unregisters in onDestroy. Pushes and onResume both refresh
 * the count on the selected-songs button. setVideoTypeIv is a static helper that
 * SelectedMusicActivity also calls to pick a video-type icon.
 */
package cn.com.dratavia.kpar.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.MusicMessage;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.ui.base.BaseFragment;
import cn.com.dratavia.kpar.ui.base.BaseFragmentActivity;
import cn.com.dratavia.kpar.ui.fragment.BrandFragment;
import cn.com.dratavia.kpar.ui.fragment.CategoryFragment;
import cn.com.dratavia.kpar.ui.fragment.MusicNameFragment;
import cn.com.dratavia.kpar.ui.fragment.OneKeyFragment;
import cn.com.dratavia.kpar.ui.fragment.StarFragment;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SelectMusicActivity extends BaseFragmentActivity implements PushObserver {

	/**
	 * Width of one tag slot: the screen width divided by five, one slot per page.
	 */
	private float perTagWidth;
	/**
	 * The d20 dimension in pixels, used as an inset on each side of the indicator within its slot.
	 */
	private float d20;
	/**
	 * Tag labels in page order, so a page index addresses its label directly.
	 */
	private TextView[] tagTvs;

	@ViewInject(R.id.tagIv)
	private ImageView tagIv;
	@ViewInject(R.id.vp)
	private ViewPager vp;
	@ViewInject(R.id.searchRl)
	private RelativeLayout searchRl;

	@ViewInject(R.id.selectedBt)
	private Button selectedBt;
	@ViewInject(R.id.numTv)
	private TextView numTv;

	private ImagePagerAdapter adapter;

	@ViewInject(R.id.nameTv)
	private TextView nameTv;
	@ViewInject(R.id.starTv)
	private TextView starTv;
	@ViewInject(R.id.catogryTv)
	private TextView catogryTv;
	@ViewInject(R.id.bandTv)
	private TextView bandTv;
	@ViewInject(R.id.onKeyTv)
	private TextView onKeyTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_music_act);
		// This registration must stay paired with removeObserver in onDestroy under the same key.
		PushSubject.getInstance().addObserver(this, "music_order");

		BackgroudUtils.setColorRoundView(searchRl, "#212121", R.dimen.d13, "#808080", R.dimen.d2);

		initTagIv();
		initViewPager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateNumTv();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushSubject.getInstance().removeObserver(this, "music_order");
	}

	private void initViewPager() {
		adapter = new ImagePagerAdapter(getSupportFragmentManager());
		vp.setAdapter(adapter);
		// The page-selected callback fires both for swipes and for setCurrentItem calls from tag
		// taps, so label and indicator updates are handled only here.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				clickTag(page);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void initTagIv() {
		tagTvs = new TextView[] { nameTv, starTv, catogryTv, bandTv, onKeyTv };

		// Example: on a 1080 px wide screen each slot is 216 px, and if d20 is 40 px the indicator
		// is 136 px wide and starts 40 px from the left, centred under the first tag.
		perTagWidth = MobileUtils.getScreenWidth() / 5f;
		d20 = getResources().getDimension(R.dimen.d20);

		float tagIvWidth = perTagWidth - d20 * 2;
		ViewUtils.setWidth(tagIv, (int) tagIvWidth);
		ViewUtils.setLeftMargin(tagIv, (int) d20);
	}

	@OnClick(R.id.backIv)
	private void clickBack(View v) {
		finish();
	}

	@OnClick(R.id.nameTv)
	private void clickName(View v) {
		// Animated move; onPageSelected then updates the tag state.
		vp.setCurrentItem(0, true);
	}

	@OnClick(R.id.starTv)
	private void clickStar(View v) {
		vp.setCurrentItem(1, true);
	}

	@OnClick(R.id.catogryTv)
	private void clickCategory(View v) {
		vp.setCurrentItem(2, true);
	}

	@OnClick(R.id.bandTv)
	private void clickBand(View v) {
		vp.setCurrentItem(3, true);
	}

	@OnClick(R.id.onKeyTv)
	private void clickOnkey(View v) {
		vp.setCurrentItem(4, true);
	}

	/**
	 * Index of the highlighted tag. It starts at 0, matching the pager's first page, and only
	 * clickTag changes it.
	 */
	private int lastPage;

	private void clickTag(int currentPage) {
		// Reselecting the same page does nothing.
		if (lastPage != currentPage) {
			TextView tv = tagTvs[currentPage];
			TextView tvLast = tagTvs[lastPage];
			tv.setTextColor(Color.parseColor("#ff3741"));
			tvLast.setTextColor(Color.parseColor("#ffffff"));

			// Offsets are relative to the indicator's laid-out position under tag 0, so going from
			// page 1 to page 3 with 216 px slots animates from 216 to 648 px. setFillAfter keeps
			// the image there, because its layout position never changes.
			float fromXDelta = perTagWidth * lastPage;
			float toXDelta = perTagWidth * currentPage;
			TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			tagIv.startAnimation(animation);

			lastPage = currentPage;
		}
	}

	@OnClick(R.id.searchRl)
	private void clickSearch(View v) {
		getIntents().searchMusicAct();
	}

	@OnClick(R.id.selectedBt)
	private void clickSelected(View v) {
		getIntents().selectedMusicAct();
	}

	@Override
	public boolean tellObserver(Object m) {
		// Code 201 closes the screen; any other MusicMessage only refreshes the button count.
		if (null != m && m instanceof MusicMessage) {
			if (((MusicMessage) m).getCode() == 201) {
				finish();
			} else {
				updateNumTv();
			}
		}
		return false;
	}

	private void updateNumTv() {
		int unreadCount = Cache.getBoxSelectedListUnread();
		if (unreadCount > 0) {
			// Counts above 999 show a fixed placeholder instead of the number, on a second line
			// under the label: 12 shows (12), and 1200 shows (n+).
			setText(selectedBt, "已点\r\n" + (unreadCount > 999 ? "(n+)" : ("(" + unreadCount + ")")));
		} else {
			setText(selectedBt, "已点");
		}
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			BaseFragment fragment = null;
			switch (index) {
			case 0:
				fragment = new MusicNameFragment();
				break;
			case 1:
				fragment = new StarFragment();
				break;
			case 2:
				fragment = new CategoryFragment();
				break;
			case 3:
				fragment = new BrandFragment();
				break;
			case 4:
				fragment = new OneKeyFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 5;
		}

	}

	/********************* 通用方法 *********************/

	public static void setVideoTypeIv(ImageView iv, int videoType) {
		int id;
		// Maps 0, 1 and 2 to the mv, live and flash icons; any other value falls back to the mv
		// icon.
		switch (videoType) {
		case 0:
			id = R.drawable.icon_select_music_mv;
			break;
		case 1:
			id = R.drawable.icon_select_music_live;
			break;
		case 2:
			id = R.drawable.icon_select_music_flash;
			break;
		default:
			id = R.drawable.icon_select_music_mv;
			break;
		}
		iv.setBackgroundResource(id);
	}

}
