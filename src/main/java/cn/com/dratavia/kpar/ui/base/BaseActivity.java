package cn.com.dratavia.kpar.ui.base;

import cn.com.dratavia.kpar.KIntent;

import com.bravonix.aframe.core.ui.base.CoreBaseActivity;

/**
 * The app's activities: screen navigation, dimensions and the closing transition.
 */
public class BaseActivity extends CoreBaseActivity {

    protected KIntent getIntents() {
        return new KIntent(getThisActivity());
    }

    protected int getIntDimension(int id) {
        return (int) getDimension(id);
    }

    protected float getDimension(int id) {
        return getResources().getDimension(id);
    }

    @Override
    public void finish() {
        super.finish();
        finishAnim();
    }

    /**
     * The closing transition: the screen below comes back from the left.
     */
    protected void finishAnim() {
        getIntents().actLeftIn();
    }
}
