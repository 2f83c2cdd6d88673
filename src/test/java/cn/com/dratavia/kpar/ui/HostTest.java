/*
 * Robolectric tests for the host's room control, with the test server started and one user logged
 * in before each test. bound opens HostActivity and answers its scan with BoxTest.ROOM, so each
 * test starts bound to room 101. The first test adds two games, plays one and ends the party,
 * checking Cache's box at each step. The second starts singing with the push service running and
 * follows the hand-off to EntertainmentActivity.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.follow;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.row;
import static cn.com.dratavia.kpar.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.push.PushServer;
import cn.com.talvorio.kpar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The host's control of the room: binding, picking games, playing them and ending the party. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        AppRun.login("13800000001");
    }

    /** The host's control screen, bound to room 101 by its code. */
    private static HostActivity bound() throws Exception {
        HostActivity host = open(HostActivity.class, null);
        click(host, R.id.scanRl);
        // The room code comes back under the qrcode extra, as the scanner's result does.
        AppRun.answer(host, Activity.RESULT_OK, new Intent().putExtra("qrcode", BoxTest.ROOM));
        AppRun.run(600);
        return host;
    }

    @Test
    public void theHostPicksGamesPlaysOneAndEndsTheParty() throws Exception {
        HostActivity host = bound();
        assertEquals("101包厢", text(host, R.id.titleTv));

        row(host, R.id.lv, 0).findViewById(R.id.topView).performClick();
        AppRun.run(800);
        GameActivity games = follow(host, GameActivity.class);
        // Games are added by tapping timeRl in a row: one from the game list, then one from the
        // search results.
        row(games, R.id.gameLv, 1).findViewById(R.id.timeRl).performClick();
        AppRun.run(400);
        TextView search = (TextView) games.findViewById(R.id.searchEt);
        search.setText("骰子");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.run(400);
        // The search list must count 1 + 2 rows: the one game found plus two more rows.
        assertEquals(1 + 2, ((ListView) games.findViewById(R.id.searchLv)).getCount());
        row(games, R.id.searchLv, 1).findViewById(R.id.timeRl).performClick();
        AppRun.run(400);
        // Both picks land in Cache's box, so its game list holds two entries.
        assertEquals(2, Cache.getBox().getGameList().size());

        // Reopening rebuilds the list from the box. Its count of 2 + 2 is the two games plus two
        // more rows, and row 3 holds endParLl.
        host = open(HostActivity.class, null);
        ListView list = (ListView) host.findViewById(R.id.lv);
        assertEquals(2 + 2, list.getCount());
        row(host, R.id.lv, 1).findViewById(R.id.playIb).performClick();
        AppRun.confirm(host);
        // After confirming play on row 1, the box's now-playing id must be 2.
        assertEquals("2", Cache.getBox().getNowPlay());

        row(host, R.id.lv, 3).findViewById(R.id.endParLl).performClick();
        AppRun.confirm(host);
        // Ending the party must clear the box from Cache and show scanRl again, so a room can be
        // bound anew.
        assertNull(Cache.getBox());
        assertEquals(View.VISIBLE, host.findViewById(R.id.scanRl).getVisibility());
    }

    @Test
    public void singingHandsTheRoomToTheRemote() throws Exception {
        ServiceController<PushServer> push = AppRun.push();
        try {
            HostActivity host = bound();
            click(host, R.id.kgeBt);
            AppRun.run(1500);
            // After singing starts, the box's state must be 2, the host screen must be finishing,
            // and EntertainmentActivity must be started in its place.
            assertEquals(2, Cache.getBox().getState());
            assertTrue(host.isFinishing());
            follow(host, EntertainmentActivity.class);
        } finally {
            push.destroy();
        }
    }
}
