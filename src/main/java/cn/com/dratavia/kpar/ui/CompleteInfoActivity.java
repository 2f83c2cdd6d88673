/*
 * Collects profile details for the cached user and submits them through UserAPI.registerInfo:
 * avatar, nickname, birthday, gender, province and city, and signature. Each picker is a helper
 * (TakePicView, GenderView, BirthdayDateWheel, CityWheel) bound to a container layout and a
 * display view. Every click handler hides the keyboard before opening its picker. clickSubmit
 * checks the fields in a fixed order and toasts the first one missing, and on success logs in with
 * the returned user and finishes with RESULT_OK. Activity results go to TakePicView first and then
 * to the signature handler, and the back key closes whichever panel is open.
 */
package cn.com.dratavia.kpar.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.KRequestCode;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.view.GenderView;
import cn.com.dratavia.kpar.ui.view.TakePicView;
import cn.com.dratavia.kpar.ui.view.wheel.BirthdayDateWheel;
import cn.com.dratavia.kpar.ui.view.wheel.CityWheel;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class CompleteInfoActivity extends BaseActivity {

    @ViewInject(R.id.avatarBgIv)
    private ImageView avatarBgIv;
    @ViewInject(R.id.avatarIv)
    private RoundedImageView avatarIv;
    @ViewInject(R.id.nicknameEt)
    private EditText nicknameEt;
    @ViewInject(R.id.titleTv)
    private TextView titleTv;
    @ViewInject(R.id.signTv)
    private TextView signTv;
    @ViewInject(R.id.birthTv)
    private TextView birthTv;
    @ViewInject(R.id.locTv)
    private TextView locTv;
    @ViewInject(R.id.genderTv)
    private TextView genderTv;
    @ViewInject(R.id.locWheelViewRl)
    private RelativeLayout locWheelViewRl;
    @ViewInject(R.id.genderRl)
    private RelativeLayout genderRl;
    @ViewInject(R.id.timeWheelViewRl)
    private RelativeLayout timeWheelViewRl;
    @ViewInject(R.id.loadingView)
    private View loadingView;
    @ViewInject(R.id.picRl)
    private RelativeLayout picRl;
    @ViewInject(R.id.submitBt)
    private Button submitBt;

    private TakePicView takePicView;
    private BirthdayDateWheel birthdayDateWheel;
    private GenderView genderView;
    private CityWheel cityWheel;
    private User me;
    /**
     * Null until the signature screen returns a value; clickSign passes the current value back
     * into that screen for editing.
     */
    private String sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_info_act);

        BackgroudUtils.setImageView(avatarBgIv, "assets/img/bg_edit_info_avatar.jpg", R.drawable.default_avatar);

        takePicView = new TakePicView(getThisActivity(), picRl, avatarIv, true);
        genderView = new GenderView(getThisActivity(), genderRl, genderTv);
        birthdayDateWheel = new BirthdayDateWheel(timeWheelViewRl, birthTv);
        cityWheel = new CityWheel(locWheelViewRl, locTv);

        me = Cache.getMe();
        // No cached user means there is nothing to complete, so the screen closes; the helper
        // views have already been built at this point.
        if (me == null) {
            finish();
        } else {
            setText(nicknameEt, me.getNickname());
        }
    }

    @OnClick(R.id.avatarLl)
    private void clickAvatar(View v) {
        inputHidden(nicknameEt);
        takePicView.show();
    }

    @OnClick(R.id.ageRl)
    private void clickAge(View v) {
        inputHidden(nicknameEt);
        birthdayDateWheel.showWheelView();
    }

    @OnClick(R.id.genderLl)
    private void clickGender(View v) {
        inputHidden(nicknameEt);
        genderView.show();
    }

    @OnClick(R.id.locRl)
    private void clickLoc(View v) {
        inputHidden(nicknameEt);
        cityWheel.showWheelView();
    }

    @OnClick(R.id.signRl)
    private void clickSign(View v) {
        inputHidden(nicknameEt);
        new KIntent(getThisActivity()).createSignAct(sign);
    }

    @OnClick(R.id.submitBt)
    private void clickSubmit(View v) {
        String picPath = takePicView.getPicPath();

        // Checks run in this order: avatar, nickname, birthday, gender, then both province and
        // city. Only the first failure is reported.
        if (TextUtils.isEmpty(picPath)) {
            toast("请选择一张图片做为头像");
        } else {
            String nickname = nicknameEt.getText().toString();
            if (TextUtils.isEmpty(nickname)) {
                toast("请填写您的昵称");
            } else {
                // 上传服务器
                String birthday = birthdayDateWheel.getBirthday();
                if (TextUtils.isEmpty(birthday)) {
                    toast("请选择您的生日");
                } else {
                    final String gender = genderView.getGender();
                    if (TextUtils.isEmpty(gender)) {
                        toast("请选择您的性别");
                    } else {
                        final String province = cityWheel.getProvince();
                        final String city = cityWheel.getCity();
                        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
                            toast("请选择您所在的城市");
                        } else {
                            // A missing signature is replaced by a fixed default text and kept in
                            // the field, so a later submit reuses it.
                            if (TextUtils.isEmpty(sign)) {
                                sign = "构思一个伟大的签名吧";
                            }

                            // The loading view stays up until the callback runs, where it is
                            // hidden on both success and failure.
                            viewShow(loadingView);
                            UserAPI api = new UserAPI();
                            // picPath was already checked as non-empty above, so a File is built
                            // here.
                            File avatar = TextUtils.isEmpty(picPath) ? null : new File(picPath);
                            api.registerInfo(avatar, birthday, gender, province, city, sign, nickname, new ModelCallBack<User>() {
                                @Override
                                public void callBack(int code, String desc, User model) {
                                    if (model != null) {
                                        // On success the returned user is logged in before
                                        // RESULT_OK is set and the screen finishes, so the caller
                                        // sees the updated login.
                                        KApplication.getInstance().login(getThisActivity(), model);
                                        toast("修改成功");
                                        setResult(Activity.RESULT_OK);

                                        finish();
                                    } else {
                                        // On failure the server's description is shown and the
                                        // form stays open for another try.
                                        toast(desc);
                                    }
                                    viewHidden(loadingView);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A true result means TakePicView handled the request, and the request-code switch is
            // skipped.
            boolean takePic = takePicView.onActivityResult(requestCode, data);
            if (!takePic) {
                switch (requestCode) {
                case KRequestCode.CREATE_SIGN:
                    createSign(data);
                    break;
                }
            }
        }
    }

    private void createSign(Intent data) {
        // Stores the edited signature for submit and renders it with emoji support.
        sign = data.getStringExtra("sign");
        EmojiUtils.setEmojiText(signTv, sign);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed in every case, closing only the first visible panel in the order
        // picture, date, gender, location; super is never called for back, so it does not finish
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (picRl.getVisibility() == View.VISIBLE) {
                takePicView.hidden();
            } else if (timeWheelViewRl.getVisibility() == View.VISIBLE) {
                birthdayDateWheel.hiddenWheelView();
            } else if (genderRl.getVisibility() == View.VISIBLE) {
                genderView.hidden();
            } else if (locWheelViewRl.getVisibility() == View.VISIBLE) {
                cityWheel.hiddenWheelView();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
