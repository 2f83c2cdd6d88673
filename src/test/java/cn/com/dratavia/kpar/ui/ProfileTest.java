/*
 * Robolectric tests of profile editing for one logged-in test user. The first test completes the
 * first-time profile form: it takes an avatar with the camera, then fills birthday, gender and
 * city in the order the submit toasts ask for, and checks the saved user in the cache. The second
 * test edits the nickname on its own screen and passes the result back by hand. The third checks
 * the signature screen's twenty-unit limit and its remaining-count label.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.answer;
import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.intent;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.text;
import static cn.com.dratavia.kpar.AppRun.toast;
import static cn.com.dratavia.kpar.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.User;
import cn.com.talvorio.kpar.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The first profile, editing it, the nickname and the signature. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        AppRun.login("13800000002");
    }

    @Test
    public void completesTheFirstProfileWithACameraAvatar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CompleteInfoActivity info = open(CompleteInfoActivity.class, null);
        click(info, R.id.avatarLl);
        click(info, R.id.takePicTv);
        Intent camera = shadowOf(info).peekNextStartedActivityForResult().intent;
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        AppRun.picture(new File(photo.getPath()));
        // The avatar flow waits for two results in a row, so both are answered before the form is
        // filled.
        answer(info, Activity.RESULT_OK, null);
        answer(info, Activity.RESULT_OK, null);
        type(info, R.id.nicknameEt, "新名字");
        click(info, R.id.submitBt);
        assertEquals("请选择您的生日", toast());
        // ageRl, genderLl with womanTv, and locRl each fill a value without typing. The checks
        // show that woman is stored as gender 2 and the city's province as Beijing.
        click(info, R.id.ageRl);
        click(info, R.id.submitBt);
        assertEquals("请选择您的性别", toast());
        click(info, R.id.genderLl);
        click(info, R.id.womanTv);
        click(info, R.id.submitBt);
        assertEquals("请选择您所在的城市", toast());
        click(info, R.id.locRl);
        click(info, R.id.submitBt);
        assertEquals("修改成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        User me = Cache.getMe();
        assertEquals("新名字", me.getNickname());
        assertEquals(2, me.getGender());
        assertEquals("北京", me.getProvince());
        assertEquals("构思一个伟大的签名吧", me.getInfo());
        // The avatar was uploaded to the local test server, so the face URL starts with that
        // server's file prefix.
        assertTrue(me.getFaceUrl().startsWith("http://127.0.0.1:18090/files/"));
    }

    @Test
    public void editsTheNicknameThroughItsOwnScreen() throws Exception {
        EditInfoActivity edit = open(EditInfoActivity.class, null);
        click(edit, R.id.nicknameRl);
        Intent nickname = shadowOf(edit).peekNextStartedActivityForResult().intent;
        // The nickname screen is built from the intent the edit screen started. signEt is that
        // screen's text field.
        EditNickNameActivity nickScreen = open(EditNickNameActivity.class, nickname);
        type(nickScreen, R.id.signEt, "阿杰");
        // Going back with backIb sets the result that answer hands to the edit screen.
        click(nickScreen, R.id.backIb);
        answer(edit, Activity.RESULT_OK, shadowOf(nickScreen).getResultIntent());
        assertEquals("阿杰", text(edit, R.id.nicknameTv));
        click(edit, R.id.submitBt);
        assertEquals("修改成功", toast());
        assertEquals("阿杰", Cache.getMe().getNickname());
    }

    @Test
    public void aSignatureStopsAtTwentyUnits() throws Exception {
        CreateSignActivity sign = open(CreateSignActivity.class, intent(CreateSignActivity.class, "sign", "hi"));
        // The label shows units left out of 20. The two Latin letters of "hi" count as one unit,
        // so 20 − 1 = 19.
        assertEquals("19", text(sign, R.id.numTv));
        type(sign, R.id.signEt, "一二三四五六七八九十一二三四五六七八九十");
        ((EditText) sign.findViewById(R.id.signEt)).append("多");
        assertEquals("您输入的字符超过了最大限制", toast());
        assertEquals("一二三四五六七八九十一二三四五六七八九十", text(sign, R.id.signEt));
        // Ten Chinese characters count one each and twenty Latin letters half each: 10 + 20 × 0.5
        // = 20. The trailing 0 is the delta for the floating-point comparison.
        assertEquals(20, EditNickNameActivity.getTextCount("一二三四五六七八九十abcdefghijklmnopqrst"), 0);
    }
}
