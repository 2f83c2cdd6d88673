/*
 * Settings screen: two switch icons show cached flags, a button clears the image cache, and rows
 * open the password, about and feedback screens. The update row asks the server for the latest
 * release and, when VersionUtils reports that an update is needed, shows a shared DialogView. A
 * mandatory update turns cancel into exit-all and stops the back key from closing the dialog.
 * Logout calls the server and then clears the local session through KApplication. The loading
 * view's visibility acts as a busy flag that stops the cache and logout actions from running
 * twice, and onKeyDown reads the dialog's data flag to decide whether back may close it.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.SoftAPI;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.NewSoft;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.view.DialogView;
import cn.com.dratavia.kpar.utils.VersionUtils;
import cn.com.talvorio.kpar.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravonix.aframe.core.manager.ActivityManager;
import com.lidroid.xutils.util.OtherUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.loadingView)
    private View loadingView;
    @ViewInject(R.id.pushIb)
    private ImageButton pushIb;
    @ViewInject(R.id.clearIb)
    private ImageButton clearIb;
    @ViewInject(R.id.updateLl)
    private LinearLayout updateLl;
    @ViewInject(R.id.aboutLl)
    private LinearLayout aboutLl;
    @ViewInject(R.id.dialogView)
    private View dialogView;

    @ViewInject(R.id.logoutBt)
    private Button logoutBt;

    /**
     * Created on the first update prompt and reused after that; its data slot holds true while an
     * update is mandatory, and onKeyDown reads it.
     */
    private DialogView dv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_act);

        setPush(Cache.getSettingPush());
        setClear(Cache.getSettingClear());

        // The logout button appears only when a user is cached.
        User u = Cache.getMe();
        if (null == u) {
            viewHidden(logoutBt);
        } else {
            viewShow(logoutBt);
        }
    }

    private void setPush(boolean isPush) {
        pushIb.setBackgroundResource(isPush ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
    }

    private void setClear(boolean isClear) {
        clearIb.setBackgroundResource(isClear ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
    }

    @OnClick(R.id.clearIb)
    private void clickClear(View v) {
        // A visible loading view means an action is already running, so repeated taps are ignored.
        if (loadingView.getVisibility() != View.VISIBLE) {
            viewShow(loadingView);
            // The deletion runs synchronously, so the loading view is shown and hidden within this
            // same call.
            try {
                String deleteDir = OtherUtils.getDiskCacheDir(getThisActivity(), "xBitmapCache");
                logI("=====deleteDir:" + deleteDir);

                File cache = new File(deleteDir);
                if (cache.exists()) {
                    File[] files = cache.listFiles();
                    if (null != files && files.length > 0) {
                        for (File f : files) {
                            if (null != f && f.exists()) {
                                // Only entries whose path ends in .0 are deleted; other files in
                                // the cache directory remain.
                                if (f.getAbsolutePath().endsWith(".0")) {
                                    logI("============f:" + f.getAbsolutePath());
                                    f.delete();
                                }
                            }
                        }
                    }
                }
                toast("清理完成");
            } catch (Exception e) {
                // Any exception ends with the failure toast, and the loading view is still hidden
                // afterwards.
                toast("清理失败，请稍后再试");
            }

            viewHidden(loadingView);
        }
    }

    @OnClick(R.id.updateLl)
    private void clickUpdate(View v) {
        new SoftAPI().startUp(new ModelCallBack<String>() {

            @Override
            public void callBack(int code, String desc, String modelStr) {
                try {
                    if (code == 0) {
                        // The response is a JSON object whose newSoft field is itself parsed into
                        // NewSoft. A null result shows no dialog, and any parse exception is only
                        // logged.
                        JSONObject jn = JSON.parseObject(modelStr);

                        String newSoftStr = jn.getString("newSoft");
                        final NewSoft newSoft = JSON.parseObject(newSoftStr, NewSoft.class);
                        if (null != newSoft) {
                            boolean isNewVersion = VersionUtils.needUpdate(newSoft.getSoftVersion());
                            if (isNewVersion) {
                                if (null == dv) {
                                    dv = new DialogView(getThisActivity(), dialogView);
                                }

                                dv.setTitle("升级提示");
                                dv.setContent("发现新版本" + newSoft.getSoftVersion() + "\n" + newSoft.getSoftDesc());
                                dv.setOkBtText("升级");
                                // Any non-zero mustUp marks the update as mandatory.
                                final boolean mustUp = newSoft.getMustUp() != 0;
                                dv.setCancelBtText(mustUp ? "退出" : "忽略");
                                // OK opens the download URL through an ACTION_VIEW intent. An
                                // optional prompt then closes, while a mandatory one stays open.
                                dv.setOnClickOkBt(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(newSoft.getDownloadUrl());
                                        intent.setData(content_url);
                                        startActivity(intent);
                                        if (!mustUp) {
                                            dv.hidden();
                                        }
                                    }

                                });

                                if (mustUp) {
                                    // True in the dialog's data stops onKeyDown from hiding it.
                                    // Cancel now closes every activity through ActivityManager,
                                    // and the shadow tap listener is cleared.
                                    dv.setData(true);
                                    dv.setOnClickCancelBt(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ActivityManager.getInstance().finishAllActivity();
                                        }

                                    });
                                    dv.setOnClickShadowBt(null);
                                }
                                dv.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    logThrowable(e);
                }
            }

        });
    }

    @OnClick(R.id.updatePswLl)
    private void clickUpdatePsw(View v) {
        getIntents().updatePswAct();
    }

    @OnClick(R.id.aboutLl)
    private void clickAbout(View v) {
        getIntents().aboutDrataviaAct();
    }

    @OnClick(R.id.logoutBt)
    private void clickLogout(View v) {
        // Same busy guard as for clearing; the callback hides the loading view whatever the
        // result.
        if (loadingView.getVisibility() != View.VISIBLE) {
            viewShow(loadingView);
            new UserAPI().logout(new ModelCallBack<String>() {

                @Override
                public void callBack(int code, String desc, String modelStr) {
                    if (code == 0) {
                        // The local session is cleared only after the server returns code 0.
                        KApplication.getInstance().logout();
                        toast("已经退出登录");
                        finish();
                    } else {
                        toast("退出失败:" + desc);
                    }
                    viewHidden(loadingView);
                }
            });
        }
    }

    @OnClick(R.id.backIv)
    private void clickBack(View v) {
        finish();
    }

    @OnClick(R.id.feedbackLl)
    private void clickFeedBack(View v) {
        new KIntent(getThisActivity()).feedbackAct();
    }

    /********************* common *********************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed whenever the dialog is visible, and it hides the dialog unless data is
        // Boolean true. Null or false data lets back close an optional prompt, while a mandatory
        // prompt stays up.
        if (keyCode == KeyEvent.KEYCODE_BACK && dialogView.getVisibility() == View.VISIBLE && dv != null) {
            Object data = dv.getData();
            if (null == data || !((data instanceof Boolean) && (Boolean) data)) {
                dv.hidden();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
