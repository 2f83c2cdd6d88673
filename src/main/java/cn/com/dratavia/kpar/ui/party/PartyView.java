/*
 * Builds the party list page. getView inflates refresh_listview, caches the screen width and two
 * dimensions, fills placeholder data (five banners, ten parties) and attaches a PartyAdapter. Row
 * 0 of that adapter is a banner carousel, driven by BannerAdapter and shown with a row of
 * indicator dots; every later row is a party row. Both inner adapters read the outer lists and
 * sizes, so getView must run before either adapter is used. Load-more is turned off, and a pull
 * refresh ends at once.
 */
package cn.com.dratavia.kpar.ui.party;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.ui.base.BaseAdapter;
import cn.com.dratavia.kpar.ui.view.refreshlistview.RefreshListView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PartyView {

    private List<String> banners;
    private List<Party> partys;
    private PartyAdapter partyAdapter;
    private RefreshListView rlv;
    /**
     * These pixel sizes are read once in getView and shared by the banner row, the pager pages and
     * the indicator dots.
     */
    private int screenWidth;
    private int d500;
    private int d20;

    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.refresh_listview, null, false);
        screenWidth = MobileUtils.getScreenWidth();
        Resources res = getContext().getResources();
        // getDimension returns float pixels and the cast truncates them, so 499.7 becomes 499.
        d500 = (int) res.getDimension(R.dimen.d500);
        d20 = (int) res.getDimension(R.dimen.d20);

        // Five banners give five pager pages and five dots, because both counts come from the
        // banners list.
        banners = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            banners.add("");
        }

        // Ten Party objects give eleven list rows; the extra row is the banner at position 0.
        partys = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            partys.add(new Party());
        }

        rlv = (RefreshListView) v.findViewById(R.id.lv);
        rlv.setPullLoadEnable(false);
        partyAdapter = new PartyAdapter();
        rlv.setAdapter(partyAdapter);
        rlv.setRefreshListViewListener(new RefreshListView.RefreshListViewListener() {
            @Override
            public void onRefresh() {
                // Nothing is reloaded; the refresh state the pull started is ended right away.
                rlv.stopRefresh();
            }

            @Override
            public void onLoadMore() {

            }
        });
        return v;
    }

    private void getPartyList(String page) {

    }

    public abstract Context getContext();

    /**
     * Maps position 0 to the banner row and position n to party n-1. getItem and getItemId return
     * fixed values, so callers must not depend on them.
     */
    private class PartyAdapter extends BaseAdapter {

        private BannerAdapter bannerAdapter;

        @Override
        public int getCount() {
            // One more than the party count, to make room for the banner; ten parties give 11.
            return CollectionUtils.size(partys) + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each time position 0 is drawn, the banner row is rebuilt with a new pager adapter
            // and new dots, and bannerAdapter is replaced.
            if (position == 0) {
                View banner = inflate(R.layout.row_party_banner);
                final ViewPager bannerVp = (ViewPager) banner.findViewById(R.id.bannerVp);
                ViewUtils.setWH(bannerVp, screenWidth, d500);
                bannerAdapter = new BannerAdapter();
                bannerVp.setAdapter(bannerAdapter);
                final LinearLayout pointLl = (LinearLayout) banner.findViewById(R.id.pointLl);
                // Removes any children already in the layout, so the dots added below match the
                // banner count one to one.
                pointLl.removeAllViews();
                int size = CollectionUtils.size(banners);
                for (int i = 0; i < size; i++) {
                    RoundedImageView riv = new RoundedImageView(getContext());
                    riv.setCornerRadius(getContext().getResources().getDimension(R.dimen.d10));
                    pointLl.addView(riv);
                    // Dot 0 starts white and gets 0 as its third sizing argument; every later dot
                    // starts grey and gets d20 there. Five banners therefore give one white dot
                    // followed by four grey ones.
                    if (i != 0) {
                        ViewUtils.setWHLeftBottom(riv, d20, d20, d20, d20);
                        BackgroudUtils.setColorCircleView(riv, "#cccccc");
                    } else {
                        ViewUtils.setWHLeftBottom(riv, d20, d20, 0, d20);
                        BackgroudUtils.setColorCircleView(riv, "#ffffff");
                    }
                }
                bannerVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Repaints every dot on each page change: the dot at the selected index
                        // turns white and all others turn grey, so exactly one dot is white while
                        // the dot and page counts match.
                        for (int i = 0; i < pointLl.getChildCount(); i++) {
                            if (i == position) {
                                BackgroudUtils.setColorCircleView((RoundedImageView) pointLl.getChildAt(i), "#ffffff");
                            } else {
                                BackgroudUtils.setColorCircleView((RoundedImageView) pointLl.getChildAt(i), "#cccccc");
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                return banner;
            }
            // Every row other than the banner is a freshly inflated row_home layout.
            View v = inflate(R.layout.row_home);
            return v;
        }

        @Override
        public Context getContext() {
            return PartyView.this.getContext();
        }
    }

    /**
     * Pager over the banners list. Each page is a RelativeLayout that wraps a full-width image
     * d500 tall. The page view itself is the key object returned by instantiateItem, which is why
     * isViewFromObject compares by identity and destroyItem casts the key back to a View.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return CollectionUtils.size(banners);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final RelativeLayout rl = new RelativeLayout(getContext());
            ImageView iv = new ImageView(getContext());
            rl.addView(iv);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewUtils.setWH(iv, screenWidth, d500);
            BackgroudUtils.setImageView(iv, "", R.drawable.default_avatar_1);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on any banner calls bannerAct, whatever page it is on.
                    new KIntent(getContext()).bannerAct();
                }
            });
            container.addView(rl);
            return rl;
        }
    }
}
