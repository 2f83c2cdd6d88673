/*
 * Hosts three tab fragments in one container and switches between them by hiding the current one
 * and then showing or adding the chosen one, so each tab keeps its state while hidden.
 * currentIndex is the only record of the visible tab, and showTab is the only method that changes
 * it. Actions that need a user check Cache.getMe first and send a visitor to login instead. An
 * intent that carries a non-blank me_id opens a chat, whether it arrives at creation or through
 * onNewIntent.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.ui.base.BaseFragmentActivity;
import cn.com.dratavia.kpar.ui.fragment.KparFragment;
import cn.com.dratavia.kpar.ui.fragment.MyInfoFragment;
import cn.com.dratavia.kpar.ui.home.HomeFragment;
import cn.com.dratavia.kpar.ui.view.FilterView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 主界面: the tabs home, kpar and my, the KTV remote in the middle and the system messages. A
 * message notification opens its chat from here (extras me_id, group_id and uid).
 */
public class MainActivity extends BaseFragmentActivity {

    @ViewInject(R.id.loadingView)
    private View loadingView;

    @ViewInject(R.id.filterRl)
    private RelativeLayout filterRl;

    @ViewInject(R.id.homeIb)
    private Button homeIb;

    @ViewInject(R.id.KparIb)
    private Button kparIb;

    @ViewInject(R.id.myIb)
    private Button myIb;

    private FilterView filterView;

    private Fragment[] fragments;

    /**
     * -1 means no tab is shown yet, so the first showTab call hides nothing.
     */
    private int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        filterView = new FilterView(filterRl);
        fragments = createFragments();
        // After a restore, the fragment manager has already re-created the old fragments under
        // their tags. Using those instead of the fresh ones avoids two copies in the container,
        // and hiding them all lets showTab(0) reveal just one.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag("main_" + i);
                if (restored != null) {
                    fragments[i] = restored;
                    transaction.hide(restored);
                }
            }
            transaction.commit();
        }
        showTab(0);
        openChat(getIntent());
    }

    /**
     * Protected so a subclass can supply its own layout, which must still contain every view
     * injected above.
     */
    protected int getLayoutId() {
        return R.layout.main_act;
    }

    /**
     * The order matters: indexes 0, 1 and 2 map to homeIb, kparIb and myIb in clickTab and
     * showTab. A subclass must therefore return at least three fragments in that order.
     */
    protected Fragment[] createFragments() {
        return new Fragment[]{new HomeFragment(), new KparFragment(), new MyInfoFragment()};
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in ImagePager-style extras
        // reading, see the new extras rather than those from launch.
        setIntent(intent);
        openChat(intent);
    }

    private void openChat(Intent intent) {
        String meId = intent.getStringExtra("me_id");
        // Only a non-blank me_id opens anything, so ordinary launches skip it; group_id and uid
        // are passed on even when null.
        if (TextUtils.isNotBlank(meId)) {
            getIntents().msgAct(meId, intent.getStringExtra("group_id"), intent.getStringExtra("uid"), loadingView);
        }
    }

    /**
     * The my tab is for a logged-in user; others log in first.
     */
    @OnClick({R.id.homeIb, R.id.KparIb, R.id.myIb})
    private void clickTab(View view) {
        if (view == myIb && Cache.getMe() == null) {
            getIntents().loginAct();
        } else {
            // The login check comes first, so a visitor never reaches the my tab; any view other
            // than homeIb or kparIb maps to index 2.
            showTab(view == homeIb ? 0 : view == kparIb ? 1 : 2);
        }
    }

    private void showTab(int index) {
        // Tapping the visible tab does nothing, which also keeps one fragment from being hidden
        // and shown in the same transaction.
        if (index == currentIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentIndex >= 0) {
            transaction.hide(fragments[currentIndex]);
        }
        Fragment fragment = fragments[index];
        // A fragment added earlier or restored is only shown. A new one gets its index as an
        // argument before it is attached, and it is added under the tag main_<index>, which
        // onCreate looks up on restore.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            Bundle args = new Bundle();
            args.putInt("main_index", index);
            fragment.setArguments(args);
            transaction.add(R.id.fragmentContainer, fragment, "main_" + index);
        }
        transaction.commit();
        currentIndex = index;
        // The selected state follows index: showTab(1), for example, selects kparIb and clears
        // homeIb and myIb.
        Button[] tabs = {homeIb, kparIb, myIb};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    /**
     * The KTV remote: the host's controller or the guest's remote, once logged in.
     */
    @OnClick(R.id.selectMusicIb)
    private void clickRemote(View view) {
        if (Cache.getMe() == null) {
            getIntents().loginAct();
        } else {
            getIntents().entertainmentAct();
        }
    }

    @OnClick(R.id.msgIb)
    private void clickMessages(View view) {
        if (Cache.getMe() == null) {
            getIntents().loginAct();
        } else {
            getIntents().applicationAct();
        }
    }

    /**
     * Exposes the same view that openChat passes to msgAct, for callers outside this activity.
     */
    public View getLoadingView() {
        return loadingView;
    }

    /**
     * Shows the order choice of the home list: 0 all, 1 location, 2 time, 3 price.
     */
    public void filterShow(FilterView.FilterChangerListener listener) {
        filterView.show(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open filter panel and is consumed there; only when the panel is not
        // visible does it reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && filterRl.getVisibility() == View.VISIBLE) {
            filterView.hidden();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Overrides the base hook with nothing, so no animation call runs from here when this screen
     * closes.
     */
    @Override
    protected void finishAnim() {
    }
}
