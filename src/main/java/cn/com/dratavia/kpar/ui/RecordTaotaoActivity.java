/*
 * Screen for choosing an overlay pattern for a square area before recording a video. A ViewPager
 * shows the pattern buttons five per page. A tap selects a button and swaps the pressed and
 * unpressed backgrounds. Through the types table, it then clears the overlay, picks a random
 * pattern, or has TaotaoPicUtils draw the chosen pattern into shadowRl. onCreate also prepares a
 * timestamp-named .mp4 path in the video cache directory.
 */
package cn.com.dratavia.kpar.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.dratavia.kpar.cache.CacheDir;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.utils.TaotaoPicUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.Random;

public class RecordTaotaoActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.shadowRl)
    private RelativeLayout shadowRl;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    private int screenWidth;
    private TypeAdapter adapter;
    /**
     * Index into types and typeIbs of the selected button; starting at 0 means the no-overlay
     * button is selected at first.
     */
    private int currentType = 0;
    /**
     * Maps button index to overlay type: index 0 gives -1 (clear), index 1 gives -2 (random), and
     * indexes 2 to 9 give pattern types 0 to 7.
     */
    private int[] types = {-1, -2, 0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * Overlay type last applied, with -2 already replaced by the random pick.
     */
    private int type;

    /**
     * Button currently shown as pressed; it is reset to its unpressed background when another
     * button is chosen.
     */
    private ImageButton currentTypeIb;

    /**
     * One row per button, in the same order as types, with the unpressed background at [0] and the
     * pressed one at [1].
     */
    private int[][] typeIbs = {
            {R.drawable.icon_record_taotao_none_unpress, R.drawable.icon_record_taotao_none_press},
            {R.drawable.icon_record_taotao_random_unpress, R.drawable.icon_record_taotao_random_press},
            {R.drawable.icon_record_taotao_line_1_row_2_unpress, R.drawable.icon_record_taotao_line_1_row_2_press},
            {R.drawable.icon_record_taotao_line_2_row_1_unpress, R.drawable.icon_record_taotao_line_2_row_1_press},
            {R.drawable.icon_record_taotao_line_3_row_1_unpress, R.drawable.icon_record_taotao_line_3_row_1_press},
            {R.drawable.icon_record_taotao_line_1_row_3_unpress, R.drawable.icon_record_taotao_line_1_row_3_press},
            {R.drawable.icon_record_taotao_line_2_row_2_unpress, R.drawable.icon_record_taotao_line_2_row_2_press},
            {R.drawable.icon_record_taotao_line_3_row_2_unpress, R.drawable.icon_record_taotao_line_3_row_2_press},
            {R.drawable.icon_record_taotao_line_2_row_3_unpress, R.drawable.icon_record_taotao_line_2_row_3_press},
            {R.drawable.icon_record_taotao_line_3_row_3_unpress, R.drawable.icon_record_taotao_line_3_row_3_press},

    };

    private String videoName;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recode_taotao_act);

        screenWidth = MobileUtils.getScreenWidth();
        // The overlay area is made square at the screen width, the same width later passed to
        // TaotaoPicUtils.
        ViewUtils.setWH(shadowRl, screenWidth, screenWidth);

        adapter = new TypeAdapter();
        viewPager.setAdapter(adapter);

        initFile();


    }


    private void initFile() {
        File videoFile = new File(CacheDir.getVideoCacheDir());
        if (!videoFile.exists()) {
            videoFile.mkdirs();
        }

        // Naming by the current millisecond gives each opening of the screen its own file name.
        videoName = System.currentTimeMillis() + ".mp4";
        filePath = new File(videoFile, videoName).getAbsolutePath();
    }

    public View.OnClickListener getOnClickListener() {
        return this;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.recordTaotaoTypeIb:
                clickType(view);
                break;

            default:
                break;
        }
    }

    private void clickType(View view) {
        // The tag is the button's index, set in instantiateItem; tapping the button that is
        // already selected changes nothing.
        int index = (Integer) view.getTag();
        if (currentType != index) {
            ImageButton ib = (ImageButton) view;
            ib.setBackgroundResource(typeIbs[index][1]);

            if (currentTypeIb != null) {
                // currentType still holds the old index here, so the previous button gets its
                // unpressed background before the fields are updated.
                currentTypeIb.setBackgroundResource(typeIbs[currentType][0]);
            }

            currentType = index;
            currentTypeIb = ib;

            type = types[index];

            if (type == -1) {
                shadowRl.removeAllViews();

            } else {
                if (type == -2) {
                    // nextInt(8) returns 0 to 7, the same range as the fixed patterns, so the
                    // random choice lands on one of them.
                    type = new Random().nextInt(8);
                }

                TaotaoPicUtils.setRecordRl(getThisActivity(), shadowRl, type, screenWidth);
            }
        }
    }


    private class TypeAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Page count comes from the ten entries of typeIbs at five buttons per page.
            return CollectionUtils.size(typeIbs.length, 5);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View contentView = inflate(R.layout.row_record_taotao_type);
            LinearLayout recordTaotaoTypeLl = (LinearLayout) contentView.findViewById(R.id.recordTaotaoTypeLl);
            for (int i = 0; i < recordTaotaoTypeLl.getChildCount(); i++) {
                // Each page holds five slots: page 1, child 2 gives index 7, which is the button
                // for pattern type 5.
                int index = i + position * 5;
                RelativeLayout rl = (RelativeLayout) recordTaotaoTypeLl.getChildAt(i);
                ImageButton recordTaotaoTypeIb = (ImageButton) rl.findViewById(R.id.recordTaotaoTypeIb);

                // Slots past the last entry are hidden, so a page with fewer buttons leaves its
                // remaining slots empty.
                if (index < typeIbs.length) {
                    boolean isCurrent = currentType == index;
                    recordTaotaoTypeIb.setBackgroundResource(isCurrent ? typeIbs[index][1] : typeIbs[index][0]);
                    recordTaotaoTypeIb.setTag(index);
                    recordTaotaoTypeIb.setOnClickListener(getOnClickListener());
                    // Rebinding the selected button keeps currentTypeIb pointing at a live view
                    // when pages are recreated.
                    if (isCurrent) {
                        currentTypeIb = recordTaotaoTypeIb;
                    }

                    viewShow(recordTaotaoTypeIb);
                } else {
                    viewHidden(recordTaotaoTypeIb);
                }
            }

            // The page position is stored as the tag so destroyItem can find this page again.
            contentView.setTag(position);
            container.addView(contentView);

            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Finds the page by the position tag set in instantiateItem rather than by the object
            // passed in.
            View view = container.findViewWithTag(position);
            container.removeView(view);
        }
    }
}
