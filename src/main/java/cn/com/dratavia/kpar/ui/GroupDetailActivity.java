/*
 * Shows a chat group's members as a grid of avatar tiles with add and delete controls, plus one
 * button that dissolves the group when the viewer is its manager and leaves it otherwise. The
 * screen starts from the GroupInfo cached for the "group_id" extra and keeps that object as shared
 * state. Push messages, member removals and name changes all edit or replace it, re-cache it
 * through Cache, and then call updatePage to rebuild the grid from scratch. It registers as a push
 * observer in onCreate and unregisters in onDestroy, and onResume rebuilds the grid when the
 * logged-in user has changed. The back key closes the open dialog or report menu before it closes
 * the screen.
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
import cn.com.dratavia.kpar.api.GroupAPI;
import cn.com.dratavia.kpar.api.ImAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.GroupInfo;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.im.utils.ExitGroupMeMsgPushUtils;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.dratavia.kpar.ui.view.DialogView;
import cn.com.dratavia.kpar.ui.view.MenuView;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.MobileUtils;
import com.bravonix.aframe.core.view.RoundedImageView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupDetailActivity extends BaseActivity implements View.OnClickListener, PushObserver {

    @ViewInject(R.id.membersLl)
    private LinearLayout membersLl;

    @ViewInject(R.id.memberModuleLl)
    private LinearLayout memberModuleLl;

    @ViewInject(R.id.groupDadaLl)
    private LinearLayout groupDadaLl;

    @ViewInject(R.id.dialogView)
    private View dialogView;

    @ViewInject(R.id.cancelBt)
    private Button cancelBt;

    @ViewInject(R.id.nameTv)
    private TextView nameTv;

    @ViewInject(R.id.reportRl)
    private RelativeLayout reportRl;

    @ViewInject(R.id.loadingView)
    private View loadingView;

    private DialogView dv;

    private String groupId;

    private GroupInfo groupInfo;

    /**
     * Width in pixels of each member tile, a quarter of the screen width, set by initNums before
     * the first updatePage.
     */
    private int perAvatarIvW;

    /**
     * Avatar tiles from the latest updatePage, each tagged with its User; clickDeleteMemeber walks
     * this list to toggle delete marks, so it is replaced whenever the grid is rebuilt.
     */
    private List<View> avatarViews;

    private MenuView moreView;

    /**
     * Uid of the user seen at the last onCreate or onResume; push handlers act only when the
     * cached user still matches it, and onResume compares against it to detect an account change.
     */
    private String meId;

    /**
     * Set by updateMembers to one of the two constants below and read by clickCancelBt; until the
     * grid is first built it stays 0 and the button does nothing.
     */
    private int cancelBtType;
    private final int CANCEL_BT_TYPE_DELETE = 1;
    private final int CANCEL_BT_TYPE_EXIT = 2;

    @Override
    public boolean tellObserver(Object content) {
        // Dispatches on the message content type. Any exception thrown by a handler is logged
        // here, and the method always returns false.
        if (content != null && (content instanceof ImMessage)) {
            try {
                ImMessage message = (ImMessage) content;
    			switch (message.getContentType()) {
    			case 18:// 加入群组
    			    contentJoinGroup(groupId, meId, message);
    				break;
                case 16:// 退出群组（我）
                    contentExitGroupMe(groupId, meId, message);
                    break;
                case 19:// 解散群组
                    contentDeleteGroup(groupId, meId, message);
                    break;
                case 17:// 退出群组（他人）
                    contentExitGroupOther(groupId, meId, message);
                    break;
                case 21:// 修改群名称
                    contentModifyGroupName(groupId, meId, message);
                    break;
    			default:
    				break;
    			}
            } catch (Exception e) {
                logThrowable(e);
            }
        }
		return false;
	}

    /**
     * 修改群名称
     * 
     * @param groupId
     * @param meId
     * @param message
     */
    private void contentModifyGroupName(String groupId, String meId, ImMessage message) {
        // Unlike the other handlers, this one matches the message's group id rather than its mast
        // group id.
        String groupId1 = message.getGroupId();
        User me = Cache.getMe();
        if (me != null) {
            String meId2 = me.getUid();
            if (meId2.equals(meId)) {
                if (this.groupId.equals(groupId1)) {
                    // 重新请求后，更新界面
                    new ImAPI().getGroupInfo(groupId1, new ModelCallBack<GroupInfo>() {
                        
                        @Override
                        public void callBack(int code, String desc, final GroupInfo t) {
                            if (code == 0 && t != null) {
                                // Replacing groupInfo and re-caching it keeps the cache in step
                                // with the new name; only the name label is refreshed, and the
                                // member grid is left as it was.
                                groupInfo = t;
                                Cache.cacheGroupInfo(t);
                                setText(nameTv, t.getGroupName());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 解散群组
     * 
     * @param groupId
     * @param meId
     * @param message
     */
    private void contentDeleteGroup(String groupId, String meId, ImMessage message) {
        // Dissolve notices are matched by mast group id; a match closes this screen without
        // touching the cache.
        String mastGroupId = message.getMastGroupId();
        User me = Cache.getMe();
        if (me != null) {
            String meId2 = me.getUid();
            if (meId2.equals(meId)) {
                if (this.groupId.equals(mastGroupId)) {
                    finish();// 关闭界面
                }
            }
        }
    }

    /**
     * 退出群组（我）
     * 
     * @param groupId
     * @param meId
     * @param message
     */
    private void contentExitGroupMe(String groupId, String meId, ImMessage message) {
        String mastGroupId = message.getMastGroupId();
        User me = Cache.getMe();
        if (me != null) {
            String meId2 = me.getUid();
            if (meId2.equals(meId)) {
                if (this.groupId.equals(mastGroupId)) {
                    // remove(Object) matches through User.equals, so the cached user must equal
                    // the list entry. Only a real removal triggers the toast, re-cache and
                    // rebuild, so a repeated notice changes nothing, and the screen stays open.
                    boolean remove = groupInfo.getUsers().remove(me);
                    if (remove) {
                        toast(message.getContent());
                        Cache.cacheGroupInfo(groupInfo);
                        updatePage();
                    }
                }
            }
        }
    }

    /**
     * 退出群组（他人）
     * 
     * @param groupId
     * @param meId
     * @param message
     */
    private void contentExitGroupOther(String groupId, String meId, ImMessage message) {
        String mastGroupId = message.getMastGroupId();
        User me = Cache.getMe();
        if (me != null) {
            String meId2 = me.getUid();
            if (meId2.equals(meId)) {
                if (this.groupId.equals(mastGroupId)) {
                    // The departing member is taken from the message itself, with the same
                    // only-on-real-removal pattern as the self-exit handler.
                    boolean remove = groupInfo.getUsers().remove(message.getUser());
                    if (remove) {
                        toast(message.getContent());
                        Cache.cacheGroupInfo(groupInfo);
                        updatePage();
                    }
                }
            }
        }
    }

    /**
     * 加入群组
     * 
     * @param groupId
     * @param meId
     * @param message
     */
    private void contentJoinGroup(String groupId, String meId, ImMessage message) {
        User me = Cache.getMe();
        if (me != null) {
            String meId2 = me.getUid();
            if (meId2.equals(meId)) {
                if (this.groupId.equals(groupId)) {
                    // 重新请求后，更新界面
                    new ImAPI().getGroupInfo(groupId, new ModelCallBack<GroupInfo>() {

                        @Override
                        public void callBack(int code, String desc, final GroupInfo gi) {
                            // The fetched info replaces groupInfo and the grid is rebuilt; unlike
                            // the rename handler, it is not written back to the cache.
                            if (code == 0 && gi != null) {
                                groupInfo = gi;
                                updatePage();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_detail_act);

        // Without cached info there is nothing to draw, so the screen closes before creating the
        // menu or registering for pushes.
        groupId = getIntent().getStringExtra("group_id");
        groupInfo = Cache.getGroupInfo(groupId);
        if (groupInfo == null) {
            finish();
            return;
        }
        moreView = new MenuView(reportRl);

        // Registered for the "join_group" and "msg" topics; onDestroy removes the same pair.
        PushSubject.getInstance().addObserver(this, "join_group", "msg");

        meId = Cache.getMeId();

        setText(nameTv, groupInfo.getGroupName());

        // initNums must run before updatePage, which sizes every tile from perAvatarIvW.
        initNums();

        updatePage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushSubject.getInstance().removeObserver(this, "join_group", "msg");
    }

    private void initNums() {
        int screenWidth = MobileUtils.getScreenWidth();

        // For example, a 1080-pixel screen gives 270-pixel tiles, four across.
        perAvatarIvW = screenWidth / 4;

    }

    @Override
    protected void onResume() {
        super.onResume();

        String currentMeId = Cache.getMeId();
        // Covers login, logout and an account switch, for example meId "a" with no current user.
        // Any of these rebuilds the grid, because the button label and the operation tiles depend
        // on who is viewing.
        if ((meId == null && currentMeId != null)//
                || (meId != null && currentMeId == null)//
                || (meId != null && currentMeId != null && !meId.equals(currentMeId))//
        ) {
            updatePage();
        }

        // Stored after the check so the next resume compares against this state.
        meId = currentMeId;
    }

    private void updatePage() {
        updateMembers();// 更新成员
    }

    private void updateMembers() {
        if (groupInfo != null) {
            List<User> users = groupInfo.getUsers();

            viewShow(memberModuleLl);
            // Old rows are removed and avatarViews is replaced, so a rebuild never stacks tiles or
            // keeps stale ones.
            membersLl.removeAllViews();

            avatarViews = new ArrayList<View>();

            int d40 = getIntDimension(R.dimen.d40);

            int size;
            // 获取管理员id
            String managerId = null;
            // The manager is the first user with role id 1. If no user has it, managerId stays
            // null, nobody sorts first and every viewer gets the exit button.
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                if (user.getRoleId() == 1) {
                    managerId = user.getUid();
                    break;
                }
            }
            final String managerId2 = managerId;

            // 管理员排序
            Collections.sort(users, new Comparator<User>() {

                @Override
                public int compare(User lhs, User rhs) {
                    if (lhs.getUid().equals(managerId2)) {
                        return -1;
                    } else if (rhs.getUid().equals(managerId2)) {
                        return 1;
                    }
                    return 0;
                }
            });

            int userNum = CollectionUtils.size(users);
            User me = Cache.getMe();
            int opreateNum;
            // A manager gets the dissolve button, the add tile and, when there is anyone else to
            // remove, the delete tile; every other viewer gets the exit button and the add tile
            // only.
            if (me != null && me.getUid().equals(managerId2)) {
                setText(cancelBt, "解散群");
                cancelBtType = CANCEL_BT_TYPE_DELETE;

                if (userNum > 1) {
                    opreateNum = 2;// 添加 删除
                } else {
                    opreateNum = 1;// 添加
                }
            } else {
                setText(cancelBt, "退出群");
                cancelBtType = CANCEL_BT_TYPE_EXIT;

                opreateNum = 1;// 添加
            }

            // Tiles are the members followed by the operation slots. For example, a manager with 6
            // members has 8 tiles: avatars at positions 0–5, add at 6 and delete at 7, filling two
            // rows of four.
            size = userNum + opreateNum;

            // Used as the number of four-tile rows; the inner loop stops at size, so the last row
            // may be short.
            int numOfRow = CollectionUtils.size(size, 4);

            for (int i = 0; i < numOfRow; i++) {

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every row gets a d40 top margin, and the last row also gets a d40 bottom margin.
                if (i == numOfRow - 1) {
                    lp.bottomMargin = d40;
                }
                lp.topMargin = d40;

                LinearLayout ll = new LinearLayout(getThisActivity());
                ll.setOrientation(LinearLayout.HORIZONTAL);

                membersLl.addView(ll, lp);

                for (int j = 0; j < 4; j++) {
                    int position = i * 4 + j;
                    if (position >= size) {
                        break;
                    }

                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(perAvatarIvW, LinearLayout.LayoutParams.WRAP_CONTENT);

                    View view;
                    if (position < userNum) {
                        // 头像
                        view = inflate(R.layout.row_party_member);

                        // The shared id routes a click on any avatar to clickAvatar in onClick,
                        // and the User tag tells which member was tapped.
                        view.setId(R.id.avatarView);

                        {
                            RoundedImageView riv = (RoundedImageView) view.findViewById(R.id.avatarRiv);
                            riv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            User user = users.get(position);
                            BackgroudUtils.setImageView(riv, user.getFaceUrl(), R.drawable.default_avatar);

                            TextView nicknameTv = (TextView) view.findViewById(R.id.nicknameTv);
                            setText(nicknameTv, user.getNickname());

                            view.setTag(user);
                            view.setOnClickListener(this);
                            avatarViews.add(view);
                        }
                    } else if (position == userNum) {
                        // 添加
                        view = inflate(R.layout.row_party_member_oprate);

                        // The operation layout is a RelativeLayout whose first child is the icon;
                        // the add and delete tiles differ only in image and id, and onClick
                        // dispatches on that id.
                        ImageView iv = (ImageView) ((RelativeLayout) view).getChildAt(0);
                        iv.setImageResource(R.drawable.icon_member_add);
                        iv.setId(R.id.addMemberIv);

                        iv.setOnClickListener(this);
                    } else {
                        // 删除
                        view = inflate(R.layout.row_party_member_oprate);

                        ImageView iv = (ImageView) ((RelativeLayout) view).getChildAt(0);
                        iv.setImageResource(R.drawable.icon_member_mins);
                        iv.setId(R.id.deleteMemberIv);

                        iv.setOnClickListener(this);
                    }

                    ll.addView(view, lp2);
                }

            }

        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Exceptions from any click handler are caught and dropped, so a failed click shows
            // nothing.
            switch (v.getId()) {
            case R.id.avatarView:
                clickAvatar(v);
                break;
            case R.id.addMemberIv:
                clickAddMember();
                break;
            case R.id.deleteMemberIv:
                clickDeleteMemeber();
                break;
            }
        } catch (Exception e) {
        }
    }

    private void clickAddMember() {
        new KIntent(getThisActivity()).selectFriendsAct(groupInfo.getUsers(), Cache.getMeId(), groupId, loadingView);
    }

    private void clickDeleteMemeber() {
        for (int i = 0; i < avatarViews.size(); i++) {
            View avatarView = avatarViews.get(i);

            User user = (User) avatarView.getTag();

            RoundedImageView deleteIv = (RoundedImageView) avatarView.findViewById(R.id.deleteIv);
            // The viewer's own tile never gets a delete mark; each tap flips the mark on every
            // other member's tile.
            if (!user.getUid().equals(getMeId())) {
                viewToggle(deleteIv);
            }
        }
    }

    private void clickAvatar(View v) {
        User user = (User) v.getTag();

        View deleteIv = v.findViewById(R.id.deleteIv);
        // A visible delete mark means delete mode, so the tap removes that member; otherwise it
        // opens the member's profile, or the login screen when no user is cached.
        if (deleteIv.getVisibility() == View.VISIBLE) {

            exitGroup(user);

        } else {

            KIntent intent = new KIntent(getThisActivity());
            if (isLogin()) {
                intent.userDetailAct(user.getUid(), loadingView);
            } else {
                intent.loginAct();
            }

        }
    }

    private boolean isLogin() {
        return Cache.getMe() != null;
    }

    @OnClick(R.id.backBt)
    private void clickBack(View view) {
        finish();
    }

    @OnClick(R.id.moreBt)
    private void clickMore(View view) {
        moreView.show();
    }

    @OnClick(R.id.reportRl)
    private void clickReport(View view) {
        // Hides the report menu before opening the report screen for this group.
        reportRl.setVisibility(View.GONE);

        new KIntent(getThisActivity()).reportAct(3, groupId);
    }

    private String getMeId() {
        return Cache.getMeId();
    }

    @OnClick(R.id.cancelBt)
    private void clickCancelBt(View view) {
        switch (cancelBtType) {
        case CANCEL_BT_TYPE_DELETE:
            deleteGroup();
            break;
        case CANCEL_BT_TYPE_EXIT:
            exitGroup();
            break;
        }
    }

    private void exitGroup() {
        dv = new DialogView(getThisActivity(), dialogView);
        dv.setTitle("是否要退出此趴?");
        dv.setOnClickOkBt(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user is read again when the dialog is confirmed; if none is cached, the
                // dialog just closes.
                User me = Cache.getMe();

                if (me != null) {
                    exitGroup(me);
                }

                dv.hidden();
            }

        });
        dv.show();
    }

    private void exitGroup(final User user) {
        new GroupAPI().exitGroup(groupId, user.getUid(), new ModelCallBack<String>() {

            @Override
            public void callBack(int code, String desc, String t) {
                if (code != 0) {
                    toast(desc);
                } else {
                    // On success the local copy is edited without a refetch and the grid is
                    // rebuilt; when the removed user is the viewer, the screen then closes.
                    groupInfo.getUsers().remove(user);
                    Cache.cacheGroupInfo(groupInfo);

                    updatePage();

                    // 退出我时，关闭
                    if (user.getUid().equals(getMeId())) {
                        finish();
                    }
                }
            }
        });
    }

    private void deleteGroup() {
        dv = new DialogView(getThisActivity(), dialogView);
        dv.setTitle("是否要解散群组？");
        dv.setContent("解散群组后对应的群组消息将会删除");
        dv.setOnClickOkBt(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays open until the server answers and is hidden on both outcomes;
                // on success the group's local messages are removed before the screen closes.
                new GroupAPI().destroyGroup(groupId, new ModelCallBack<String>() {

                    @Override
                    public void callBack(int code, String desc, String t) {
                        if (code != 0) {
                            toast(desc);
                        } else {
                            ExitGroupMeMsgPushUtils.deleteGroup(Cache.getMeId(), groupId, "群组已解散");//删除群消息
                            finish();
                        }
                        dv.hidden();
                    }
                });
            }
        });
        dv.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The confirmation dialog takes priority over the report menu. Each is closed by its own
        // key press, which is then consumed, and back reaches the default handling only when
        // neither is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 关闭 dv
            if (dialogView.getVisibility() == View.VISIBLE) {
                if (dv != null) {
                    dv.hidden();

                    return true;
                }
            }

            // 关闭举报
            if (reportRl.getVisibility() == View.VISIBLE) {
                if (moreView != null) {
                    moreView.hidden();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    
    @OnClick(R.id.nameTv)
    private void clickNickname(View view) {
        // Opens name editing with the current group name.
        new KIntent(getThisActivity()).modifyNameAct(groupId, groupInfo.getGroupName());
    }
}
