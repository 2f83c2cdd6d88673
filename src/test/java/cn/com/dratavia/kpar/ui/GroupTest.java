/*
 * Robolectric tests for group 9001's page, reached as the app reaches it: from MainActivity into
 * the group's chat and then through its info button. tiles flattens the member rows into one list,
 * so tests pick tiles by index. The first test runs as the owner through renaming, inviting,
 * removing a member and dissolving the group. The second has the owner invite a user through
 * GroupAPI while the push service runs, then checks the invitee's page after accepting.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.follow;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.text;
import static cn.com.dratavia.kpar.AppRun.toast;
import static cn.com.dratavia.kpar.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.GroupAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushServer;
import cn.com.talvorio.kpar.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** A party's group: its owner renames it, invites, removes members and dissolves it; invitees join. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
    }

    /** The group's page, opened from its chat. */
    private static GroupDetailActivity detail() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // The chat opens for whatever user Cache holds, so a login must come before this call.
        new KIntent(main).msgAct(Cache.getMeId(), "9001", null, main.getLoadingView());
        AppRun.run(600);
        MsgActivity chat = follow(main, MsgActivity.class);
        click(chat, R.id.infoBt);
        return follow(chat, GroupDetailActivity.class);
    }

    /** The member tiles: avatars, then adding, then removing. */
    private static List<View> tiles(GroupDetailActivity detail) {
        // Walks membersLl's rows in order and each row's children in order. For the owner's group
        // in the first test, index 1 is the other member, index 2 the add tile and index 3 the
        // remove tile.
        List<View> tiles = new ArrayList<>();
        ViewGroup rows = (ViewGroup) detail.findViewById(R.id.membersLl);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                tiles.add(row.getChildAt(j));
            }
        }
        return tiles;
    }

    @Test
    public void theOwnerRenamesInvitesRemovesAndDissolves() throws Exception {
        AppRun.login("13800000002");
        GroupDetailActivity detail = detail();
        assertEquals("解散群", text(detail, R.id.cancelBt));
        click(detail, R.id.nameTv);
        ModifyNameActivity rename = follow(detail, ModifyNameActivity.class);
        type(rename, R.id.nameEt, "周五K歌群");
        // The push service runs only around the rename, so the new name can come back to the open
        // page. The toast is read right after submit, before the pause.
        ServiceController<PushServer> push = AppRun.push();
        try {
            AppRun.run(500);
            click(rename, R.id.submitBt);
            assertEquals("修改成功", toast());
            AppRun.run(1500);
            assertEquals("周五K歌群", text(detail, R.id.nameTv));
        } finally {
            push.destroy();
        }
        // The new name must stay in Cache's copy of group 9001 after the push service is stopped.
        assertEquals("周五K歌群", Cache.getGroupInfo("9001").getGroupName());

        tiles(detail).get(2).findViewById(R.id.addMemberIv).performClick();
        AppRun.run(500);
        SelectFriendsActivity friends = follow(detail, SelectFriendsActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.lv);
        // The owner has exactly one friend to pick; selecting it and pressing submitTv sends the
        // invitation.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(friends, R.id.submitTv);
        assertEquals("邀请申请已经发出", toast());

        // Tapping the remove tile makes deleteIv visible on the other member's tile. Tapping that
        // tile must leave one user in the group and two tiles on the page.
        tiles(detail).get(3).findViewById(R.id.deleteMemberIv).performClick();
        View other = tiles(detail).get(1);
        assertEquals(View.VISIBLE, other.findViewById(R.id.deleteIv).getVisibility());
        other.performClick();
        AppRun.run(500);
        assertEquals(1, Cache.getGroupInfo("9001").getUsers().size());
        assertEquals(2, tiles(detail).size());

        // cancelBt reads 解散群 for the owner, and confirming it must finish the page.
        click(detail, R.id.cancelBt);
        AppRun.confirm(detail);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anInvitedFriendJoins() throws Exception {
        // owner logs in first. 1001 logs in last and is the one who accepts the invitation and
        // opens the page.
        User owner = AppRun.login("13800000002");
        AppRun.login("13800000001");
        ServiceController<PushServer> push = AppRun.push();
        try {
            AppRun.run(500);
            ArrayList<String> invited = new ArrayList<>();
            invited.add("1001");
            AppRun.appOf(owner, GroupAPI::new).addUserGroup("9001", invited, new ModelCallBack<String>() {
                @Override
                public void callBack(int code, String desc, String t) {
                }
            });
            AppRun.run(1500);
            ApplicationActivity requests = open(ApplicationActivity.class, null);
            View invitation = AppRun.row(requests, R.id.lv, 1);
            invitation.findViewById(R.id.accessIb).performClick();
            AppRun.run(800);
            GroupDetailActivity detail = detail();
            // The tile count less one must be 3 after joining, and cancelBt must read 退出群 instead
            // of 解散群.
            assertEquals(3, tiles(detail).size() - 1);
            assertEquals("退出群", text(detail, R.id.cancelBt));
        } finally {
            push.destroy();
        }
    }
}
