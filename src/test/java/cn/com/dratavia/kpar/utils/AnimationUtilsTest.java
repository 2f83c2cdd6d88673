/*
 * Robolectric test that AnimationUtils.setAlpha1to0 fades a laid-out view and sets it to GONE only
 * once the fade ends, not when it starts.
 */
package cn.com.dratavia.kpar.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AnimationUtilsTest {

    @Test
    public void fadeOutLeavesTheViewGoneOnceItEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, 100, 100);
        activity.setContentView(root);

        AnimationUtils.setAlpha1to0(view);
        assertEquals(View.VISIBLE, view.getVisibility());

        // Advancing the main looper by 1000 ms runs the fade to its end. A fade longer than that
        // would leave the view VISIBLE here.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, view.getVisibility());
    }
}
