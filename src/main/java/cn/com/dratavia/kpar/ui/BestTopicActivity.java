/*
 * Shows best topics as a swipeable pager with one full-screen image or video fragment per topic,
 * decoded from the JSON array in the "best_topics" intent extra. The starting page comes from the
 * "position" extra unless saved instance state carries the page that was showing, which
 * onSaveInstanceState writes back. An empty or missing list closes the activity at once. The more
 * button encodes the same list back to JSON and opens the topic grid.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.model.BestTopic;
import cn.com.dratavia.kpar.ui.base.BaseFragmentActivity;
import cn.com.dratavia.kpar.ui.fragment.ImageDetailFragment;
import cn.com.dratavia.kpar.ui.fragment.VideoDetailFragment;
import cn.com.dratavia.kpar.ui.view.HackyViewPager;
import cn.com.talvorio.kpar.R;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class BestTopicActivity extends BaseFragmentActivity {

	private static final String STATE_POSITION = "STATE_POSITION";
	private HackyViewPager mPager;
	private int position;
	private List<BestTopic> bestTopics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager_list_activity);
		
		
		Intent intent = getIntent();

		position = intent.getIntExtra("position", 0);
		// After a rotation or a restore, the saved page takes priority over the intent's value.
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt(STATE_POSITION, position);
		}
		String bestTopicsJson = intent.getStringExtra("best_topics");
		bestTopics = JSON.parseArray(bestTopicsJson, BestTopic.class);
		
		// With nothing to page through, the activity finishes without creating the pager or
		// adapter.
		if(CollectionUtils.isEmpty(bestTopics)){
			finish();
		}else{
			mPager = (HackyViewPager) findViewById(R.id.pager);
			ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
			mPager.setAdapter(mAdapter);
			mPager.setCurrentItem(position);
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * FragmentStatePagerAdapter keeps only nearby fragments alive and rebuilds the others from
	 * getItem when the user pages back to them.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return bestTopics.size();
		
		}

		@Override
		public Fragment getItem(int position) {
			
			BestTopic bestTopic = bestTopics.get(position);
			// Type 2 is played as video, and every other type, including unknown ones, falls back
			// to the image viewer.
			return bestTopic.getType() == 2 ? VideoDetailFragment.newInstance(bestTopic.getSourceUrl()) : ImageDetailFragment.newInstance(bestTopics.get(
					position).getSourceUrl());
		}

	}
	
	
	@OnClick(R.id.moreIb)
	private void clickMoreIb(View view){
		// 跳转到精彩话题列表
		new KIntent(getThisActivity()).bestTopicListAct(JSON.toJSONString(bestTopics));
		
	}
}
