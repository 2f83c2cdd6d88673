/*
 * Reads the urls once in onCreate and keeps them in a field. The pager's adapter reads that field
 * both for the page count and for each page, so the two stay in step. Each page's fragment is
 * built on demand from one url. finishAnim swaps the closing animation for scale10020 from the
 * intents helper.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import cn.com.dratavia.kpar.ui.base.BaseFragmentActivity;
import cn.com.dratavia.kpar.ui.fragment.ImageDetailFragment;
import cn.com.dratavia.kpar.ui.view.HackyViewPager;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 图片浏览: the pictures of the extra image_urls, from position. With more_pic, "more" opens the
 * picture wall of group_id.
 */
public class ImagePagerActivity extends BaseFragmentActivity {

    @ViewInject(R.id.pager)
    private HackyViewPager pager;

    @ViewInject(R.id.moreIb)
    private View moreIb;

    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pager_activity);
        urls = getIntent().getStringArrayExtra("image_urls");
        // Checked before the adapter is set: a null array would throw in getCount, and an empty
        // one would give a pager with no pages.
        if (urls == null || urls.length == 0) {
            finish();
            // finish doesn't stop onCreate, so this return keeps the rest of the setup from
            // running.
            return;
        }
        setViewVisible(moreIb, getIntent().getBooleanExtra("more_pic", false));
        // FragmentStatePagerAdapter drops the fragments of pages far away and keeps only their
        // saved state, so a long image list doesn't hold every fragment in memory.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public Fragment getItem(int position) {
                return ImageDetailFragment.newInstance(urls[position]);
            }
        });
        // ViewPager clamps an out-of-range position to the valid pages; with no extra, the first
        // image shows.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @OnClick(R.id.moreIb)
    private void clickMore(View view) {
        // group_id is read only when the button is clicked; if the extra is missing, null is
        // passed on.
        getIntents().imageListAct(getIntent().getStringExtra("group_id"));
    }

    @Override
    protected void finishAnim() {
        getIntents().scale10020();
    }
}
