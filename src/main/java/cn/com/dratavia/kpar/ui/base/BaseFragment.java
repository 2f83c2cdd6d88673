/*
 * Fragment base over CoreBaseFragment: inflate passes straight to the parent, and getIntents
 * builds a new KIntent on the hosting activity, which the fragments use to call bandMusicAct and
 * categoryMusicAct.
 */
package cn.com.dratavia.kpar.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dratavia.kpar.KIntent;

import com.bravonix.aframe.core.ui.base.CoreBaseFragment;

public class BaseFragment extends CoreBaseFragment {


    @Override
    protected View inflate(int resource, LayoutInflater inflater, ViewGroup container) {
        View inflate = super.inflate(resource, inflater, container);
        return inflate;
    }

    protected KIntent getIntents() {
        return new KIntent(getActivity());
    }
}
