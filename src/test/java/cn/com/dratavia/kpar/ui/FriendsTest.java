/*
 * Robolectric tests for the friend screens, each run against the test server that setUp starts.
 * myFriends and search are shared steps: the first opens the friend list from MainActivity through
 * KIntent, and the second types a key into the search box and fires the search action. Requests
 * and invitations that arrive over push are made by another user's app through AppRun.appOf while
 * the push service runs, then accepted on ApplicationActivity. One test reads the QR code drawn on
 * one user's card with ZXing and feeds it back as a scan result to open that user's profile.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.follow;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.text;
import static cn.com.dratavia.kpar.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.UserAPI;
import cn.com.dratavia.kpar.api.handler.CallBack;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushServer;
import cn.com.talvorio.kpar.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Friends: finding users, asking, accepting, removing, and the card that others scan. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
    }

    /**
     * Logs in and opens that user's friend list through KIntent, as the app does, so each test
     * starts from the list screen.
     */
    private static FriendsActivity myFriends() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        new KIntent(main).friendsAct(AppRun.login("13800000003").getUid());
        return follow(main, FriendsActivity.class);
    }

    /**
     * Sets the key and fires IME_ACTION_SEARCH on the field, as the keyboard's search key would,
     * then pauses before results are read.
     */
    private static void search(AddFriendActivity add, String key) throws InterruptedException {
        TextView phone = (TextView) add.findViewById(R.id.phoneEt);
        phone.setText(key);
        phone.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.run(500);
    }

    @Test
    public void findsAUserAndAsksToBeFriends() throws Exception {
        FriendsActivity friends = myFriends();
        assertEquals("我的好友", text(friends, R.id.titleTv));
        assertEquals(1, ((ListView) friends.findViewById(R.id.lv)).getAdapter().getCount());
        click(friends, R.id.addLl);
        AddFriendActivity add = follow(friends, AddFriendActivity.class);
        // A number with no user gives the toast checked below rather than a list.
        search(add, "13899999999");
        assertEquals("没有相关的用户", toast());
        search(add, "13800000001");
        ListView found = (ListView) add.findViewById(R.id.lv);
        // Position 1, not 0, is clicked, with that row's view passed in as the clicked view.
        found.performItemClick(AppRun.row(add, R.id.lv, 1), 1, 0);
        AppRun.run(500);
        UserDetailActivity1030 profile = follow(add, UserDetailActivity1030.class);
        AppRun.run(500);
        // A user who is not a friend is shown +搭搭 on dadaBt, and pressing it gives the submitted
        // toast. removesAFriend expects the same label back after a removal.
        assertEquals("+搭搭", text(profile, R.id.dadaBt));
        click(profile, R.id.dadaBt);
        assertEquals("申请已经提交", toast());
    }

    @Test
    public void acceptsARequestThatComesOverPush() throws Exception {
        // asking logs in first. 1001 logs in last and is the user whose friend list is opened
        // below. The push service must already run for the request to arrive.
        User asking = AppRun.login("13800000003");
        AppRun.login("13800000001");
        ServiceController<PushServer> push = AppRun.push();
        try {
            AppRun.run(500);
            AppRun.appOf(asking, UserAPI::new).askFriend("1001", new ModelCallBack<String>() {
                @Override
                public void callBack(int code, String desc, String t) {
                }
            });
            AppRun.run(1500);
            ApplicationActivity requests = open(ApplicationActivity.class, null);
            // Pressing accessIb in row 1 must leave user 1001 with two entries in the friend list.
            AppRun.row(requests, R.id.lv, 1).findViewById(R.id.accessIb).performClick();
            AppRun.run(800);
            MainActivity main = open(MainActivity.class, null);
            new KIntent(main).friendsAct("1001");
            FriendsActivity friends = follow(main, FriendsActivity.class);
            assertEquals(2, ((ListView) friends.findViewById(R.id.lv)).getAdapter().getCount());
        } finally {
            push.destroy();
        }
    }

    @Test
    public void aPasswordResetElsewhereLogsOutWhileSearchResultsShow() throws Exception {
        FriendsActivity friends = myFriends();
        ServiceController<PushServer> push = AppRun.push();
        try {
            click(friends, R.id.addLl);
            AddFriendActivity add = follow(friends, AddFriendActivity.class);
            search(add, "小K");
            assertEquals(View.VISIBLE, add.findViewById(R.id.lv).getVisibility());
            // sendSms followed by resetPsw, with the code the test server holds for this number,
            // changes the password without using the app's screens.
            new UserAPI().sendSms("13800000003", 2, new CallBack<String>());
            AppRun.run(500);
            new UserAPI().resetPsw("13800000003", AppRun.server.smsCode("13800000003"), "newpass", new CallBack<String>());
            AppRun.run(1500);
            // Once the reset is handled: the user is cleared from Cache, the push service reports
            // stopped, the friend list is finishing and the search results are hidden, even on the
            // open search screen.
            assertNull(Cache.getMe());
            assertFalse(PushServer.serviceState);
            assertTrue(friends.isFinishing());
            assertEquals(View.GONE, add.findViewById(R.id.lv).getVisibility());
        } finally {
            push.destroy();
        }
    }

    @Test
    public void removesAFriend() throws Exception {
        FriendsActivity friends = myFriends();
        ListView list = (ListView) friends.findViewById(R.id.lv);
        // Position 0 is the one existing friend. Confirming the removal must turn dadaBt back to
        // the request label.
        list.performItemClick(AppRun.row(friends, R.id.lv, 0), 0, 0);
        AppRun.run(500);
        UserDetailActivity1030 profile = follow(friends, UserDetailActivity1030.class);
        AppRun.run(500);
        click(profile, R.id.dadaBt);
        AppRun.confirm(profile);
        assertEquals("+搭搭", text(profile, R.id.dadaBt));
    }

    @Test
    public void aScannedCardOpensItsOwnersProfile() throws Exception {
        AppRun.login("13800000002");
        MyCardActivity card = open(MyCardActivity.class, null);
        // The drawable in qrcodeIv must be a BitmapDrawable for the cast to work. Its pixels are
        // copied row by row into one array.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcodeIv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Each pixel of value 0 becomes opaque white and every other pixel is kept, so ZXing sees
        // dark modules on a light background. For example, 0x00000000 becomes 0xffffffff.
        for (int i = 0; i < pixels.length; i++) {
            // The card shows the code on white.
            pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i];
        }
        // HybridBinarizer turns the luminance into black and white, and QRCodeReader returns the
        // encoded text, kept for the second user's scan.
        String scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();

        AppRun.login("13800000003");
        // The second user opens their own card screen to scan with.
        card = open(MyCardActivity.class, null);
        click(card, R.id.scanBt);
        AppRun.answer(card, Activity.RESULT_OK, new Intent().putExtra("qrcode", "http://example.com/"));
        assertEquals("不是开趴的名片", toast());
        click(card, R.id.scanBt);
        AppRun.answer(card, Activity.RESULT_OK, new Intent().putExtra("qrcode", scanned));
        AppRun.run(500);
        UserDetailActivity1030 profile = follow(card, UserDetailActivity1030.class);
        // The scanned card must open the profile of uid 1002, the user whose card was read.
        assertEquals("1002", profile.getIntent().getStringExtra("uid"));
    }
}
