/*
 * Robolectric tests for creating a party while logged in as a test user. The first test presses
 * submit with each field still missing and reads the toast it raises, filling the fields one at a
 * time. The place and package screens are built by hand from the intent the create screen started,
 * and their results are fed back to it. The saved party is then read from the cache, and the share
 * and ticket screens are followed. The second test starts on the main screen, picks a group, and
 * checks that the create screen takes that group's name and id.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.answer;
import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.follow;
import static cn.com.dratavia.kpar.AppRun.intent;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.row;
import static cn.com.dratavia.kpar.AppRun.text;
import static cn.com.dratavia.kpar.AppRun.toast;
import static cn.com.dratavia.kpar.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Party;
import cn.com.talvorio.kpar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Creating a party: group, time, KTV, theme, package, name, then sharing it. */
@RunWith(RobolectricTestRunner.class)
public class PartyCreationTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        AppRun.login("13800000003");
    }

    @Test
    public void createsAPartyStepByStep() throws Exception {
        CreatePartyActivity create = open(CreatePartyActivity.class, null);
        // Submitting with nothing set names the first missing field. The place and theme buttons
        // are refused until the step before them is done: time before place, place before theme.
        click(create, R.id.submitBt);
        assertEquals("请选择开始时间", toast());
        click(create, R.id.locIb);
        assertEquals("请先选择开始时间", toast());
        click(create, R.id.timeIb);
        click(create, R.id.timeOkBt);
        click(create, R.id.themeIb);
        assertEquals("请先选择地点", toast());
        click(create, R.id.submitBt);
        assertEquals("请选择ktv", toast());

        click(create, R.id.locIb);
        // Robolectric records started activities without running them. So the place screen is
        // built from the create screen's pending intent, and its result intent is passed back by
        // answer.
        SelectLocActivity loc = open(SelectLocActivity.class, shadowOf(create).peekNextStartedActivityForResult().intent);
        ListView ktvs = (ListView) loc.findViewById(R.id.lv);
        // Three KTVs plus the list's two extra rows.
        assertEquals(3 + 2, ktvs.getCount());
        ktvs.performItemClick(null, 1, 0);
        answer(create, Activity.RESULT_OK, shadowOf(loc).getResultIntent());

        click(create, R.id.submitBt);
        assertEquals("请选择主题", toast());
        click(create, R.id.themeIb);
        click(create, R.id.themeOk);
        LinearLayout meals = (LinearLayout) create.findViewById(R.id.tickesLl);
        // Three package rows, one of them folded away. The label counts the one hidden package
        // until moreTicketLl is clicked, which makes child 2 visible.
        assertEquals(3, meals.getChildCount());
        assertEquals("更多1个套餐", text(create, R.id.moreTicketTv));
        click(create, R.id.moreTicketLl);
        assertEquals(View.VISIBLE, meals.getChildAt(2).getVisibility());

        click(create, R.id.submitBt);
        assertEquals("请选择套餐", toast());
        // Clicking the second package starts its detail screen for a result, which is opened and
        // answered the same way as the place screen.
        meals.getChildAt(1).findViewById(R.id.mealLl).performClick();
        AppRun.run(300);
        MealDetailActivity meal = open(MealDetailActivity.class, shadowOf(create).peekNextStartedActivityForResult().intent);
        assertEquals("￥488", text(meal, R.id.newPriceTv));
        click(meal, R.id.submitBt);
        answer(create, Activity.RESULT_OK, shadowOf(meal).getResultIntent());

        click(create, R.id.submitBt);
        assertEquals("请输入趴名", toast());
        type(create, R.id.nameEt, "周末K歌");
        type(create, R.id.infoEt, "来嗨");
        click(create, R.id.submitBt);
        assertEquals("趴场创建成功", toast());
        // Success moves on to the share step, whose intent carries the new party's group_id; the
        // test uses it to read the party back from the cache.
        CreatePartyStepThreeActivity share = follow(create, CreatePartyStepThreeActivity.class);
        Party party = Cache.getParty(share.getIntent().getStringExtra("group_id"));
        assertEquals("周末K歌", party.getGroupName());
        assertEquals("麦乐迪KTV(朝阳门店)", party.getKtvName());
        assertEquals(61, party.getFeeValue());
        // The cache's creation-success value reads 1 after this creation.
        assertEquals(1, Cache.getCreatePartySuccess());

        click(share, R.id.wechatLayout);
        // The sharing app is not installed, so this share only raises a toast.
        assertEquals("您还没有安装微信", toast());

        // The ticket list is opened directly through KIntent, not by a click on the share screen.
        new KIntent(share).kparTicketAct();
        KparTicketActivity tickets = follow(share, KparTicketActivity.class);
        AppRun.run(500);
        ListView list = (ListView) tickets.findViewById(R.id.lv);
        list.performItemClick(null, 1, 0);
        KparTicketQrcodeActivity ticket = follow(tickets, KparTicketQrcodeActivity.class);
        assertEquals("麦乐迪KTV(朝阳门店)", text(ticket, R.id.titleTv));
    }

    @Test
    public void startsAPartyInOneOfMyGroups() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        AppRun.run(1500);
        click(main, R.id.createPartyBt);
        SelectGroupActivity select = follow(main, SelectGroupActivity.class);
        ListView groups = (ListView) select.findViewById(R.id.groupRlv);
        // Position 2 selects a group. The create screen's name field must then hold the first
        // selected group's name, and its intent must carry a group_id.
        groups.performItemClick(null, 2, 0);
        click(select, R.id.groupNextBt);
        CreatePartyActivity create = follow(select, CreatePartyActivity.class);
        assertEquals(Cache.getSelectGroups().get(0).getGroupName(), text(create, R.id.nameEt));
        assertNotNull(create.getIntent().getStringExtra("group_id"));
    }
}
