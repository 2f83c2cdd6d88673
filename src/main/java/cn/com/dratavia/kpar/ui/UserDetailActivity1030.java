/*
 * Shows one cached user's profile and sets the bottom action buttons from the relationship between
 * that user and the signed-in account. onCreate reads the "uid" extra, loads the user from Cache
 * and closes the screen if either is missing. initView then decides which views are visible and
 * which dadaType mode applies, and updateUserInfo fills in the avatar and text. dadaType is set by
 * initView, hasFrinends and the friend-list callback, and clickDada dispatches on it. Pushes on
 * the "friend" topic arrive through tellObserver and re-run initView, and a successful edit-info
 * result reloads the user and repeats both setup steps.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.KRequestCode;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.utils.MessagePushUtils;
import cn.com.dratavia.kpar.push.utils.PushUtils;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.view.DialogView;
import cn.com.dratavia.kpar.ui.view.MenuView;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class UserDetailActivity1030 extends BaseActivity implements PushObserver {

    /**
     * Modes for the dada button; the field starts at 0 (unknown) until initView assigns a mode,
     * and clickDada does nothing while it stays 0.
     */
    private static final int DADA_TYPE_UNKOWN = 0;
    private static final int DADA_TYPE_DADA = 1;
    private static final int DADA_TYPE_LOGIN = 3;
    private static final int DADA_TYPE_REMOVE = 2;

    @ViewInject(R.id.locTv)
    private TextView locTv;
    @ViewInject(R.id.sendLl)
    private View sendLl;
    @ViewInject(R.id.sendBt)
    private Button sendBt;

    @ViewInject(R.id.btDividerView)
    private View btDividerView;
    @ViewInject(R.id.dadaBt)
    private Button dadaBt;

    private String uid;

    @ViewInject(R.id.titleTv)
    private TextView titleTv;
    @ViewInject(R.id.cardLl)
    private LinearLayout cardLl;
    @ViewInject(R.id.parsLl)
    private LinearLayout parsLl;
    @ViewInject(R.id.reportRl)
    private RelativeLayout reportRl;

    @ViewInject(R.id.ageTv)
    private TextView ageTv;
    @ViewInject(R.id.genderTv)
    private TextView genderTv;

    @ViewInject(R.id.friendLl)
    private LinearLayout friendLl;
    @ViewInject(R.id.friendTv)
    private TextView friendTv;

    @ViewInject(R.id.avatarBgIv)
    private ImageView avatarBgIv;
    @ViewInject(R.id.avatarIv)
    private RoundedImageView avatarIv;
    @ViewInject(R.id.nicknameTv)
    private TextView nicknameTv;
    @ViewInject(R.id.signTv)
    private TextView signTv;
    @ViewInject(R.id.parLl)
    private LinearLayout parLl;
    @ViewInject(R.id.parsTv)
    private TextView parsTv;
    @ViewInject(R.id.editBt)
    private Button editBt;
    @ViewInject(R.id.totalLl)
    private LinearLayout totalLl;
    @ViewInject(R.id.loadingView)
    private View loadingView;

    @ViewInject(R.id.dialogView)
    private View dialogView;
    /**
     * Created anew on each delete-friend request; onKeyDown checks it for null before hiding it on
     * back.
     */
    private DialogView dv;

    private MenuView moreView;

    /**
     * True when the shown uid equals the signed-in user's id; editInfoBack recomputes it.
     */
    private boolean isMe;

    private int dadaType;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_detail_act_old);
        // Both checks must pass before any view is touched, because initView and updateUserInfo
        // dereference user without null checks.
        uid = getIntent().getStringExtra("uid");
        if (TextUtils.isEmpty(uid)) {
            finish();
            return;
        }
        user = Cache.getUser(uid);
        if (user == null) {
            finish();
            return;
        }
        moreView = new MenuView(reportRl);
        BackgroudUtils.setImageView(avatarBgIv, "assets/img/bg_edit_info_avatar.jpg", R.drawable.default_avatar);
        // Registered here and removed with the same topic in onDestroy; while registered,
        // tellObserver can re-run initView at any time.
        PushSubject.getInstance().addObserver(this, "friend");
        // isMe must be known before initView, which uses it to choose between the owner layout and
        // the visitor buttons.
        isMe = uid.equals(Cache.getMeId());
        initView();
        updateUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushSubject.getInstance().removeObserver(this, "friend");
    }

    private void updateUserInfo() {
        BackgroudUtils.setImageView(avatarIv, user.getFaceUrl(), R.drawable.default_avatar);
        EmojiUtils.setEmojiText(nicknameTv, user.getNickname());
        setText(ageTv, user.getAge());
        setText(genderTv, user.getGenderStr());
        // Each missing part becomes "~", so a province of "广东" with no city shows "广东 ~".
        setText(locTv, new StringBuilder(getLoc(user.getProvince())).append(" ").append(getLoc(user.getCity())).toString());
        EmojiUtils.setEmojiText(signTv, user.getInfo());
        setTotalHeight();
    }

    private String getLoc(String loc) {
        return TextUtils.isEmpty(loc) ? "~" : loc;
    }

    private void setTotalHeight() {
    }

    private void initView() {

        // A user whose uid is "1000" gets neither the party row nor the send/dada row, and the
        // rest of the setup is skipped, so dadaType keeps its earlier value.
        if ("1000".equals(user.getUid())) {
            viewHidden(parLl);
            viewHidden(sendLl);
            setTotalHeight();
            return;
        }

        // For the owner, the edit, friends and card rows are visible and the party label reads
        // "我的趴"; for anyone else they are gone and the label reads "ta的趴场".
        editBt.setVisibility(isMe ? View.VISIBLE : View.GONE);
        friendLl.setVisibility(isMe ? View.VISIBLE : View.GONE);
        cardLl.setVisibility(isMe ? View.VISIBLE : View.GONE);
        setText(parsTv, isMe ? "我的趴" : "ta的趴场");

        if (isMe) {
            // 自己的话 不请求服务器
            viewHidden(sendLl);
        } else {
            User me = Cache.getMe();
            // With no signed-in account only the dada button shows, and tapping it leads to login.
            if (me == null) {
                viewShow(dadaBt);
                viewHidden(sendBt);
                viewHidden(btDividerView);
                dadaBt.setText("+搭搭");
                dadaType = DADA_TYPE_LOGIN;
            } else {
                List<User> myFriends = Cache.getMyFriends();
                // With no cached friend list the list is fetched asynchronously, and until the
                // callback runs the buttons keep whatever state they had before.
                if (CollectionUtils.isEmpty(myFriends)) {
                    UserAPI api = new UserAPI();
                    api.userFriendsList(me.getUid(), new ModelListCallBack<User>() {

                        @Override
                        public void callBack(int code, String msg, List<User> t) {
                            // The callback does not look at code or msg: an empty or missing list
                            // counts as not a friend, while a non-empty one is cached and then
                            // scanned by hasFrinends.
                            if (CollectionUtils.isEmpty(t)) {
                                viewShow(dadaBt);
                                viewHidden(sendBt);
                                viewHidden(btDividerView);
                                dadaBt.setText("+搭搭");
                                dadaType = DADA_TYPE_DADA;
                            } else {
                                Cache.cacheMyFriends(t);
                                hasFrinends(t);
                            }
                            setTotalHeight();
                        }
                    });
                } else {
                    hasFrinends(myFriends);
                }

            }
            setTotalHeight();
        }

    }

    /**
     * Starts from the add-friend state and switches to remove-friend, with the send button and
     * divider shown, only when some entry's uid equals the displayed uid. For friends with uids
     * "7" and "9" and a displayed uid "9", the loop stops at the second entry and dadaType becomes
     * DADA_TYPE_REMOVE.
     */
    private void hasFrinends(List<User> myFriends) {
        viewShow(dadaBt);
        dadaBt.setText("+搭搭");
        viewHidden(sendBt);
        viewHidden(btDividerView);
        dadaType = DADA_TYPE_DADA;

        for (int i = 0; i < myFriends.size(); i++) {
            User friend = myFriends.get(i);
            if (friend.getUid().equals(uid)) {
                dadaBt.setText("删除好友");
                dadaType = DADA_TYPE_REMOVE;
                viewShow(sendBt);
                viewShow(btDividerView);
                break;
            }
        }
    }

    @OnClick(R.id.moreImg)
    private void clickMore(View view) {
        moreView.show();
    }

    @OnClick(R.id.reportRl)
    private void clickReport(View view) {
        reportRl.setVisibility(View.GONE);
        // Hides the menu before opening the report screen for this user, passing 2 as the first
        // argument.
        new KIntent(getThisActivity()).reportAct(2, user.getUid());
    }

    @OnClick(R.id.friendLl)
    private void clickFriends(View view) {
        getIntents().friendsAct(uid);
    }

    @OnClick(R.id.cardLl)
    private void clickCard(View view) {
        getIntents().myCardAct();
    }

    @OnClick(R.id.parsLl)
    private void clickPars(View view) {
        getIntents().userPartyListAct(uid);
    }

    @OnClick(R.id.backIv)
    private void clickBack(View view) {
        finish();
    }

    @OnClick(R.id.dadaBt)
    private void clickDada(View view) {
        // Dispatches on the mode last chosen by initView or hasFrinends; DADA_TYPE_UNKOWN and any
        // other value do nothing.
        switch (dadaType) {
        case DADA_TYPE_DADA:
            clickAddFriend();
            break;
        case DADA_TYPE_REMOVE:
            clickDeleteFriend();
            break;
        case DADA_TYPE_LOGIN:
            clickLogin();
            break;
        default:
            break;
        }
    }

    private void clickDeleteFriend() {
        // The delete request is sent only when OK is tapped, and the dialog is hidden after the
        // response whether or not it succeeded.
        dv = new DialogView(getThisActivity(), dialogView);
        dv.setTitle("是否要删除好友?");
        dv.setOnClickOkBt(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserAPI api = new UserAPI();
                api.delFriend(uid, new ModelCallBack<String>() {

                    @Override
                    public void callBack(int code, String msg, String t) {
                        if (code == 0) {
                            // On success a local notice is produced; on failure the server's
                            // message is shown in a toast.
                            deleteFriend();
                        } else {
                            toast("删除好友失败:" + msg);
                        }
                        dv.hidden();
                    }
                });
            }
        });
        dv.show();
    }

    private void deleteFriend() {
        // Builds a local message from the removed user with the text "<nickname>已不再是您的好友", content
        // type 12, the current time and the signed-in id, then hands it to
        // MessagePushUtils.handleMessage. String.valueOf turns a null nickname into "null". Type
        // 12 is the same value tellObserver routes to the three-argument deleteFriend.
        ImMessage message = new ImMessage();
        message.setContent(new StringBuilder(String.valueOf(user.getNickname())).append("已不再是您的好友").toString());
        message.setContentType(12);
        message.setCreateTime(System.currentTimeMillis());
        message.setUser(user);
        message.setMeId(Cache.getMeId());
        MessagePushUtils.handleMessage(message);
    }

    private void clickLogin() {
        getIntents().loginAct();
    }

    private void clickAddFriend() {
        UserAPI api = new UserAPI();
        // The response only produces a toast; the button state is not changed here.
        api.askFriend(uid, new ModelCallBack<String>() {
            @Override
            public void callBack(int code, String msg, String t) {
                if (code == 0) {
                    toast("申请已经提交");
                } else {
                    toast("提交失败:" + msg);
                }
            }
        });
    }

    @OnClick(R.id.sendBt)
    private void clickSend(View view) {
        // Nothing happens when no account is signed in. Otherwise a conversation id is built from
        // both uids, and an empty id ends in an error toast instead of opening the chat.
        String meId = Cache.getMeId();
        if (!TextUtils.isEmpty(meId)) {
            String groupId = PushUtils.createFriendConversationId(meId, uid);
            if (TextUtils.isEmpty(groupId)) {
                toast("数据错误，请稍后再试");
            } else {
                getIntents().msgAct(meId, groupId, uid, loadingView);

            }
        }
    }

    @OnClick(R.id.avatarIv)
    private void clickAvatar(View view) {
        // The image viewer gets a one-element array holding the avatar URL, opened at index 0.
        String faceUrl = user.getFaceUrl();
        String[] urls = new String[] { faceUrl };
        getIntents().imagePagerAct(urls, 0);
    }

    @OnClick(R.id.editBt)
    private void clickEdit(View view) {
        getIntents().editInfoAct();
    }

    @Override
    public boolean tellObserver(Object content) {
        // Only ImMessage pushes are handled; every path returns false, and an exception thrown by
        // either handler is caught and dropped.
        if (content == null) {
            return false;
        }

        if (!(content instanceof ImMessage)) {
            return false;
        }

        ImMessage message = (ImMessage) content;

        String groupId = message.getGroupId();
        String meId = message.getMeId();

        try {
            switch (message.getContentType()) {
            case 11:
                accessApplicationFriend(groupId, meId, message);
                break;
            case 12:
                deleteFriend(groupId, meId, message);
                break;
            default:
                break;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Re-runs initView to rebuild the buttons, and shows the message text only when the message is
     * addressed to the signed-in account and comes from the displayed user.
     */
    private void accessApplicationFriend(String groupId, String meId, ImMessage message) {
        // 接受好友邀请的消息
        initView();
        if (meId.equals(Cache.getMeId()) && message.getUser().getUid().equals(uid)) {
            toast(message.getContent());
        }
    }

    private void deleteFriend(String groupId, String meId, ImMessage message) {
        // 删除好友
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open dialog, then an open menu, and falls through to the default
        // handling only when neither is visible.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialogView.getVisibility() == View.VISIBLE && dv != null) {
                dv.hidden();
                return true;
            } else if (reportRl.getVisibility() == View.VISIBLE && moreView != null) {
                moreView.hidden();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the edit-info screen triggers a reload; other request
        // codes and cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case KRequestCode.EDIT_INFO:
                editInfoBack();
                break;

            default:
                break;
            }
        }
    }

    private void editInfoBack() {
        // Re-reading the user from Cache before rebuilding is what makes the edited fields appear.
        user = Cache.getUser(uid);
        isMe = uid.equals(Cache.getMeId());
        initView();
        updateUserInfo();
    }

}
