/*
 * Holds one MediaRecorder at a time. startRecording discards any earlier recording, writes a new
 * AMR-NB file into the voice cache, and starts a thread that posts Messages to the handler while
 * the volatile recording flag is set. stopRecoding clears that flag, stops and releases the
 * recorder, and reports the length. discardRecording does the same and then deletes the file.
 * startTime and file are shared by these calls and the polling thread.
 */
package cn.com.dratavia.kpar.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import cn.com.dratavia.kpar.cache.CacheDir;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;

/**
 * Records a voice message (AMR) with the microphone. While it records, it tells the handler ten
 * times a second the loudness (what, 0 to 6) and the seconds recorded (arg1), up to 60 s.
 */
public class VoiceRecorder {

    private static final int MAX_SECONDS = 60;

    private final Handler handler;

    private MediaRecorder recorder;

    private volatile boolean recording;

    private long startTime;

    private File file;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts recording into the voice cache, in a file named after the chat; gives its path.
     */
    public String startRecording(String appKey, String chatName, Context context) throws Exception {
        // The earlier file is deleted here, before file is pointed at the new one.
        if (recorder != null) {
            discardRecording();
        }
        File dir = new File(CacheDir.getVoiceCacheDir());
        dir.mkdirs();
        // The time in ms keeps successive recordings of the same chat in separate files.
        file = new File(dir, chatName + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        recording = true;
        startTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int seconds = 0;
                // Reaching 60 s ends only the messages, the last one carrying arg1 = 60; the
                // recorder keeps running until the caller stops it.
                while (recording && seconds < MAX_SECONDS) {
                    seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
                    Message msg = new Message();
                    msg.what = Math.min(6, level());
                    msg.arg1 = Math.min(seconds, MAX_SECONDS);
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
        return file.getAbsolutePath();
    }

    private int level() {
        try {
            // getMaxAmplitude gives 0 to 32767, so the level runs 0 to 6, e.g. 16384 * 7 / 32768 =
            // 3; any failure reads as level 0.
            return recorder == null ? 0 : recorder.getMaxAmplitude() * 7 / 32768;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Ends the recording; gives its length in seconds, or -1011 when nothing was recorded (no
     * microphone permission).
     */
    public int stopRecoding() {
        // 0 when no recording was started, unlike -1011.
        if (recorder == null) {
            return 0;
        }
        recording = false;
        try {
            // stop() throws when no audio arrived; the exception is logged so that release still
            // runs and the microphone is freed.
            recorder.stop();
        } catch (Exception e) {
            LogUtils.w(e);
        }
        recorder.release();
        recorder = null;
        if (file == null || !file.exists() || file.length() == 0) {
            return -1011;
        }
        // Whole seconds, truncated: 2.9 s gives 2.
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public void discardRecording() {
        if (recorder != null) {
            stopRecoding();
        }
        // Also cleared when no recorder was open, so the polling thread ends in every case.
        recording = false;
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public File getFile() {
        return file;
    }
}
