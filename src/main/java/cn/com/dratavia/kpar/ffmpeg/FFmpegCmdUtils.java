package cn.com.dratavia.kpar.ffmpeg;

import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs an ffmpeg command line, such as "ffmpeg -i in.mp4 -f image2 out%d.png", with the ffmpeg
 * program of the system.
 */
public class FFmpegCmdUtils {

    /**
     * Waits until ffmpeg ends; gives its exit code, or -1 when it can't be run.
     */
    public int ffmpegcore(String cmd) {
        Process process = null;
        BufferedReader reader = null;
        try {
            ProcessBuilder builder = new ProcessBuilder(cmd.trim().split("\\s+"));
            builder.redirectErrorStream(true);
            process = builder.start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                LogUtils.i(line);
            }
            return process.waitFor();
        } catch (Exception e) {
            LogUtils.w(e);
            return -1;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}
