/*
 * One Robolectric test drives the chat video recorder. It gives Robolectric a back camera and a
 * low-quality camcorder profile, and calls the preview surface callback by hand. It then starts
 * and stops a recording and checks that the screen finishes with an .mp4 path as its result.
 */
package cn.com.dratavia.kpar.ui;

import static cn.com.dratavia.kpar.AppRun.click;
import static cn.com.dratavia.kpar.AppRun.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.SurfaceView;

import cn.com.dratavia.kpar.AppRun;
import cn.com.talvorio.kpar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/** Recording a video with the camera for the chat. */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {

    @Test
    public void recordsAndReturnsTheVideosPath() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Camera 0 with a default CameraInfo, plus a low-quality profile for that camera, lets the
        // recorder open a camera and choose its settings.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_LOW, 2, 2, 192000, 15, 176, 144, 1, 12200, 8000, 1));
        RecordVideoActivity record = open(RecordVideoActivity.class, null);
        SurfaceView surface = (SurfaceView) record.findViewById(R.id.surfaceView);
        // The activity's surface callback is called directly so the preview is set up before
        // recording starts.
        record.surfaceCreated(surface.getHolder());
        click(record, R.id.recordIb);
        // While recording, the same button reads "完成" (done). A second click stops the recording
        // and returns the file path.
        assertEquals("完成", AppRun.text(record, R.id.recordIb));
        AppRun.run(300);
        click(record, R.id.recordIb);
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        assertTrue(shadowOf(record).getResultIntent().getStringExtra("video_path").endsWith(".mp4"));
    }
}
