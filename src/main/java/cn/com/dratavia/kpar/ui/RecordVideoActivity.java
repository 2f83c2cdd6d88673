/*
 * The activity registers for its surface's callbacks. Once the surface exists, it opens the
 * default camera and starts the preview on it. The record button toggles between start and stop,
 * using whether a recorder exists as the state. While recording, the tick runnable fills the
 * progress bar every 100 ms and stops the recording at 10 s. Stopping returns the file path as the
 * result and closes the screen. A failed stop closes the screen without a result. When the surface
 * is destroyed, the recorder and camera are released.
 */
package cn.com.dratavia.kpar.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.com.dratavia.kpar.cache.CacheDir;
import cn.com.dratavia.kpar.ui.base.BaseActivity;
import cn.com.talvorio.kpar.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

/**
 * 录视频: records a video of at most 10 s with the camera and returns its path as video_path.
 */
public class RecordVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final int MAX_MILLIS = 10 * 1000;

    @ViewInject(R.id.surfaceView)
    private SurfaceView surfaceView;

    @ViewInject(R.id.recordIb)
    private Button recordIb;

    @ViewInject(R.id.recorder_progress)
    private ProgressBar progressBar;

    /**
     * The handler is created with the activity on the main thread, so each tick runs there too.
     */
    private final Handler handler = new Handler();

    private Camera camera;

    private MediaRecorder recorder;

    private File file;

    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_video_act);
        progressBar.setMax(MAX_MILLIS);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If opening the camera fails, the screen closes and camera stays null. start also
            // returns early when camera is null.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            logThrowable(e);
            toast("无法打开相机");
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    @OnClick(R.id.recordIb)
    private void clickRecord(View view) {
        if (recorder == null) {
            start();
        } else {
            stop();
        }
    }

    @OnClick(R.id.backIb)
    private void clickBack(View view) {
        finish();
    }

    /**
     * Each recording goes to a new file in the video cache directory, named by the current time in
     * milliseconds.
     */
    private void start() {
        if (camera == null) {
            return;
        }
        try {
            File dir = new File(CacheDir.getVideoCacheDir());
            dir.mkdirs();
            file = new File(dir, System.currentTimeMillis() + ".mp4");
            // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use
            // it. The catch block below locks it again if setup fails.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // Audio and video sources are set before setProfile, because the profile also sets the
            // output format and encoders, which need the sources already in place.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            setText(recordIb, "完成");
            handler.post(tick);
        } catch (Exception e) {
            logThrowable(e);
            toast("录像失败，请重试！");
            // A recorder that failed part-way through setup is released and cleared, so the next
            // tap tries start again rather than stop.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            camera.lock();
        }
    }

    /**
     * Progress is capped at MAX_MILLIS: at 10040 ms elapsed the bar shows 10000 and recording
     * stops. The runnable reposts itself only while a recorder exists.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - startTime;
            progressBar.setProgress((int) Math.min(elapsed, MAX_MILLIS));
            if (elapsed >= MAX_MILLIS) {
                stop();
            } else if (recorder != null) {
                handler.postDelayed(this, 100);
            }
        }
    };

    private void stop() {
        // Pending ticks are removed first, so no queued tick can call stop again after the
        // recorder is gone.
        handler.removeCallbacks(tick);
        try {
            recorder.stop();
            release();
            setResult(RESULT_OK, new Intent().putExtra("video_path", file.getAbsolutePath()));
        } catch (Exception e) {
            logThrowable(e);
            toast("录像时间太短");
            release();
        }
        finish();
    }

    /**
     * The recorder is released before the camera. Locking the camera takes it back from the
     * recorder before the preview stops and the camera is released. Both parts are null-checked,
     * so repeated calls are harmless.
     */
    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.lock();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
