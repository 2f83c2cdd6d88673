/*
 * Robolectric tests for the chat of party group 9001, run against the test server started before
 * each test. One logged-in user sends from the chat screen. A second user's app then polls the
 * group's messages through ImAPI until the text appears. Photo, voice and video sends are checked
 * the same way, by their contentType in the raw reply. Incoming messages are checked in the open
 * list and in PushUtils storage while the push service runs. The last test watches the push reader
 * thread end when the same user logs in from another socket.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.follow;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.ImAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.model.BestTopic;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushReader;
import cn.com.dratavia.kpar.push.PushServer;
import cn.com.dratavia.kpar.push.utils.PushUtils;
import cn.com.dratavia.kpar.voice.VoiceRecorder;
import cn.com.talvorio.kpar.R;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import kparserver.KparServer;

/** Chatting in a party's group: sending from the screen, receiving over the push connection. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Holds every raw reply that receivedBy polls, in order, and the assertions print it when they
     * fail. JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> said = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
    }

    /** The chat of party group 9001, opened as the app opens it. */
    private static MsgActivity groupChat(User me) throws Exception {
        // MainActivity is opened first and launches the chat through KIntent with its loading
        // view, so the chat arrives by the same path the app uses.
        MainActivity main = open(MainActivity.class, null);
        new KIntent(main).msgAct(me.getUid(), "9001", null, main.getLoadingView());
        AppRun.run(600);
        return follow(main, MsgActivity.class);
    }

    /** Whether the other member's app, asking for the group's new messages, gets one holding the text. */
    private boolean receivedBy(User other, String text) throws InterruptedException {
        // Polls at most 20 times, pausing 300 after each poll, and stops as soon as the joined
        // replies contain text. Replies accumulate, so a match in any earlier poll counts. For
        // example, if the third reply holds the text, the loop ends after three calls.
        for (int i = 0; i < 20 && !String.join("", said).contains(text); i++) {
            // The poll runs as the other user's app, which AppRun.appOf builds with ImAPI::new, so
            // it sees the group from that member's side.
            AppRun.appOf(other, ImAPI::new).revMsg("9001", "0", new ModelCallBack<String>() {
                @Override
                public void callBack(int code, String desc, String t) {
                    // String.valueOf turns a null reply into the text null, so even an empty poll
                    // leaves a trace in said.
                    said.add(String.valueOf(t));
                }
            });
            AppRun.run(300);
        }
        return String.join("", said).contains(text);
    }

    @Test
    public void chatsInThePartysGroup() throws Exception {
        // me logs in second and its uid opens the chat. other is used only through appOf.
        User other = AppRun.login("13800000002");
        User me = AppRun.login("13800000003");
        // The push service must be running for the reply from other to reach the open list.
        // destroy in finally stops the service even when an assertion fails.
        ServiceController<PushServer> push = AppRun.push();
        try {
            MsgActivity chat = groupChat(me);
            ListView list = (ListView) chat.findViewById(R.id.lv);
            // This is the row count before sending. The final check expects exactly two more rows:
            // the message typed here and the one other sends.
            int shown = list.getAdapter().getCount();
            type(chat, R.id.contentEt, "大家好");
            click(chat, R.id.sendIb);
            AppRun.row(chat, R.id.lv, shown - 1);
            AppRun.run(500);
            assertTrue(said.toString(), receivedBy(other, "大家好"));

            AppRun.appOf(other, ImAPI::new).sendMsg("9001", 1, null, "你好", 0, null, false, new ModelCallBack<String>() {
                @Override
                public void callBack(int code, String desc, String t) {
                }
            });
            AppRun.run(1500);
            assertEquals(shown + 2, list.getAdapter().getCount());
            // The received message is also stored where PushUtils reads it, as the first entry of
            // group 9001 for me.
            assertEquals("你好", PushUtils.getMessages(me.getUid(), "9001", 0).get(0).getContent());
        } finally {
            push.destroy();
        }
    }

    @Test
    public void sendsAPhotoAndShowsItAmongTheChatsPictures() throws Exception {
        // Marks external storage as mounted before any media is sent. The voice and video tests do
        // the same.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User other = AppRun.login("13800000002");
        User me = AppRun.login("13800000003");
        MsgActivity chat = groupChat(me);
        click(chat, R.id.cameraIb);
        // The camera intent the chat started carries the output Uri. AppRun.picture writes a file
        // at that path, and answer returns RESULT_OK to the chat.
        Intent camera = shadowOf(chat).peekNextStartedActivityForResult().intent;
        AppRun.picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        AppRun.answer(chat, Activity.RESULT_OK, null);
        ListView list = (ListView) chat.findViewById(R.id.lv);
        // The photo is read from the second-to-last row. Its imageIv is tagged with the sent
        // ImMessage, whose media URL is matched in the picture grid later.
        View photo = AppRun.row(chat, R.id.lv, list.getAdapter().getCount() - 2);
        ImMessage sent = (ImMessage) photo.findViewById(R.id.imageIv).getTag();
        // The photo is recognised in the polled JSON by contentType 1. The voice and video tests
        // look for 3 and 2.
        assertTrue(said.toString(), receivedBy(other, "\"contentType\":1"));
        photo.findViewById(R.id.imageIv).performClick();
        BestTopicActivity pictures = follow(chat, BestTopicActivity.class);
        click(pictures, R.id.moreIb);
        BestTopicListActivity all = follow(pictures, BestTopicListActivity.class);
        ListView grid = (ListView) all.findViewById(R.id.lv);
        View cell = null;
        // Each grid row has up to three picture slots. The search stops at the first row holding a
        // match and keeps the last slot in it whose BestTopic source URL equals the sent media
        // URL. If nothing matches, cell stays null and the click throws.
        for (int i = 0; i < grid.getAdapter().getCount() && cell == null; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            for (int id : new int[] {R.id.iv1, R.id.iv2, R.id.iv3}) {
                View picture = row.findViewById(id);
                Object topic = picture == null ? null : picture.getTag();
                if (topic instanceof BestTopic && sent.getMediaUrl().equals(((BestTopic) topic).getSourceUrl())) {
                    cell = picture;
                }
            }
        }
        cell.performClick();
        ImagePagerActivity pager = follow(all, ImagePagerActivity.class);
        // The pager must open with the sent photo's URL first in image_urls.
        assertEquals(sent.getMediaUrl(), pager.getIntent().getStringArrayExtra("image_urls")[0]);
    }

    @Test
    public void sendsAVoiceMessageHeldToTalk() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User other = AppRun.login("13800000002");
        User me = AppRun.login("13800000003");
        MsgActivity chat = groupChat(me);
        click(chat, R.id.voiceIb);
        View talk = chat.findViewById(R.id.voiceTouchTv);
        // The down event comes first; the recorder and its file are looked up only after the
        // press.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The microphone: what it hears goes into the recording's file.
        java.lang.reflect.Field recorder = MsgActivity.class.getDeclaredField("voiceRecorder");
        // voiceRecorder is reached by reflection with access forced, so renaming that field in
        // MsgActivity breaks this test.
        recorder.setAccessible(true);
        Files.write(((VoiceRecorder) recorder.get(chat)).getFile().toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        AppRun.run(1200);
        // The up event's time of 1200 matches the pause before it, so the press lasts that long.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 10, 10, 0));
        ListView list = (ListView) chat.findViewById(R.id.lv);
        AppRun.row(chat, R.id.lv, list.getAdapter().getCount() - 2);
        assertTrue(said.toString(), receivedBy(other, "\"contentType\":3"));
    }

    @Test
    public void sendsARecordedVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User other = AppRun.login("13800000002");
        User me = AppRun.login("13800000003");
        MsgActivity chat = groupChat(me);
        click(chat, R.id.videoIb);
        // AppRun.picture writes the file at the given path in the cache directory and returns it,
        // and that path goes back to the chat as video_path.
        File video = AppRun.picture(new File(chat.getCacheDir(), "video.mp4"));
        // answer returns the intent the chat had started, which must name RecordVideoActivity.
        Intent recorder = AppRun.answer(chat, Activity.RESULT_OK, new Intent().putExtra("video_path", video.getPath()));
        assertEquals(RecordVideoActivity.class.getName(), recorder.getComponent().getClassName());
        ListView list = (ListView) chat.findViewById(R.id.lv);
        AppRun.row(chat, R.id.lv, list.getAdapter().getCount() - 2);
        assertTrue(said.toString(), receivedBy(other, "\"contentType\":2"));
    }

    @Test
    public void theFormerPushConnectionStopsReadingWhenTheUserConnectsAgain() throws Exception {
        User me = AppRun.login("13800000003");
        // Snapshots the threads that exist before the push service starts, so a PushReader missing
        // from this set is one the service started.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ServiceController<PushServer> push = AppRun.push();
        try {
            AppRun.run(500);
            Thread reader = null;
            // If several new readers appear, the last one found is kept. If none appears, reader
            // stays null and join throws.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof PushReader && !before.contains(thread)) {
                    reader = thread;
                }
            }
            // The same user connects from a second phone, so the server closes the first connection.
            try (Socket second = new Socket("127.0.0.1", KparServer.PORT)) {
                // Logs in on a second socket with the same uid and cookie, in the colon-separated
                // line form ending in CRLF. The 2000 bound on join keeps the test from hanging if
                // the reader never stops.
                second.getOutputStream().write(("login:" + me.getUid() + ":" + me.getCookie() + ":phone:mac\r\n").getBytes());
                reader.join(2000);
                assertFalse(reader.isAlive());
            }
        } finally {
            push.destroy();
        }
    }
}
