/*
 * Plugs its own layout and three tab fragments into the two hooks of MainActivity. Each call to
 * createFragments builds new fragment objects, in the order taotao, party, my info.
 */
package cn.com.dratavia.kpar.ui;

import android.support.v4.app.Fragment;

import cn.com.dratavia.kpar.ui.fragment.MyInfoFragment1230;
import cn.com.dratavia.kpar.ui.party.PartyFragment;
import cn.com.dratavia.kpar.ui.taotao.TaotaoFragment;
import cn.com.talvorio.kpar.R;

/**
 * The redesigned main screen: the tabs taotao, party and my.
 */
public class MainActivity1230 extends MainActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.main_act_1230;
    }

    @Override
    protected Fragment[] createFragments() {
        return new Fragment[]{new TaotaoFragment(), new PartyFragment(), new MyInfoFragment1230()};
    }
}
