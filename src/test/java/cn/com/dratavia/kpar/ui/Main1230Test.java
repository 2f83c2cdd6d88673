/*
 * Robolectric tests for the redesigned main screen and the taotao detail screen, run with native
 * graphics so views are measured and laid out. The first test starts the local server, logs in,
 * and opens the main screen. It then follows clicks into the detail and recording screens. The
 * second test seeds a cached video file, so the detail screen has something to play, and checks
 * that playback survives the list scrolling away and back.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.follow;
import static cn.com.dratavia.kpar.AppRun.open;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.VideoView;

import cn.com.dratavia.kpar.AppRun;
import cn.com.dratavia.kpar.cache.CacheDir;
import cn.com.talvorio.kpar.R;

import com.bravonix.aframe.core.uitls.Md5Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The redesigned main screen (setting new_version): its taotaos and recording one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Main1230Test {

    @Test
    public void showsTaotaosAndOpensThem() throws Exception {
        AppRun.startServer();
        AppRun.login("13800000003");
        MainActivity1230 main = open(MainActivity1230.class, null);
        // Runs the app for 1500 ms so the server's answers fill the lists before any row is
        // clicked.
        AppRun.run(1500);
        // A frame passes, so the lists lay out their rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.findViewById(R.id.columnRl).performClick();
        follow(main, TaotaoDetailActivity.class);
        click(main, R.id.createIv);
        follow(main, RecordTaotaoActivity.class);
    }

    @Test
    public void aPlayingTaotaoVideoPlaysOnWhenScrolledAwayAndBack() throws Exception {
        // The video is downloaded already.
        File video = new File(CacheDir.getTaotaoVideoDir(), Md5Utils.MD5("http://img.cdn.example/yunstore/im/20160104/1451896037827446.mp4") + ".mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[] { 0 });
        TaotaoDetailActivity detail = open(TaotaoDetailActivity.class, null);
        click(detail, R.id.playIb);
        ListView lv = (ListView) detail.findViewById(R.id.lv);
        // Row 14 scrolls the playing row off screen. Coming back to row 0 must leave the same
        // VideoView still playing.
        lv.setSelection(14);
        AppRun.run(300);
        lv.setSelection(0);
        AppRun.run(300);
        VideoView player = (VideoView) detail.findViewById(R.id.videoView);
        assertTrue(player.isPlaying());
        click(detail, R.id.pauseIb);
        assertFalse(player.isPlaying());
    }
}
