/*
 * Lets the signed-in user edit their profile. onCreate loads the user from Cache by the stored id
 * and fills the avatar, nickname, birthday, gender, location and signature views, or closes when
 * no user is found. Avatar, gender, birthday and city are picked in overlay panels owned by helper
 * views. Nickname and signature are edited in separate screens whose results arrive through
 * onActivityResult. clickSubmit checks each field, accepting either a new choice or the stored
 * value, then sends everything through UserAPI.registerInfo and caches the returned user. The back
 * key closes an open panel before leaving.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KApplication;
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
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditInfoActivity extends BaseActivity {
    @ViewInject(R.id.titleTv)
    private TextView titleTv;
    @ViewInject(R.id.submitBt)
    private Button submitBt;
    @ViewInject(R.id.avatarIv)
    private RoundedImageView avatarIv;
    @ViewInject(R.id.avatarBgIv)
    private ImageView avatarBgIv;

    @ViewInject(R.id.nicknameTv)
    private TextView nicknameTv;
    @ViewInject(R.id.birthTv)
    private TextView birthTv;
    @ViewInject(R.id.locTv)
    private TextView locTv;

    @ViewInject(R.id.timeWheelViewRl)
    private RelativeLayout timeWheelViewRl;
    @ViewInject(R.id.locWheelViewRl)
    private RelativeLayout locWheelViewRl;

    @ViewInject(R.id.loadingView)
    private View loadingView;
    @ViewInject(R.id.picRl)
    private RelativeLayout picRl;
    @ViewInject(R.id.genderRl)
    private RelativeLayout genderRl;
    @ViewInject(R.id.genderTv)
    private TextView genderTv;
    @ViewInject(R.id.signTv)
    private TextView signTv;

    /**
     * Current user, loaded from Cache in onCreate; the click and result handlers use it without
     * null checks, so they rely on onCreate having closed the activity whenever it is null.
     */
    private User me;
    private TakePicView takePicView;

    /**
     * Signature text that is both shown and submitted; createSign replaces it, and clickSubmit
     * fills in a default phrase when it is empty.
     */
    private String sign;
    private BirthdayDateWheel birthdayDateWheel;
    private CityWheel cityWheel;
    private GenderView genderView;

    @Override
    public void finish() {
        // RESULT_OK is set before every close, including the early exits in onCreate, the back
        // button and a successful submit, so the caller always receives an OK result.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_info_act);
        BackgroudUtils.setImageView(avatarBgIv, "assets/img/bg_edit_info_avatar.jpg", R.drawable.default_avatar);

        // Each helper view owns one overlay panel and keeps the user's new choice until
        // clickSubmit reads it.
        takePicView = new TakePicView(getThisActivity(), picRl, avatarIv, true);

        genderView = new GenderView(getThisActivity(), genderRl, genderTv);

        birthdayDateWheel = new BirthdayDateWheel(timeWheelViewRl, birthTv);
        cityWheel = new CityWheel(locWheelViewRl, locTv);

        // 获取用户信息
        String meId = Cache.getMeId();
        if (TextUtils.isEmpty(meId)) {
            // finish() does not stop onCreate from running on, so the code that fills the views
            // sits in the else branches and never touches a null user.
            finish();
        } else {
            me = Cache.getUser(meId);
            if (me == null) {
                finish();
            } else {
                EmojiUtils.setEmojiText(nicknameTv, me.getNickname());
                BackgroudUtils.setImageView(avatarIv, me.getFaceUrl(), R.drawable.default_avatar);

                setText(birthTv, getBirthday());
                setText(genderTv, me.getGenderStr());

                String province = me.getProvince();
                String city = me.getCity();

                // Location is shown only when both parts are non-blank; otherwise locTv is left
                // unchanged.
                if (TextUtils.isNotBlank(province) && TextUtils.isNotBlank(city)) {
                    setText(locTv, province + " " + city);
                }

                // 个性签名
                sign = me.getInfo();
                if (TextUtils.isNotBlank(sign)) {
                    setText(signTv, sign);
                }
            }
        }

    }

    /**
     * Reads the stored birthday as milliseconds for Date and formats it without zero padding, e.g.
     * year 1990, month 3, day 5 gives 1990年3月5日; any exception keeps the placeholder "~".
     */
    private String getBirthday() {
        String birthday = "~";
        try {
            Date birthdayDate = new Date(me.getBirthday());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
            birthday = sdf.format(birthdayDate);
        } catch (Exception e) {
        }
        return birthday;
    }

    @OnClick(R.id.avatarIv)
    private void clickAvatar(View v) {
        takePicView.show();
    }

    @OnClick(R.id.birthRl)
    private void clickAge(View v) {
        birthdayDateWheel.showWheelView();
    }
    
    @OnClick(R.id.genderLl)
    private void clickGender(View v){
        genderView.show();
    }
    @OnClick(R.id.locRl)
    private void clickLoc(View v){
        cityWheel.showWheelView();
    }

    @OnClick(R.id.signRl)
    private void clickSign(View v) {
        getIntents().createSignAct(sign);
    }

    @OnClick(R.id.nicknameRl)
    private void clickNickname(View v) {
        getIntents().editNicknameAct(me.getNickname());
    }

    @OnClick(R.id.backIb)
    private void clickBack(View v) {
        finish();
    }

    @OnClick(R.id.submitBt)
    private void clickSubmit(View v) {

        // Each check below accepts either a new choice from its widget or a value already on the
        // user. For example, an empty picPath still passes when the user has a face URL, and the
        // request then gets a null file.
        String picPath = takePicView.getPicPath();
        if (TextUtils.isEmpty(picPath)) {
            if (TextUtils.isEmpty(me.getFaceUrl())) {
                toast("请选择一张图片做为头像");
                return;
            }
        }

        // The nickname comes from the user object, which editNickname updates in memory after the
        // nickname screen returns.
        String nickname = me.getNickname();
        if (TextUtils.isEmpty(nickname)) {
            toast("昵称不能为空");
            return;
        }

        // birth, gender, province and city are sent exactly as read from the widgets, even when
        // empty because the stored value was what passed the check.
        String birth = birthdayDateWheel.getBirthday();
        if (TextUtils.isEmpty(birth)) {
            if (me.getBirthday() <= 0) {
                toast("请选择您的生日");
                return;
            }
        }

        String gender = genderView.getGender();
        if (TextUtils.isEmpty(gender)) {
            if (TextUtils.isEmpty(me.getGenderStr())) {
                toast("请选择您的性别");
                return;
            }
        }

        String province = cityWheel.getProvince();
        String city = cityWheel.getCity();

        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
            if (TextUtils.isEmpty(me.getProvince()) || TextUtils.isEmpty(me.getCity())) {
                toast("请选择您所在的城市");
                return;
            }
        }

        if (TextUtils.isEmpty(sign)) {
            sign = "构思一个伟大的签名吧";
        }

        // The loading view is hidden in the callback for both outcomes; on success the returned
        // user replaces the cached one before the screen closes.
        viewShow(loadingView);
        new UserAPI().registerInfo(TextUtils.isEmpty(picPath) ? null : new File(picPath), birth, gender, province, city, sign, nickname, new ModelCallBack<User>() {
            @Override
            public void callBack(int state, String message, User user) {
                if (user != null) {
                    Cache.cacheMe(user);
                    toast("修改成功");
                    finish();
                } else {
                    toast(message);
                }
                viewHidden(loadingView);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. The picture view gets the first chance and returns true
        // when it consumed the request, so the switch sees only the remaining request codes.
        if (resultCode == RESULT_OK) {
            boolean ok = takePicView.onActivityResult(requestCode, data);
            if (!ok) {
                // 3: signature edit result, 10: nickname edit result
                switch (requestCode) {
                case KRequestCode.CREATE_SIGN:
                    createSign(data);
                    break;
                case KRequestCode.EDIT_NICKNAME:
                    editNickname(data);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Uploads only the chosen picture, with every other field null. On success it logs the
     * returned user in through KApplication and closes; with no picture path it does nothing.
     */
    private void takePic() {

        String picPath = takePicView.getPicPath();

        if (!TextUtils.isEmpty(picPath)) {
            logI("===================takepic");

            new UserAPI().registerInfo(new File(picPath), null, null, null, null, null, null, new ModelCallBack<User>() {
                @Override
                public void callBack(int state, String message, User user) {
                    if (user != null) {
                        KApplication.getInstance().login(getThisActivity(), user);
                        toast("修改成功");

                        finish();
                    } else {
                        toast("修改失败，请稍候再试");
                    }

                    viewHidden(loadingView);
                }
            });
        }
    }

    private void editNickname(Intent data) {
        String nickname = data.getStringExtra("nickname");
        // A blank result is ignored so the previous nickname stays; the nickname screen always
        // returns its text, even when unchanged.
        if (TextUtils.isNotBlank(nickname)) {
            me.setNickname(nickname);

            EmojiUtils.setEmojiText(nicknameTv, nickname);
        }
    }

    private void createSign(Intent data) {
        // Stores the returned signature as it is, even when null or empty; clickSubmit later
        // substitutes its default phrase for an empty one.
        sign = data.getStringExtra("sign");
        EmojiUtils.setEmojiText(signTv, sign);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Each press closes at most one open panel, checked in this order: picture, birthday
        // wheel, gender, city. With none open, the default handling closes the activity through
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (picRl.getVisibility() == View.VISIBLE) {
                takePicView.hidden();
                return true;
            } else if (timeWheelViewRl.getVisibility() == View.VISIBLE) {
                birthdayDateWheel.hiddenWheelView();
                return true;
            }else if (genderRl.getVisibility() == View.VISIBLE) {
                genderView.hidden();
                return true;
            } else if (locWheelViewRl.getVisibility() == View.VISIBLE) {
                cityWheel.hiddenWheelView();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

}
