/*
 * Launches the app's screens from one Context by wrapping each target Activity in an explicit
 * Intent, adding its extras and applying a matching transition animation. Simple entries build and
 * start the Intent right away. Other entries first call an API class, wait for its callback, write
 * the result into Cache, and only then open a screen, passing just an id in the Intent. Those
 * network-backed entries share a caller-supplied loading View: while it is visible, further taps
 * are ignored, and it is hidden once the callback has finished. Animated starts and
 * result-returning starts cast the context to Activity, so those paths need an Activity rather
 * than an application context.
 */
package cn.com.dratavia.kpar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.com.dratavia.kpar.api.BoxAPI;
import cn.com.dratavia.kpar.api.GroupAPI;
import cn.com.dratavia.kpar.api.ImAPI;
import cn.com.dratavia.kpar.api.KparAPI;
import cn.com.dratavia.kpar.api.PartyAPI;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.api.handler.ModelListCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Game;
import cn.com.dratavia.kpar.model.GameTheme;
import cn.com.dratavia.kpar.model.GroupInfo;
import cn.com.dratavia.kpar.model.Ktv;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushServer;
import cn.com.dratavia.kpar.push.utils.PushUtils;
import cn.com.dratavia.kpar.ui.AboutDrataviaActivity;
import cn.com.dratavia.kpar.ui.AddFriendActivity;
import cn.com.dratavia.kpar.ui.ApplicationActivity;
import cn.com.dratavia.kpar.ui.BandMusicActivity;
import cn.com.dratavia.kpar.ui.BannerActivity;
import cn.com.dratavia.kpar.ui.BestTopicActivity;
import cn.com.dratavia.kpar.ui.BestTopicListActivity;
import cn.com.dratavia.kpar.ui.CategoryMusicActivity;
import cn.com.dratavia.kpar.ui.ChatImageListActivity;
import cn.com.dratavia.kpar.ui.CityActivity;
import cn.com.dratavia.kpar.ui.CompleteInfoActivity;
import cn.com.dratavia.kpar.ui.CreatePartyActivity;
import cn.com.dratavia.kpar.ui.CreatePartyStepThreeActivity;
import cn.com.dratavia.kpar.ui.CreateSignActivity;
import cn.com.dratavia.kpar.ui.DaoluanActivity;
import cn.com.dratavia.kpar.ui.EditInfoActivity;
import cn.com.dratavia.kpar.ui.EditNickNameActivity;
import cn.com.dratavia.kpar.ui.EntertainmentActivity;
import cn.com.dratavia.kpar.ui.FeedBackActivity;
import cn.com.dratavia.kpar.ui.ForgetPasswordActivity;
import cn.com.dratavia.kpar.ui.FriendsActivity;
import cn.com.dratavia.kpar.ui.GameActivity;
import cn.com.dratavia.kpar.ui.GroupDetailActivity;
import cn.com.dratavia.kpar.ui.HostActivity;
import cn.com.dratavia.kpar.ui.HostsActivity;
import cn.com.dratavia.kpar.ui.ImageListActivity;
import cn.com.dratavia.kpar.ui.ImagePagerActivity;
import cn.com.dratavia.kpar.ui.KparDetailActivity;
import cn.com.dratavia.kpar.ui.KparTicketActivity;
import cn.com.dratavia.kpar.ui.KparTicketQrcodeActivity;
import cn.com.dratavia.kpar.ui.LoginActivity;
import cn.com.dratavia.kpar.ui.MainActivity;
import cn.com.dratavia.kpar.ui.MainActivity1230;
import cn.com.dratavia.kpar.ui.MapActivity;
import cn.com.dratavia.kpar.ui.MealDetailActivity;
import cn.com.dratavia.kpar.ui.ModifyNameActivity;
import cn.com.dratavia.kpar.ui.MsgActivity;
import cn.com.dratavia.kpar.ui.MyCardActivity;
import cn.com.dratavia.kpar.ui.PartyDetailActivity;
import cn.com.dratavia.kpar.ui.PartyMemeberActivity;
import cn.com.dratavia.kpar.ui.RecordTaotaoActivity;
import cn.com.dratavia.kpar.ui.RecordVideoActivity;
import cn.com.dratavia.kpar.ui.RegisterActivity;
import cn.com.dratavia.kpar.ui.ReportActivity;
import cn.com.dratavia.kpar.ui.RulesActivity;
import cn.com.dratavia.kpar.ui.SearchMusicActivity;
import cn.com.dratavia.kpar.ui.SelectFriendsActivity;
import cn.com.dratavia.kpar.ui.SelectGroupActivity;
import cn.com.dratavia.kpar.ui.SelectLocActivity;
import cn.com.dratavia.kpar.ui.SelectMusicActivity;
import cn.com.dratavia.kpar.ui.SelectedMusicActivity;
import cn.com.dratavia.kpar.ui.SettingActivity;
import cn.com.dratavia.kpar.ui.StarListActivity;
import cn.com.dratavia.kpar.ui.StarMusicListActivity;
import cn.com.dratavia.kpar.ui.TaotaoDetailActivity;
import cn.com.dratavia.kpar.ui.UpdatePasswordActivity;
import cn.com.dratavia.kpar.ui.UserDetailActivity1030;
import cn.com.dratavia.kpar.ui.VideoActivity;
import cn.com.dratavia.kpar.ui.userdetail.UserDetailActivity1230;
import cn.com.dratavia.kpar.ui.userpartys.UserPartyListActivity;
import cn.com.talvorio.kpar.R;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.manager.ActivityManager;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.google.zxing.client.android.CaptureAct;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance wraps one Context, so create it from the screen that is doing the navigating,
 * because every start, toast and animation goes through that context.
 */
