/*
 * Robolectric tests of the settings screen and the pages reached from it, each run logged in as
 * one test user against the local server. The tests log out, clear the picture cache, and check
 * the update dialog after changing the server's seed data. They also send feedback and a report
 * and read the version on the about page. Checks read toasts, view visibility and the cache.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.intent;
import static cn.com.dratavia.kpar.AppRun.open;
import static cn.com.dratavia.kpar.AppRun.text;
import static cn.com.dratavia.kpar.AppRun.toast;
import static cn.com.dratavia.kpar.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.util.OtherUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, feedback, reports and the about page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        AppRun.startServer();
        AppRun.login("13800000002");
    }

    @Test
    public void logsOut() throws Exception {
        SettingActivity setting = open(SettingActivity.class, null);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.logoutBt).getVisibility());
        click(setting, R.id.logoutBt);
        assertEquals("已经退出登录", toast());
        assertNull(Cache.getMe());
        // A freshly opened settings screen hides the logout button once no user is cached.
        assertEquals(View.GONE, open(SettingActivity.class, null).findViewById(R.id.logoutBt).getVisibility());
    }

    @Test
    public void clearsThePictureCacheFilesOnly() throws Exception {
        SettingActivity setting = open(SettingActivity.class, null);
        File dir = new File(OtherUtils.getDiskCacheDir(setting, "xBitmapCache"));
        // Both files sit in the bitmap cache dir. Only abc.0 must be removed, while journal must
        // survive.
        File picture = AppRun.picture(new File(dir, "abc.0"));
        File other = AppRun.picture(new File(dir, "journal"));
        click(setting, R.id.clearIb);
        assertEquals("清理完成", toast());
        assertFalse(picture.exists());
        assertTrue(other.exists());
    }

    @Test
    public void offersANewerVersionAndForcesIt() throws Exception {
        SettingActivity setting = open(SettingActivity.class, null);
        click(setting, R.id.updateLl);
        // With the server's seeded version, the update check shows no dialog.
        assertEquals(View.GONE, setting.findViewById(R.id.dialogView).getVisibility());
        // Raising the seeded version and setting mustUp to 1 makes the next check show the update
        // dialog. Cancelling that dialog finishes the screen.
        AppRun.server.seed().getJSONObject("newSoft").put("softVersion", "1.0.1");
        AppRun.server.seed().getJSONObject("newSoft").put("mustUp", 1);
        click(setting, R.id.updateLl);
        View dialog = setting.findViewById(R.id.dialogView);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.contentTv)).getText().toString().startsWith("发现新版本1.0.1"));
        dialog.findViewById(R.id.cancelBt).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void sendsFeedbackAndReports() throws Exception {
        FeedBackActivity feedback = open(FeedBackActivity.class, null);
        click(feedback, R.id.submitBt);
        assertEquals("写点什么吧", toast());
        type(feedback, R.id.feedbackEt, "很好用");
        click(feedback, R.id.submitBt);
        assertEquals("您的反馈已经提交成功", toast());

        // Opened with a report_id, the report screen titles itself "举报" (report).
        ReportActivity report = open(ReportActivity.class, intent(ReportActivity.class, "report_id", "9001"));
        assertEquals("举报", text(report, R.id.titleTv));
        type(report, R.id.feedbackEt, "广告");
        click(report, R.id.submitBt);
        assertEquals("举报已经提交成功", toast());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        assertEquals("Beta V1.0", text(open(AboutDrataviaActivity.class, null), R.id.versionTv));
    }
}
