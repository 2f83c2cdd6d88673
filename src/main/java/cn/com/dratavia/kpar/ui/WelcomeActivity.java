/*
 * Splash screen that starts the background service and the message server, stores "北京" as the city
 * when none is cached, then waits on a background thread and routes the user. After the pause, run
 * executes on the UI thread. A signed-in user without a nickname is sent to complete their info,
 * and this screen stays open to receive the result. Anyone else goes to the main screen and this
 * screen closes.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.KRequestCode;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.service.DefaultService;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WelcomeActivity extends BaseActivity implements Runnable {

    private final int pauseTime = 1000;

    @ViewInject(R.id.logoLl)
    private LinearLayout logoLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_act);

        // The top margin is the screen height scaled by 485/2208 with integer math, so a height of
        // 1920 gives 1920 * 485 / 2208 = 421.
        ViewUtils.setTopMargin(logoLl, MobileUtils.getScreenHight() * 485 / 2208);
        init();
        pauseTime();
    }

    private void pauseTime() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(pauseTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(WelcomeActivity.this);
            }
        }).start();
    }

    private void init() {
        initService();

        String city = Cache.getCity();
        if (TextUtils.isEmpty(city)) {
            Cache.cacheCity("北京");
        }
    }

    protected void initService() {
        // The service is started only when its flag says it is not running, but startMessageServer
        // is called on every launch.
        if (!DefaultService.serviceState) {
            Intent service = new Intent(this, DefaultService.class);
            startService(service);
        }

        getIntents().startMessageServer();
    }

    @Override
    public void run() {
        User me = Cache.getMe();
        KIntent intents = getIntents();
        if (me != null && TextUtils.isEmpty(me.getNickname())) {
            intents.completeInfoAct();
        } else {
            intents.mainAct();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than a successful return from the complete-info screen shows an error
        // toast; either way this screen then closes.
        if (resultCode == RESULT_OK && requestCode == KRequestCode.COMPLETE_INFO) {
            getIntents().mainAct();
        } else {
            toast("未知错误");
        }
        finish();
    }
}
