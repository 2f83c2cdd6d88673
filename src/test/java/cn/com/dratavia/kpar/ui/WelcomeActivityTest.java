/*
 * One Robolectric test with native graphics launches the welcome screen and waits for it to hand
 * over to the main screen. It records each screen through AppRun.picture and checks that all five
 * tab buttons are visible.
 */
package cn.com.dratavia.kpar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.com.dratavia.kpar.AppRun;
import cn.com.talvorio.kpar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {

    @Test
    public void launcherReachesTheMainScreenWithItsTabs() throws Exception {
        AppRun.startServer();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppRun.picture(welcome, "welcome");
        // Waits 1500 ms for the welcome screen to finish. AppRun.next then returns the activity it
        // started.
        AppRun.run(1500);
        assertTrue(welcome.isFinishing());
        Activity main = AppRun.next(welcome);
        assertEquals(MainActivity.class, main.getClass());
        AppRun.run(3000);
        AppRun.picture(main, "main");
        for (int tab : new int[]{R.id.homeIb, R.id.KparIb, R.id.selectMusicIb, R.id.msgIb, R.id.myIb}) {
            assertEquals(View.VISIBLE, main.findViewById(tab).getVisibility());
        }
    }
}