public class KIntent {

    /**
     * Set once by the constructor and then used for every Intent, activity start, service start
     * and toast, and also by the Activity casts below.
     */
    private Context context;

    public KIntent(Context ctx) {
        this.context = ctx;
    }

    /**通用**/

    private Intent getIntent(Class actClass) {
        // Builds an explicit intent for the given class within this app's context; callers add
        // their extras to it before starting it.
        return new Intent(context, actClass);
    }

    private void startActivityNoAnim(Intent intent) {
        // Starts without overriding the transition, so the system default plays unless the caller
        // overrides it right afterwards, as imagePagerAct and searchMusicAct do.
        context.startActivity(intent);
    }

    private void startActivity(Intent intent) {
        context.startActivity(intent);
        // actRightIn must come after the start call, because overridePendingTransition only
        // affects the transition that was just requested; this is the default slide for most
        // entries here.
        actRightIn();
    }

    private void startActivityNoAnim(Class actClass) {
        // Class shortcuts that start a bare intent from getIntent; use the Intent overloads when
        // the target needs extras.
        startActivityNoAnim(getIntent(actClass));
    }

    private void startActivity(Class actClass) {
        startActivity(getIntent(actClass));
    }

    private void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
        // The context is cast to Activity, so the result comes back to that Activity's
        // onActivityResult under the given KRequestCode constant, which tells the caller which
        // screen has answered.
        actRightIn();
    }

    private void startActivityForResult(Class actClass, int requestCode) {
        startActivityForResult(getIntent(actClass), requestCode);
    }

    private void viewShow(View v) {
        // Null-tolerant helper; GONE in viewHidden takes the view out of the layout, rather than
        // only drawing it invisible.
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void viewHidden(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    private boolean isVisible(View v) {
        // Unlike viewShow and viewHidden, this reads v directly, so every entry that checks it
        // first needs a non-null loading view.
        return v.getVisibility() == View.VISIBLE;
    }

    protected void toast(String s) {
        // Short-duration toast on the wrapped context; several callbacks below pass the server's
        // desc string straight to it.
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }
    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////////////动画/////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    public void overridePendingTransition(int enterAnim, int exitAnim) {
        ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Each preset passes an enter and exit animation resource pair to overridePendingTransition,
     * which casts the context to Activity; it only takes effect when called right after an
     * activity is started or finished.
     */
    public void actBottomIn() {
        overridePendingTransition(R.anim.translatey100to0, R.anim.translatey0to0);
    }

    /**
     * Reverse pairing of actBottomIn, which entertainmentAct and hostAct apply when they open
     * their screens.
     */
    public void actBottomOut() {
        overridePendingTransition(R.anim.translatey0to0, R.anim.translatey0to100);
    }

    public void actRightIn() {
        // startActivity and startActivityForResult both call this preset, so changing its
        // resources changes the transition of every entry that goes through them.
        overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
    }

    public void actLeftIn() {
        // Mirror pairing of actRightIn, using the opposite translate resources for the enter and
        // exit animations.
        overridePendingTransition(R.anim.translatexf100to0, R.anim.translatex0to100);
    }


    public void scale02100() {
        // imagePagerAct's two-argument overload applies this preset after starting without
        // animation.
        overridePendingTransition(R.anim.scale0to100, R.anim.scale100to100);

    }

    public void scale10020() {
        overridePendingTransition(R.anim.scale100to100, R.anim.scale100to0);
    }

    public void alpha02100() {
        // searchMusicAct and selectGroupAct use this fade preset instead of the default slide.
        overridePendingTransition(R.anim.alpha0to100, R.anim.alpha100to100);
    }

    public void alpha10020() {
        overridePendingTransition(R.anim.alpha100to100, R.anim.alpha100to0);
    }

    public void alpha10020AndActRightIn() {
        // The enter resource is the same as actRightIn's, and the exit resource is the same as the
        // one alpha02100 uses.
        overridePendingTransition(R.anim.translatex100to0, R.anim.alpha100to100);
    }




    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////////////Activity/////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public void mainAct() {
        // KApplication.isNewVersion() picks which of the two main screens to open; both of them
        // use the default slide.
        if (KApplication.isNewVersion()){
            startActivity(MainActivity1230.class);
        }else {
            startActivity(MainActivity.class);
        }
    }

    public void loginAct() {
        startActivity(LoginActivity.class);
    }

    public void registerAct() {
        startActivity(RegisterActivity.class);
    }

    //创建排盘第三步
    public void createPartyStepThreeAct(String id) {
        Intent intent = getIntent(CreatePartyStepThreeActivity.class);
        // Passes the caller's id under group_id and nothing else.
        intent.putExtra("group_id", id);
        startActivity(intent);
    }

    //排盘详情
    public void partyDetailAct(final String id, final View loadingView) {
        // Returns at once while the loading view is already showing, so a second tap during the
        // request does not send another one.
        if (isVisible(loadingView)) {
            return;
        }
        viewShow(loadingView);
        new PartyAPI().partyDetail(id, new ModelCallBack<Party>() {

            @Override
            public void callBack(int code, String desc, Party party) {
                // A null party ends the flow: the loading view is hidden, nothing opens, and no
                // message is shown.
                if (party == null) {
                    viewHidden(loadingView);
                    return;
                }
                // Closes any PartyDetailActivity that ActivityManager tracks before the new one
                // starts, so the stack holds only one detail screen.
                ActivityManager.getInstance().finishActivity(PartyDetailActivity.class);
                // Builds group info from the party's own group fields only when nothing is cached
                // for that group id yet; an existing cache entry is left as it is.
                GroupInfo groupInfo = Cache.getGroupInfo(party.getGroupId());
                if (groupInfo == null) {
                    groupInfo = new GroupInfo();
                    groupInfo.setGroupId(party.getGroupId());
                    groupInfo.setGroupName(party.getGroupName());
                    groupInfo.setUsers(party.getUserList());
                    Cache.cacheGroupInfo(groupInfo);
                }
                // Copies the image url from any previously cached party with the same id, because
                // the fresh server object replaces that entry in the cache two lines later.
                Party cacheParty = Cache.getParty(id);
                if (cacheParty != null) {
                    party.setImgUrl(cacheParty.getImgUrl());
                }
                // Sets the requested id on the party before caching it, so the cache key matches
                // the id given; the group_id extra below therefore carries this same party id.
                party.setId(id);
                Cache.cacheParty(party);
                Intent intent = getIntent(PartyDetailActivity.class);
                intent.putExtra("group_id", party.getId());
                startActivity(intent);
                // The loading view is hidden only after the new screen has been started.
                viewHidden(loadingView);
            }
        });

    }

    //k歌详情
    public void kparDetailAct(final String shopId, final View loadingView) {
        if (isVisible(loadingView)) {
            return;
        }
        viewShow(loadingView);
        new KparAPI().getKtvInfo(shopId, new ModelCallBack<Ktv>() {

            @Override
            public void callBack(int code, String desc, Ktv ktv) {
                // The fetched Ktv goes to the cache before the null check; on success only shop_id
                // travels in the intent, and on failure the server's desc is shown as a toast.
                Cache.cacheKtvInfo(ktv);
                if (ktv != null) {
                    Intent intent = getIntent(KparDetailActivity.class);
                    intent.putExtra("shop_id", shopId);
                    startActivity(intent);
                } else {
                    toast(desc);
                }
                viewHidden(loadingView);
            }
        });

    }

    //好友聊天界面
    public void msgActForUser(String meId, String uid, View loadingView) {
        // An empty meId returns silently, with no toast and no change to the loading view.
        if (TextUtils.isEmpty(meId))
            return;
        // PushUtils derives the friend conversation id from the two user ids; an empty result
        // shows a toast and stops before msgAct is called.
        String groupId = PushUtils.createFriendConversationId(meId, uid);
        if (TextUtils.isEmpty(groupId)) {
            toast("数据错误，请稍后再试");
            return;
        }
        msgAct(meId, groupId, uid, loadingView);
    }

    //排盘聊天界面
    public void msgAct(final String meId, final String groupId, final String uid, final View loadingView) {
        // Here the loading view is not shown before the check; only the group branch sets it
        // visible, so a one-to-one chat opens without it. isVisible and setVisibility both read
        // it, so it must be non-null.
        if (isVisible(loadingView)) {
            return;
        }
        // The existing chat screen is closed before branching, so a failed group fetch leaves no
        // MsgActivity open at all.
        ActivityManager.getInstance().finishActivity(MsgActivity.class);
        //群聊
        if (PushUtils.isGroup(groupId, meId, uid)) {
            loadingView.setVisibility(View.VISIBLE);
            new ImAPI().getGroupInfo(groupId, new ModelCallBack<GroupInfo>() {
                @Override
                public void callBack(int code, String desc, GroupInfo groupInfo) {
                    if (groupInfo != null) {
                        Cache.cacheGroupInfo(groupInfo);
                        Intent intent = getIntent(MsgActivity.class);
                        intent.putExtra("me_id", meId);
                        intent.putExtra("group_id", groupId);
                        startActivity(intent);
                    } else {
                        // Only for code -2101 is the local conversation deleted and null cached
                        // for this group id; any other failure leaves the cache alone so that the
                        // next attempt fetches again. Both paths show desc as a toast.
                        if (code == -2101) {
                            PushUtils.delectConversation(meId, groupId);
                            //服务器群组没有才设置缓存,其他情况请重新获取
                            Cache.cacheGroupInfo(groupId, null);
                            toast(desc);
                        } else {
                            toast(desc);
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                }
            });
        } else {
            // The single-chat intent adds the uid extra, which the group intent does not carry.
            Intent intent = getIntent(MsgActivity.class);
            intent.putExtra("me_id", meId);
            intent.putExtra("group_id", groupId);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

    public void applicationAct() {
        startActivity(ApplicationActivity.class);
    }

    public void createSignAct(String sign) {
        Intent intent = getIntent(CreateSignActivity.class);
        intent.putExtra("sign", sign);
        // The current sign goes in as the sign extra, and the result returns under CREATE_SIGN.
        startActivityForResult(intent, KRequestCode.CREATE_SIGN);
    }

    public void editNicknameAct(String nickname) {
        Intent intent = getIntent(EditNickNameActivity.class);
        intent.putExtra("nickname", nickname);
        // The current nickname goes in as an extra, and the result returns under EDIT_NICKNAME.
        startActivityForResult(intent, KRequestCode.EDIT_NICKNAME);
    }

    //完善信息
    public void completeInfoAct() {
        // Opens for a result under COMPLETE_INFO with no extras.
        startActivityForResult(CompleteInfoActivity.class, KRequestCode.COMPLETE_INFO);
    }

    //好友详情
    public void userDetailAct(final String uid, final View loadingView) {
        if (isVisible(loadingView)) {
            return;
        }
        viewShow(loadingView);
        new UserAPI().userInfo(uid, new ModelCallBack<User>() {

            @Override
            public void callBack(int code, String desc, User user) {
                // On failure a fixed message is shown as a toast and nothing opens.
                if (user == null) {
                    toast("获取用户信息失败");
                } else {
                    // The user is cached first, and any open UserDetailActivity1030 is closed, so
                    // the new screen for this uid replaces it.
                    Cache.cacheUser(user);
                    ActivityManager.getInstance().finishActivity(UserDetailActivity1030.class);
                    Intent intent = getIntent(UserDetailActivity1030.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
                viewHidden(loadingView);
            }
        });

    }

    public void friendsAct(String uid) {
        // Closes any open FriendsActivity first, so opening it for another uid replaces the old
        // screen instead of stacking a second one.
        ActivityManager.getInstance().finishActivity(FriendsActivity.class);
        Intent intent = getIntent(FriendsActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    public void selectFriendsAct(final List<User> memebers, String uid, final String groupId, final View loadingView) {
        if (isVisible(loadingView)) {
            return;
        }
        viewShow(loadingView);
        new UserAPI().userFriendsList(uid, new ModelListCallBack<User>() {

            @Override
            public void callBack(int code, String desc, List<User> users) {
                // Filters only when both lists are non-empty. The loop walks backwards so that
                // removing index i does not shift entries not yet visited, and contains relies on
                // User equality. For example, friends [A,B,C] with members [B] gives: i=2 keeps C,
                // i=1 removes B, i=0 keeps A, leaving [A,C].
                if (CollectionUtils.isNotBlank(users) && CollectionUtils.isNotBlank(memebers)) {
                    for (int i = users.size() - 1; i >= 0; i--) {
                        User user = users.get(i);
                        if (memebers.contains(user)) {
                            users.remove(i);
                        }
                    }
                }
                // A null friends list becomes an empty one, so the screen still opens after a
                // failed fetch and select_friends holds the JSON text of an empty array.
                List<User> list = users;
                if (users == null) {
                    list = new ArrayList<User>();
                }
                Intent intent = getIntent(SelectFriendsActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("select_friends", JSON.toJSONString(list));
                startActivity(intent);
                viewHidden(loadingView);
            }
        });

    }

    public void settingAct() {
        startActivity(SettingActivity.class);
    }

    public void startMessageServer() {
        User me = Cache.getMe();
        // Starts PushServer only when a cached user exists and the static PushServer.serviceState
        // flag is false, so repeated calls do not start it again; the user's cookie is sent as the
        // token extra.
        if (me != null && !PushServer.serviceState) {//User:个人信息
            Intent intent = getIntent(PushServer.class);
            intent.putExtra("uid", me.getUid());
            intent.putExtra("token", me.getCookie());
            // startService needs no Activity cast, so this entry also works with a non-Activity
            // context.
            context.startService(intent);
        }
    }

    public void cityAct() {
        startActivity(CityActivity.class);
    }

    public void videoAct(String videoUrl) {
        Intent intent = getIntent(VideoActivity.class);
        intent.putExtra("video_url", videoUrl);
        startActivity(intent);
    }

    //图片浏览
    public void imagePagerAct(String[] urls, int position, String groupId, boolean morePic) {
        // This overload slides in and also passes the group id and the more_pic flag with the urls
        // and the start position.
        Intent intent = getIntent(ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("position", position);
        intent.putExtra("group_id", groupId);
        intent.putExtra("more_pic", morePic);
        startActivity(intent);
    }

    //图片浏览
    public void imagePagerAct(String[] urls, int position) {
        // This overload omits group_id and more_pic, starts without the default slide, and applies
        // scale02100 instead.
        Intent intent = getIntent(ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("position", position);
        startActivityNoAnim(intent);
        scale02100();
    }

    //访问某人的排盘列表
    public void userPartyListAct(String uid) {
        Intent intent = getIntent(UserPartyListActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    public void recordVideoAct() {
        // Opens for a result under CREATE_VIDEO with no extras.
        startActivityForResult(RecordVideoActivity.class, KRequestCode.CREATE_VIDEO);
    }

    //编辑信息
    public void editInfoAct() {
        // Opens for a result under EDIT_INFO with no extras.
        startActivityForResult(EditInfoActivity.class, KRequestCode.EDIT_INFO);
    }

    //相片墙
    public void imageListAct(String groupId) {
        Intent intent = getIntent(ImageListActivity.class);
        intent.putExtra("group_id", groupId);
        startActivity(intent);
    }

    //排盘注意事项
    public void rulesAct() {
        startActivity(RulesActivity.class);
    }

    //排盘群聊详情
    public void groupDetailAct(final String groupId, final View loadingView) {
        if (isVisible(loadingView)) {
            return;
        }
        viewShow(loadingView);
        // The callback ignores both gi and code, so the group detail screen opens whether or not
        // the fetch succeeded.
        new ImAPI().getGroupInfo(groupId, new ModelCallBack<GroupInfo>() {

            @Override
            public void callBack(int code, String desc, GroupInfo gi) {
                // Closes any GroupDetailActivity that is already open before starting the new one,
                // so only one stays.
                ActivityManager.getInstance().finishActivity(GroupDetailActivity.class);
                Intent intent = getIntent(GroupDetailActivity.class);
                intent.putExtra("group_id", groupId);
                startActivity(intent);
                viewHidden(loadingView);
            }

        });

    }

    public void modifyNameAct(String groupId, String name) {
        // Passes the group id together with its current name.
        Intent intent = getIntent(ModifyNameActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", name);
        startActivity(intent);
    }

    public void chatImageListAct(String groupId) {
        Intent intent = getIntent(ChatImageListActivity.class);
        intent.putExtra("group_id", groupId);
        startActivity(intent);
    }

    public void aboutDrataviaAct() {
        startActivity(AboutDrataviaActivity.class);
    }

    //话题详情
    public void bestTopicAct(String bestTopics, int position) {
        // The topics arrive as one string and are passed through unchanged, with the index to show
        // first.
        Intent intent = getIntent(BestTopicActivity.class);
        intent.putExtra("best_topics", bestTopics);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    //话题列表
    public void bestTopicListAct(String topicList) {
        Intent intent = getIntent(BestTopicListActivity.class);
        intent.putExtra("best_topics", topicList);
        startActivity(intent);
    }

    //忘记密码
    public void forgetPasswordAct() {
        startActivity(ForgetPasswordActivity.class);
    }

    //歌曲选择
    public void selectMusicAct() {
        startActivity(SelectMusicActivity.class);
    }

    //精选乐队
    public void bandMusicAct(String bandId, String bandName) {
        // Passes both the band id and the band name under their own keys.
        Intent intent = getIntent(BandMusicActivity.class);
        intent.putExtra("band_id", bandId);
        intent.putExtra("band_name", bandName);
        startActivity(intent);
    }

    //精选语言歌曲
    public void categoryMusicAct(String languageId, String languageName) {
        // Passes the language id and its display name.
        Intent intent = getIntent(CategoryMusicActivity.class);
        intent.putExtra("language_id", languageId);
        intent.putExtra("language_name", languageName);
        startActivity(intent);
    }

    //歌星列表
    public void starListAct(String typeName, String type) {
        // Passes the star type and its display name.
        Intent intent = getIntent(StarListActivity.class);
        intent.putExtra("star_type_name", typeName);
        intent.putExtra("star_type", type);
        startActivity(intent);
    }

    //歌星的歌曲列表
    public void starMusicListAct(String singerId, String singerName) {
        // Passes the singer id and the singer name.
        Intent intent = getIntent(StarMusicListActivity.class);
        intent.putExtra("singer_id", singerId);
        intent.putExtra("singer_name", singerName);
        startActivity(intent);
    }

    //待点歌列表
    public void myCardAct() {
        startActivity(MyCardActivity.class);
    }

    //歌曲搜索
    public void searchMusicAct() {
        // Starts without the default slide and applies the alpha02100 fade instead.
        startActivityNoAnim(SearchMusicActivity.class);
        alpha02100();
    }

    //扫描
    public void captureAct() {
        // CaptureAct comes from the zxing client library, and its result returns under CAPTURE.
        startActivityForResult(CaptureAct.class, KRequestCode.CAPTURE);
    }

    //待点歌曲
    public void selectedMusicAct() {
        startActivity(SelectedMusicActivity.class);
    }

    //添加好友
    public void addFriendAct() {
        startActivity(AddFriendActivity.class);
    }

    //修改密码
    public void updatePswAct() {
        startActivity(UpdatePasswordActivity.class);
    }

    //创建排盘
    public void createPartyAct(String groupId, String groupName) {
        // Both values can be null, as selectGroupAct passes when the user has no groups.
        Intent intent = getIntent(CreatePartyActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        startActivity(intent);
    }

    //排盘列表
    public void entertainmentAct() {
        // Starts without the default slide and brings the screen in with actBottomIn instead.
        startActivityNoAnim(EntertainmentActivity.class);
        actBottomIn();
    }

    //主持
    public void hostAct() {
        // Same pattern as entertainmentAct: no default slide, then actBottomIn.
        startActivityNoAnim(HostActivity.class);
        actBottomIn();
    }

    //游戏
    public void gameAct(final View loadingView) {
        if (isVisible(loadingView)) {
            return;
        }
        viewShow(loadingView);

        // One BoxAPI instance serves both chained requests: the theme list first, then the games
        // of a single theme.
        final BoxAPI boxAPI = new BoxAPI();
        boxAPI.subjectList(new ModelListCallBack<GameTheme>() {

            @Override
            public void callBack(int code, String desc, final List<GameTheme> themes) {
                if (CollectionUtils.isNotBlank(themes)) {
                    // Only the first theme's games are fetched before opening; other themes are
                    // not loaded here.
                    final GameTheme gameTheme = themes.get(0);
                    boxAPI.subjectResList(gameTheme.getId(), new ModelListCallBack<Game>() {

                        @Override
                        public void callBack(int code, String desc, List<Game> games) {
                            // Caching and opening happen in the inner callback whatever it
                            // returns, so GameActivity opens even if the game fetch failed.
                            Cache.cacheGameThemes(themes);
                            Cache.cacheGames(gameTheme.getId(), games);
                            startActivity(GameActivity.class);
                            viewHidden(loadingView);
                        }

                    });
                } else {
                    // An empty or missing theme list shows a toast and still opens GameActivity,
                    // without caching anything new.
                    toast("数据获取失败，请稍候再试！");
                    startActivity(GameActivity.class);
                    viewHidden(loadingView);
                }
            }
        });

    }

    //我的k券
    public void kparTicketAct() {
        startActivity(KparTicketActivity.class);
    }

    //排盘用户
    public void partyMemeberAct(String id) {
        Intent intent = getIntent(PartyMemeberActivity.class);
        // Passes the party id under the plain key id.
        intent.putExtra("id", id);
        startActivity(intent);
    }

    //选择所在地
    public void selectLocAct() {
        // Opens for a result under SELECT_LOC with no extras.
        startActivityForResult(SelectLocActivity.class, KRequestCode.SELECT_LOC);
    }

    //套餐详情
    public void mealDetailAct(String ktvId, String mealId) {
        Intent intent = getIntent(MealDetailActivity.class);
        intent.putExtra("ktv_id", ktvId);
        intent.putExtra("meal_id", mealId);
        // Passes both the ktv id and the meal id, and the result returns under MEAL_DETAIL.
        startActivityForResult(intent, KRequestCode.MEAL_DETAIL);
    }

    //地图
    public void mapAct(double lat, double lng) {
        Intent intent = getIntent(MapActivity.class);
        // Latitude and longitude travel as double extras.
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        startActivity(intent);
    }

    //选择排盘群组
    public void selectGroupAct(final View loadingView) {
        if (isVisible(loadingView)) {
            return;
        }
        viewShow(loadingView);
        new GroupAPI().myGroup(new ModelListCallBack<GroupInfo>() {

            @Override
            public void callBack(int code, String desc, List<GroupInfo> infos) {
                // With no groups, the selection step is skipped and createPartyAct opens with null
                // id and name using the default slide; otherwise the groups are cached and
                // SelectGroupActivity fades in.
                if (CollectionUtils.isEmpty(infos)) {
                    createPartyAct(null, null);
                } else {
                    Cache.cacheSelectGroups(infos);
                    startActivityNoAnim(SelectGroupActivity.class);
                    alpha02100();
                }
                viewHidden(loadingView);
            }
        });
    }

    //Kpar券凭证
    public void kparTicketQrcodeAct(String id) {
        Intent intent = getIntent(KparTicketQrcodeActivity.class);
        // Passes the ticket id under kpar_ticket_id.
        intent.putExtra("kpar_ticket_id", id);
        startActivity(intent);
    }

    //导浪分享界面
    public void daoluanAct(){
        startActivity(DaoluanActivity.class);
    }

    //淘淘详情界面
    public void taotaoDetailAct(){
        // No extras are added before starting.
        Intent intent = getIntent(TaotaoDetailActivity.class);

        startActivity(intent);
    }

    //banner界面
    public void bannerAct(){
        Intent intent = getIntent(BannerActivity.class);
        startActivity(intent);
    }

    //导浪界面
    public void hostsAct(){
        Intent intent = getIntent(HostsActivity.class);
        startActivity(intent);
    }

    //用户详情界面
    public void userDetailAct1230(){
        // Unlike userDetailAct, this passes no uid and fetches nothing before opening.
        Intent intent = getIntent(UserDetailActivity1230.class);
        startActivity(intent);
    }
    //意见反馈
    public void feedbackAct(){
        startActivity(FeedBackActivity.class);
    }

    //录制淘淘界面
    public void recordTaotaoAct(){
        startActivity(RecordTaotaoActivity.class);
    }

    //举报
    public void reportAct(int reportType,String reportId) {
        Intent intent = getIntent(ReportActivity.class);
        // The report type is an int extra and the target id a string extra.
        intent.putExtra("report_type",reportType);
        intent.putExtra("report_id",reportId);
        startActivity(intent);
    }

}
