/*
 * Robolectric tests of the song-choosing screens for a room that a test user is first bound to.
 * Each test starts the local server and binds the user in setUp, then drives one screen. The tests
 * cover picking songs and reordering the queue, searching a singer, re-choosing from the history
 * page and clearing it, and browsing the singer, category and chart pages of the pager. Checks
 * read toasts and list counts; counts leave out the two extra rows each list carries around its
 * data.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.follow;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.row;
import static cn.com.dratavia.kpar.AppRun.text;
import static cn.com.dratavia.kpar.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dratavia.kpar.AppRun;
import cn.com.talvorio.kpar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing songs for the bound room: by name, by search, from the history; the room's queue. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        BoxTest.bind("13800000002");
    }

    /**
     * Data rows only: a list showing three songs reports 5, and this returns 3.
     */
    private static int count(android.app.Activity activity, int listId) {
        return ((ListView) activity.findViewById(listId)).getCount() - 2;
    }

    @Test
    public void picksSongsByNameAndManagesTheQueue() throws Exception {
        SelectMusicActivity select = open(SelectMusicActivity.class, null);
        // Row 1 is the first song, since the list's extra rows come before and after the data.
        View first = row(select, R.id.lv, 1);
        assertEquals("吻别(国语)", ((TextView) first.findViewById(R.id.musicNameTv)).getText().toString());
        first.findViewById(R.id.selectBt).performClick();
        AppRun.run(400);
        assertEquals("点歌成功", toast());
        row(select, R.id.lv, 2).findViewById(R.id.selectBt).performClick();
        row(select, R.id.lv, 3).findViewById(R.id.firstBt).performClick();
        AppRun.run(400);

        click(select, R.id.selectedBt);
        SelectedMusicActivity queue = follow(select, SelectedMusicActivity.class);
        // Three songs were chosen, two with selectBt and one with firstBt, so the queue shows
        // three.
        assertEquals(3, count(queue, R.id.lv));
        View third = row(queue, R.id.lv, 3);
        String song = ((TextView) third.findViewById(R.id.musicNameTv)).getText().toString();
        // firstBt moves the third song up: afterwards it sits at row 2 while the count stays 3.
        third.findViewById(R.id.firstBt).performClick();
        AppRun.run(400);
        assertEquals(3, count(queue, R.id.lv));
        assertEquals(song, ((TextView) row(queue, R.id.lv, 2).findViewById(R.id.musicNameTv)).getText().toString());
        // Deleting row 2 removes one song, so the count falls from 3 to 2.
        row(queue, R.id.lv, 2).findViewById(R.id.deleteBt).performClick();
        AppRun.run(400);
        assertEquals("删除成功", toast());
        assertEquals(2, count(queue, R.id.lv));
    }

    @Test
    public void searchesSingersAndSongs() throws Exception {
        SearchMusicActivity search = open(SearchMusicActivity.class, null);
        TextView key = (TextView) search.findViewById(R.id.musicEt);
        key.setText("张学友");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.run(500);
        assertEquals(View.VISIBLE, search.findViewById(R.id.lv).getVisibility());
        row(search, R.id.lv, 2).findViewById(R.id.starLl).performClick();
        StarMusicListActivity singer = follow(search, StarMusicListActivity.class);
        AppRun.run(400);
        assertEquals("张学友", text(singer, R.id.titleTv));
        View song = row(singer, R.id.lv, 1);
        assertEquals("吻别", ((TextView) song.findViewById(R.id.nameTv)).getText().toString());
        song.findViewById(R.id.selectBt).performClick();
        AppRun.run(400);
        assertEquals("点歌成功", toast());
    }

    @Test
    public void choosesAgainFromTheHistoryAndClearsIt() throws Exception {
        SelectMusicActivity select = open(SelectMusicActivity.class, null);
        row(select, R.id.lv, 1).findViewById(R.id.selectBt).performClick();
        AppRun.run(400);
        // Opening the screen again makes it load a history that holds the song chosen just before.
        select = open(SelectMusicActivity.class, null);
        click(select, R.id.onKeyTv);
        AppRun.run(600);
        View history = select.findViewById(R.id.submitBt);
        // Walks up from submitBt to the pager child that holds it, which is the history page, so
        // that page's own list is counted and not another page's.
        while (history.getParent() != select.findViewById(R.id.vp)) {
            history = (View) history.getParent();
        }
        assertEquals(1, ((ListView) history.findViewById(R.id.lv)).getCount() - 2);
        // With nothing ticked the submit is refused with a toast. checkAllIv ticks every history
        // row, and the same submit then chooses them.
        click(select, R.id.submitBt);
        assertEquals("还没选择", toast());
        click(select, R.id.checkAllIv);
        click(select, R.id.submitBt);
        assertEquals("点歌成功", toast());
        click(select, R.id.clearBt);
        AppRun.run(400);
        assertEquals(0, ((ListView) history.findViewById(R.id.lv)).getCount() - 2);
    }

    /** The list of the pager's page whose adapter the named fragment made. */
    private static ListView page(SelectMusicActivity select, String fragment) {
        android.view.ViewGroup pager = (android.view.ViewGroup) select.findViewById(R.id.vp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.lv);
            // Each page's list wraps its adapter with header and footer views, so the fragment's
            // adapter is found by unwrapping and matching its class name. If no page matches, the
            // test fails with the fragment name.
            if (((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getClass().getName().contains(fragment)) {
                return list;
            }
        }
        throw new AssertionError(fragment);
    }

    private static View cell(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of taking a laid-out child, so a page's
        // rows can be clicked without being on screen.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.itemLl);
    }

    @Test
    public void browsesSingersCategoriesAndCharts() throws Exception {
        SelectMusicActivity select = open(SelectMusicActivity.class, null);
        click(select, R.id.starTv);
        AppRun.run(400);
        // On the singer page, cell 1 opens one singer's song list and cell 2 opens the list of
        // singers.
        cell(page(select, "StarFragment"), 1).performClick();
        AppRun.run(300);
        StarMusicListActivity hot = follow(select, StarMusicListActivity.class);
        assertTrue(count(hot, R.id.lv) > 0);
        cell(page(select, "StarFragment"), 2).performClick();
        StarListActivity singers = follow(select, StarListActivity.class);
        AppRun.run(400);
        ListView list = (ListView) singers.findViewById(R.id.lv);
        // performItemClick with row 1's view and position 1 goes through the list's item listener,
        // as a tap would.
        list.performItemClick(row(singers, R.id.lv, 1), 1, 0);
        follow(singers, StarMusicListActivity.class);

        // Each tab click switches the pager before the first cell of that tab's page is tapped.
        click(select, R.id.catogryTv);
        AppRun.run(400);
        cell(page(select, "CategoryFragment"), 1).performClick();
        CategoryMusicActivity category = follow(select, CategoryMusicActivity.class);
        AppRun.run(400);
        assertTrue(count(category, R.id.lv) > 0);
        click(select, R.id.bandTv);
        AppRun.run(400);
        cell(page(select, "BrandFragment"), 1).performClick();
        BandMusicActivity chart = follow(select, BandMusicActivity.class);
        AppRun.run(400);
        assertTrue(count(chart, R.id.lv) > 0);
    }
}
