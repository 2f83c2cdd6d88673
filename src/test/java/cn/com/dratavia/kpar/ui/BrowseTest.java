/*
 * Robolectric tests that drive the browsing screens against the test server, which setUp starts
 * before each test with one fixed user logged in. Each test opens an activity through AppRun and
 * pauses with AppRun.run before reading lists. Rows are read by list id and position, and the test
 * follows the activity that each click starts. The assertions check both the text on screen and
 * what the app stored in Cache.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.follow;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.ui.userpartys.UserPartyListActivity;
import cn.com.talvorio.kpar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Finding parties: the nearby list and its order, the venues' groups and rooms, a user's parties. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        AppRun.login("13800000003");
    }

    /**
     * Returns the text of one child view in the row at position of list listId. If textId is not
     * found in that row, getText on the null view throws and fails the test.
     */
    private static String name(Activity activity, int listId, int position, int textId) {
        return ((TextView) row(activity, listId, position).findViewById(textId)).getText().toString();
    }

    @Test
    public void listsNearbyPartiesInTheChosenOrderAndOpensOne() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        AppRun.run(1500);
        // The same slot is read again after the price filter is chosen, so the test fails if the
        // order does not change.
        assertEquals("周五情歌之夜", name(main, R.id.lv, 1, R.id.nameTv));
        click(main, R.id.filterBt);
        click(main, R.id.priceFilterTv);
        AppRun.run(800);
        assertEquals("生日趴", name(main, R.id.lv, 1, R.id.nameTv));
        // The click goes to infoRl inside the row, not to the row itself. The detail screen that
        // follows must show the party now in slot 1, and Cache must hold that party under id 9002.
        row(main, R.id.lv, 1).findViewById(R.id.infoRl).performClick();
        AppRun.run(600);
        PartyDetailActivity detail = follow(main, PartyDetailActivity.class);
        assertEquals("9002", Cache.getParty("9002").getId());
        assertEquals("生日趴", AppRun.text(detail, R.id.titleTv));
    }

    @Test
    public void browsesTheVenuesTheirGroupsAndRooms() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.KparIb);
        AppRun.run(1500);
        // Position 2 of riv is a venue group. Its label is the venue name followed by a count in
        // full-width brackets, and tapping its groupLl opens a party's detail screen.
        View group = row(main, R.id.riv, 2);
        assertEquals("好乐迪KTV(西单店)（1）", ((TextView) group.findViewById(R.id.ktvNameTv)).getText().toString());
        group.findViewById(R.id.groupLl).performClick();
        AppRun.run(600);
        follow(main, PartyDetailActivity.class);

        click(main, R.id.cityBt);
        CityActivity city = follow(main, CityActivity.class);
        ListView cities = (ListView) city.findViewById(R.id.lv);
        // Picking the first city stores it in Cache and finishes the city screen.
        cities.performItemClick(null, 0, 0);
        assertEquals("北京", Cache.getCity());
        assertTrue(city.isFinishing());

        // The venue screen is opened through KIntent with venue id 101, the way the app opens it,
        // rather than by a click.
        new KIntent(main).kparDetailAct("101", main.getLoadingView());
        AppRun.run(600);
        KparDetailActivity venue = follow(main, KparDetailActivity.class);
        AppRun.run(600);
        ListView rows = (ListView) venue.findViewById(R.id.lv);
        // getView with a null convertView builds a fresh row 2 from the adapter, and yugaoBt is
        // clicked on that row.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.yugaoBt).performClick();
        AppRun.run(500);
        View room = null;
        // Takes the first row whose avatarIv carries a tag, which marks a room that can be opened.
        // If no row has one, room stays null and the click below throws.
        for (int i = 0; i < rows.getAdapter().getCount() && room == null; i++) {
            View avatar = rows.getAdapter().getView(i, null, rows).findViewById(R.id.avatarIv);
            room = avatar != null && avatar.getTag() != null ? avatar : null;
        }
        room.performClick();
        AppRun.run(600);
        follow(venue, PartyDetailActivity.class);
        // Scrolled to the end, the loading row asks for the next page; it comes back empty, so the
        // list ends at the one row of rooms under the three venue rows.
        rows.setSelection(rows.getAdapter().getCount() - 1);
        AppRun.run(500);
        assertEquals(4, rows.getAdapter().getCount());
    }

    @Test
    public void listsTheUsersOwnAndJoinedParties() throws Exception {
        // The list is opened for user 1003 through the uid extra, not for the user logged in by
        // setUp.
        UserPartyListActivity parties = open(UserPartyListActivity.class, AppRun.intent(UserPartyListActivity.class, "uid", "1003"));
        AppRun.run(1000);
        assertEquals("我组织的", AppRun.text(parties, R.id.createTv));
        assertEquals("生日趴", name(parties, R.id.lv, 1, R.id.nameTv));
    }
}
