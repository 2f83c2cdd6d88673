package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.follow;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.KIntent;
import cn.com.dratavia.kpar.api.ImAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.model.ImMessage;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.PushServer;
import cn.com.dratavia.kpar.push.utils.PushUtils;
import cn.com.talvorio.kpar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** Chatting in a party's group: sending from the screen, receiving over the push connection. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final List<String> said = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void chatsInThePartysGroup() throws Exception {
        User other = AppRun.login("13800000002");
        User me = AppRun.login("13800000003");
        ServiceController<PushServer> push = AppRun.push();
        try {
            MainActivity main = open(MainActivity.class, null);
            new KIntent(main).msgAct(me.getUid(), "9001", null, main.getLoadingView());
            AppRun.run(600);
            MsgActivity chat = follow(main, MsgActivity.class);
            ListView list = (ListView) chat.findViewById(R.id.lv);
            int shown = list.getAdapter().getCount();
            type(chat, R.id.contentEt, "大家好");
            click(chat, R.id.sendIb);
            AppRun.row(chat, R.id.lv, shown - 1);
            AppRun.run(500);
            AppRun.appOf(other, ImAPI::new).revMsg("9001", "0", new ModelCallBack<String>() {
                @Override
                public void callBack(int code, String desc, String t) {
                    said.add(t);
                }
            });
            AppRun.run(500);
            assertTrue(said.get(0), said.get(0).contains("大家好"));

            AppRun.appOf(other, ImAPI::new).sendMsg("9001", 1, null, "你好", 0, null, false, new ModelCallBack<String>() {
                @Override
                public void callBack(int code, String desc, String t) {
                }
            });
            AppRun.run(1500);
            assertEquals(shown + 2, list.getAdapter().getCount());
            assertEquals("你好", PushUtils.getMessages(me.getUid(), "9001", 0).get(0).getContent());
        } finally {
            push.destroy();
        }
    }

    @Test
    public void sendsAPhotoAndShowsItAmongTheChatsPictures() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User other = AppRun.login("13800000002");
        User me = AppRun.login("13800000003");
        MainActivity main = open(MainActivity.class, null);
        new KIntent(main).msgAct(me.getUid(), "9001", null, main.getLoadingView());
        AppRun.run(600);
        MsgActivity chat = follow(main, MsgActivity.class);
        click(chat, R.id.cameraIb);
        Intent camera = shadowOf(chat).peekNextStartedActivityForResult().intent;
        AppRun.picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        AppRun.answer(chat, Activity.RESULT_OK, null);
        ListView list = (ListView) chat.findViewById(R.id.lv);
        View photo = AppRun.row(chat, R.id.lv, list.getAdapter().getCount() - 2);
        ImMessage sent = (ImMessage) photo.findViewById(R.id.imageIv).getTag();
        for (int i = 0; i < 50 && sent.getContentId() == null; i++) {
            AppRun.run(100);
        }
        AppRun.appOf(other, ImAPI::new).revMsg("9001", "0", new ModelCallBack<String>() {
            @Override
            public void callBack(int code, String desc, String t) {
                said.add(t);
            }
        });
        AppRun.run(500);
        assertTrue(said.get(0), said.get(0).contains("\"contentType\":1"));
        photo.findViewById(R.id.imageIv).performClick();
        follow(chat, BestTopicActivity.class);
    }
}
