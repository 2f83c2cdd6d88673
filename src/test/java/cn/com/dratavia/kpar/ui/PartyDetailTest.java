/*
 * Robolectric tests of one party's detail screen, seen by three test users with different roles.
 * An outsider applies to join, a member leaves, and the owner dissolves the party or adds a camera
 * picture. Every test logs in first, then reaches the screen through detail(). The last test
 * follows the members, map, report and message screens from the detail screen.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.answer;
import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.follow;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.text;
import static cn.com.dratavia.kpar.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.talvorio.kpar.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** A party's page: joining, leaving, dissolving, its pictures, members, place and report. */
@RunWith(RobolectricTestRunner.class)
public class PartyDetailTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
    }

    /**
     * Opens the main screen only to launch the detail through KIntent with its loading view, waits
     * 600 ms for the party to load, and returns the started detail screen. Log in first, since the
     * labels and buttons shown depend on the user.
     */
    private PartyDetailActivity detail(String id) throws Exception {
        MainActivity main = open(MainActivity.class, null);
        new KIntent(main).partyDetailAct(id, main.getLoadingView());
        AppRun.run(600);
        return follow(main, PartyDetailActivity.class);
    }

    @Test
    public void asksToJoinAParty() throws Exception {
        AppRun.login("13800000001");
        PartyDetailActivity detail = detail("9001");
        assertEquals("周五情歌之夜", text(detail, R.id.titleTv));
        // The member label puts the count on its own line: two members.
        assertEquals("趴组成员\n(2)", text(detail, R.id.memberNumTv));
        assertEquals("加入一起high", text(detail, R.id.cancelBt));
        // For a non-member, cancelBt offers to join. Clicking it swaps the member panel for the
        // application panel.
        click(detail, R.id.cancelBt);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.applicationRl).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.groupDadaLl).getVisibility());
        click(detail, R.id.applicationBt);
        assertEquals("申请已经提交", toast());
    }

    @Test
    public void aMemberLeavesAndTheOwnerDissolves() throws Exception {
        AppRun.login("13800000003");
        PartyDetailActivity detail = detail("9001");
        assertEquals("退出趴群", text(detail, R.id.cancelBt));
        click(detail, R.id.cancelBt);
        View dialog = detail.findViewById(R.id.dialogView);
        assertEquals("是否要退出此趴?", ((android.widget.TextView) dialog.findViewById(R.id.titleTv)).getText().toString());
        // Confirming the dialog leaves the party, so the same button now offers to join again.
        AppRun.confirm(detail);
        assertEquals("加入一起high", text(detail, R.id.cancelBt));

        // As the owner, the button offers to dissolve the party. Confirming raises a toast and
        // finishes the screen.
        AppRun.login("13800000002");
        detail = detail("9001");
        assertEquals("解散群", text(detail, R.id.cancelBt));
        click(detail, R.id.cancelBt);
        AppRun.confirm(detail);
        assertEquals("此par已经解散", toast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theOwnerAddsAPictureFromTheCamera() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.login("13800000002");
        PartyDetailActivity detail = detail("9001");
        ViewGroup pics = (ViewGroup) detail.findViewById(R.id.picsRl);
        // Before any picture the row holds one child, the cell that starts adding one. A taken
        // picture adds a second child.
        assertEquals(1, pics.getChildCount());
        pics.getChildAt(0).performClick();
        click(detail, R.id.takePicTv);
        Intent camera = shadowOf(detail).peekNextStartedActivityForResult().intent;
        // The camera never runs, so the test writes a picture to the path the screen asked it to
        // fill. It then answers the request with RESULT_OK and no data.
        AppRun.picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        answer(detail, Activity.RESULT_OK, null);
        AppRun.run(800);
        assertEquals(1, Cache.getParty("9001").getBestTopiclist().size());
        assertEquals(2, pics.getChildCount());
    }

    @Test
    public void opensMembersPlaceAndReport() throws Exception {
        AppRun.login("13800000003");
        PartyDetailActivity detail = detail("9001");
        click(detail, R.id.usersRl);
        PartyMemeberActivity members = follow(detail, PartyMemeberActivity.class);
        // Two members plus the list's two extra rows.
        assertEquals(2 + 2, ((android.widget.ListView) members.findViewById(R.id.lv)).getCount());
        click(detail, R.id.locLl);
        MapActivity map = follow(detail, MapActivity.class);
        assertEquals("纬度 39.925\n经度 116.434", text(map, R.id.mapView));
        // The report row is reached through the more menu, so moreIb is clicked first.
        click(detail, R.id.moreIb);
        click(detail, R.id.reportRl);
        ReportActivity report = follow(detail, ReportActivity.class);
        // The report screen gets report_type 1; a missing extra would read as 0.
        assertEquals(1, report.getIntent().getIntExtra("report_type", 0));
        click(detail, R.id.sendBt);
        // Only the started screen's class name is checked: it must end with MsgActivity.
        assertTrue(shadowOf(detail).getNextStartedActivity().getComponent().getClassName().endsWith("MsgActivity"));
    }
}
