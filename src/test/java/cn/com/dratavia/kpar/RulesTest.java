/*
 * Checks the app's helper rules one at a time, with no server: conversation ids, version checks,
 * page counts, text coding, dates, distances, the bound box, push topics, emoji and room logos.
 * Each test calls the helpers directly and asserts on their results. Tests that touch Cache or the
 * PushSubject instance leave that state as they found it.
 */
package cn.com.dratavia.kpar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ImageView;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.manager.BoxManager;
import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.push.PushObserver;
import cn.com.dratavia.kpar.push.PushSubject;
import cn.com.dratavia.kpar.push.utils.PushUtils;
import cn.com.dratavia.kpar.ui.view.MyEditText;
import cn.com.dratavia.kpar.utils.CodeUtils;
import cn.com.dratavia.kpar.utils.DateUtils;
import cn.com.dratavia.kpar.utils.DistanceUtils;
import cn.com.dratavia.kpar.utils.EmojiUtils;
import cn.com.dratavia.kpar.utils.VersionUtils;
import cn.com.talvorio.kpar.R;

import com.baidu.mapapi.model.LatLng;
import com.bravonix.aframe.core.image.ImageCallBack;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.Md5Utils;
import com.bravonix.aframe.core.uitls.PinyinUtils;
import com.lidroid.xutils.MultiBitmapUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on: chat ids, the update offer, rows, codes, dates, distances, the box, pushes, room logos. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aFriendChatHasOneIdFromBothSidesAndIsNoGroup() {
        // The id is the same whichever user comes first. In these cases the lower id comes first:
        // 12 before 345, and 1002 before 1003.
        assertEquals("12_345", PushUtils.createFriendConversationId("345", "12"));
        assertEquals("12_345", PushUtils.createFriendConversationId("12", "345"));
        assertEquals("1002_1003", PushUtils.createFriendConversationId("1003", "1002"));
        // An empty side gives no id at all, not a half-built one.
        assertNull(PushUtils.createFriendConversationId("", "1002"));
        // Only the friend id of these two users counts as a one-to-one chat. Any other id, such as
        // 9001, is a group, even when one side is null.
        assertFalse(PushUtils.isGroup("1002_1003", "1003", "1002"));
        assertTrue(PushUtils.isGroup("9001", "1003", "1002"));
        assertTrue(PushUtils.isGroup("9001", "1003", (String) null));
    }

    @Test
    public void onlyANewerVersionIsOffered() {
        // The app is version 1.0.
        assertTrue(VersionUtils.needUpdate("1.0.1"));
        // 1.10 is newer than 1.0, so it is offered.
        assertTrue(VersionUtils.needUpdate("1.10"));
        // 1.0.0 is equal to the app's 1.0, not newer, so no update is offered. An older or empty
        // version is not offered either.
        assertFalse(VersionUtils.needUpdate("1.0.0"));
        assertFalse(VersionUtils.needUpdate("0.9"));
        assertFalse(VersionUtils.needUpdate(""));
    }

    @Test
    public void pagesAndRowsRoundUp() {
        // The count rounds up: a null list gives 0 pages, 4 items at 4 per page give 1, and 5
        // items give 2.
        assertEquals(0, CollectionUtils.size(null, 4));
        assertEquals(1, CollectionUtils.size(Arrays.asList(1, 2, 3, 4), 4));
        assertEquals(2, CollectionUtils.size(Arrays.asList(1, 2, 3, 4, 5), 4));
    }

    @Test
    public void textHelpers() {
        // This is the well-known lowercase hex MD5 of 123456.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utils.MD5("123456"));
        // Chinese characters become toneless pinyin joined without spaces. Latin letters pass
        // through unchanged, as in Kge.
        assertEquals("xiaolu", PinyinUtils.cn2Spell("小鹿"));
        assertEquals("Kge", PinyinUtils.cn2Spell("K歌"));
        // A room string with % separators and Chinese text must survive code and recode unchanged.
        // The code may use only letters, digits, underscore and dash, so it fits in a QR code.
        String room = "box%OC1011%erp%ERP1011%room%101包厢";
        String code = CodeUtils.code(room);
        assertTrue(code, code.matches("[A-Za-z0-9_-]+"));
        assertEquals(room, CodeUtils.recode(code));
    }

    @Test
    public void datesAsTheListsShowThem() {
        long now = System.currentTimeMillis();
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(now));
        // A time from today shows only as HH:mm.
        assertEquals(time, DateUtils.getTimestampString(new Date(now)));
        Calendar earlier = Calendar.getInstance();
        // Seconds are left from the current time, but the minute format hides them. A date in an
        // earlier year shows with its year.
        earlier.set(2020, Calendar.MARCH, 5, 9, 30);
        assertEquals("2020年3月5日 09:30", DateUtils.getTimestampString(earlier.getTime()));
        assertEquals("3月5日 09:30", DateUtils.getFormatTime("M月d日 HH:mm", earlier.getTimeInMillis()));
        // The month is Calendar's zero-based constant. February has 29 days in the leap year 2024
        // and 28 in 2023.
        assertEquals(29, DateUtils.getDays(2024, Calendar.FEBRUARY));
        assertEquals(28, DateUtils.getDays(2023, Calendar.FEBRUARY));
    }

    @Test
    public void distancesOnTheEarth() {
        // One degree of longitude on the equator is about 111.19 km, shown in km with one decimal.
        assertEquals("111.2km", DistanceUtils.getDistance(new LatLng(0, 0), new LatLng(0, 1)));
        // 0.005 degrees is about 0.556 km, so this short distance shows as 556 whole metres.
        assertEquals("556m", DistanceUtils.getDistance(new LatLng(0, 0), new LatLng(0, 0.005)));
    }

    @Test
    public void aBoxIsBoundByItsOpenCodeAndForgetsEndedGames() {
        // Neither a null box nor a box without an open code counts as bound.
        assertFalse(BoxManager.isBand(null));
        Box box = new Box();
        assertFalse(BoxManager.isBand(box));
        box.setOpencode("OC1011");
        // The open code alone makes the box bound, even with state -1.
        box.setState(-1);
        assertTrue(BoxManager.isBand(box));
        // The box is cached because the handlers work on Cache.getBox(), not on the local object.
        Cache.cacheBox(box);
        // Starting game 1 sets the state to 0 and makes 1 the game now playing.
        BoxManager.handleStartGame("1");
        assertEquals(0, Cache.getBox().getState());
        // Ending a game that is not the current one leaves nowPlay unchanged. Ending the current
        // one clears it.
        BoxManager.handleEndGame("2");
        assertEquals("1", Cache.getBox().getNowPlay());
        BoxManager.handleEndGame("1");
        assertNull(Cache.getBox().getNowPlay());
        // Deleting leaves the cache with no bound box, which also resets the state for other
        // tests.
        BoxManager.delete();
        assertFalse(BoxManager.isBand(Cache.getBox()));
    }

    @Test
    public void aSubscriberHearsItsTopicsUntilItLeaves() {
        // The observer's answer does not matter here; only its membership per topic is checked.
        PushObserver observer = new PushObserver() {
            @Override
            public boolean tellObserver(Object content) {
                return false;
            }
        };
        PushSubject subject = PushSubject.getInstance();
        subject.addObserver(observer, "msg", "friend");
        // Adding the same observer to msg a second time must not list it twice, so its first and
        // last index match.
        subject.addObserver(observer, "msg");
        List<PushObserver> told = subject.getPushObservers("msg");
        assertTrue(told.contains(observer));
        assertEquals(told.indexOf(observer), told.lastIndexOf(observer));
        assertTrue(subject.getPushObservers("friend").contains(observer));
        // Removing it from one topic leaves its other topics alone.
        subject.removeObserver(observer, "msg");
        assertFalse(subject.getPushObservers("msg").contains(observer));
        assertTrue(subject.getPushObservers("friend").contains(observer));
        // The subject comes from getInstance, so the observer is also removed from its last topic
        // before the test ends.
        subject.removeObserver(observer, "friend");
    }

    @Test
    public void anEmojiTravelsAsItsCharacterAndShowsAsItsPicture() {
        final Resources resources = RuntimeEnvironment.getApplication().getResources();
        int rose = R.drawable.emoji_n_1f339;
        // Builds typed text as the input box would hold it: an ImageSpan whose source is the emoji
        // drawable's resource id.
        Spanned typed = Html.fromHtml("送你<img src='" + rose + "'/>", new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return resources.getDrawable(Integer.parseInt(source));
            }
        }, null);
        // The picture goes out as its single Unicode character, code point 0x1f339, written as a
        // surrogate pair.
        String sent = EmojiUtils.toConverStr(typed);
        assertEquals("送你" + new String(Character.toChars(0x1f339)), sent);
        // On display the character turns back into one ImageSpan with the same resource id. The
        // text <&> stays literal and is not read as HTML.
        Spanned shown = EmojiUtils.getHtmlContent(sent + "<&>", 20);
        ImageSpan[] pictures = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, pictures.length);
        assertEquals(String.valueOf(rose), pictures[0].getSource());
        assertTrue(shown.toString().endsWith("<&>"));
        // Newlines survive the HTML conversion.
        assertEquals("第一行\n第二行", EmojiUtils.getHtmlContent("第一行\n第二行", 20).toString());
    }

    @Test
    public void textPastedFromAnotherAppStaysAsItWas() {
        MyEditText box = new MyEditText(RuntimeEnvironment.getApplication());
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).setText("第一行\n a &amp; <b>");
        // Pasting plain text with a newline, an entity and a tag must keep every character as
        // copied.
        box.onTextContextMenuItem(android.R.id.paste);
        assertEquals("第一行\n a &amp; <b>", box.getText().toString());
    }

    @Test
    public void aRoomLogoIsComposedWhenItsMembersLackAvatars() throws Exception {
        // The room lists hand on only the non-blank avatars of a room of two or more.
        final List<Bitmap> logos = new ArrayList<Bitmap>();
        ImageCallBack shown = new ImageCallBack() {
            @Override
            public void setImage(ImageView iv, Bitmap bp) {
                logos.add(bp);
            }
        };
        // A real PNG file gives the one-avatar case something to decode.
        String avatar = AppRun.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png")).getPath();
        // One avatar and an empty list each still produce a non-null logo through the callback.
        new MultiBitmapUtils(RuntimeEnvironment.getApplication()).display(new ImageView(RuntimeEnvironment.getApplication()), Arrays.asList(avatar), null, shown);
        new MultiBitmapUtils(RuntimeEnvironment.getApplication()).display(new ImageView(RuntimeEnvironment.getApplication()), new ArrayList<String>(), null, shown);
        // The logos arrive asynchronously. This waits in 200 ms turns, at most 50 of them, until
        // both have come.
        for (int i = 0; i < 50 && logos.size() < 2; i++) {
            AppRun.run(200);
        }
        assertEquals(2, logos.size());
        assertNotNull(logos.get(0));
        assertNotNull(logos.get(1));
    }
}
