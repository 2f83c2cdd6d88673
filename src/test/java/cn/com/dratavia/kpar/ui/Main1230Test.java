package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.follow;
import static cn.com.dratavia.kpar.AppRun.open;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.dratavia.kpar.AppRun;
import cn.com.talvorio.kpar.R;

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
        AppRun.run(1500);
        // A frame passes, so the lists lay out their rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.findViewById(R.id.columnRl).performClick();
        follow(main, TaotaoDetailActivity.class);
        click(main, R.id.createIv);
        follow(main, RecordTaotaoActivity.class);
    }
}
