/*
 * Base for picker panels that slide up over a dimmed backdrop inside a given RelativeLayout.
 * showWheelView runs the subclass init hook once, makes the container visible and animates the
 * panel in. Tapping the backdrop or calling hiddenWheelView animates it out and hides the
 * container when the fade ends. Subclasses build their wheels in init from showItemNum and
 * itemHeight.
 */
package cn.com.dratavia.kpar.ui.view.wheel;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import cn.com.dratavia.kpar.ui.view.wheelview.WheelView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.CoreApplication;

public class Wheel {
    private View blackShadowView;
    private View wheelViewLl;
    private RelativeLayout wheelRl;
    protected int showItemNum = 7;
    protected int itemHeight;
    private int totalWheelViewHeight;
    protected boolean isInit;

    public Wheel(RelativeLayout wheelRl) {
        this.wheelRl = wheelRl;
        itemHeight = getIntDimension(R.dimen.d100);
        // The panel is seven rows tall, and this height is the slide distance, so the panel starts
        // and ends fully below its resting place.
        totalWheelViewHeight = itemHeight * showItemNum;
        blackShadowView = wheelRl.findViewById(R.id.blackShadowView);
        wheelViewLl = wheelRl.findViewById(R.id.wheelViewLl);
    }

    protected int getIntDimension(int dimenId) {
        // getDimension returns pixels as a float, and the cast truncates, so 99.6 becomes 99.
        float dimension = CoreApplication.getApplication().getResources().getDimension(dimenId);
        return (int) dimension;
    }

    public void showWheelView() {
        // The isInit flag limits init to the first show; setInit(false) makes the next show run it
        // again.
        if (!isInit) {
            isInit = true;
            init();
        }
        wheelRl.setVisibility(View.VISIBLE);

        // The tag marks the click listener as attached, so repeated shows don't install it again.
        if (blackShadowView.getTag() == null) {
            blackShadowView.setTag(true);
            blackShadowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    hiddenWheelView();
                }
            });
        }

        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(300);
        blackShadowView.startAnimation(aa);

        // Slides the panel from totalWheelViewHeight pixels below up to its resting position over
        // 300 ms while the backdrop fades in.
        TranslateAnimation ta = new TranslateAnimation(0, 0, totalWheelViewHeight, 0);
        ta.setDuration(300);
        wheelViewLl.startAnimation(ta);

    }

    protected void init() {

    }

    public void hiddenWheelView() {
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, totalWheelViewHeight);
        ta.setDuration(300);
        wheelViewLl.startAnimation(ta);

        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(300);
        blackShadowView.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The container is hidden only once the backdrop fade finishes, so both 300 ms
                // animations play before it disappears.
                wheelRl.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean isInit) {
        this.isInit = isInit;
    }

    protected class MyWheelView extends WheelView {
        public MyWheelView(View wheelView, boolean loopAble, int showItemNum, int itemHeight, String[] data, WheelView.OnItemChangeListener changeListener) {
            super(wheelView, loopAble, showItemNum, itemHeight, data, changeListener);
        }

        /**
         * Wheel views receive the application object as their context rather than a view's own
         * context.
         */
        @Override
        public Context getContext() {
            return CoreApplication.getApplication();
        }
    }
}
