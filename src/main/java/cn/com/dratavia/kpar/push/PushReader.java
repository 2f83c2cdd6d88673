/*
 * Reads the push server's line-based stream on its own thread and routes each line by its prefix.
 * A heartbeat reply refreshes the owning PushWriter's last-alive time, which the writer checks to
 * decide when to drop the connection. A new-message line carries JSON that is sent to a handler in
 * the push utils according to its mtype field. A bye line logs the user out. PushWriter creates
 * one reader for each socket and stops it with finish when that socket closes or is replaced.
 */
package cn.com.dratavia.kpar.push;

import cn.com.dratavia.kpar.push.utils.BoxPushUtils;
import cn.com.dratavia.kpar.push.utils.LogoutPushUtils;
import cn.com.dratavia.kpar.push.utils.MessagePushUtils;
import cn.com.dratavia.kpar.push.utils.MusicPushUtils;
import cn.com.dratavia.kpar.push.utils.PushUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PushReader extends Thread {

    private InputStream in;
    /**
     * Volatile because finish is called from the writer's thread while run polls the flag on this
     * one; clearing it takes effect only after the current readLine returns or throws.
     */
    private volatile boolean isRun;
    private PushWriter messageWriter;
    private String uid;

    public PushReader(PushWriter writer, InputStream in, String uid) {
        this.in = in;
        isRun = true;
        this.messageWriter = writer;
        this.uid = uid;
    }

    @Override
    public void run() {
        super.run();
        // Decodes with the platform default charset, while PushWriter encodes outgoing lines as
        // UTF-8.
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        while (isRun) {
            try {
                String line = br.readLine();
                if (line != null) {
                    // Uses startsWith rather than equals, so any text after the word alive is
                    // ignored.
                    if (line.startsWith("alive")) {
                        messageWriter.setLastAlive();
                    } else if (line.startsWith("newmsg:")) {
                        // Strips the prefix so only the JSON body reaches dealNewMsg, e.g.
                        // newmsg:{...} becomes {...}.
                        line = line.substring("newmsg:".length());
                        LogUtils.i("                                      ");
                        LogUtils.i("======================================");
                        LogUtils.i("vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv");
                        LogUtils.i("[newmsg] : " + line);
                        LogUtils.i("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                        LogUtils.i("======================================");
                        LogUtils.i("                                      ");
                        dealNewMsg(line);

                    } else if (line.trim().equals("bye:1")) {
                        LogUtils.i("                                      ");
                        LogUtils.i("======================================");
                        LogUtils.i("vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv");
                        LogUtils.i("[newmsg] : " + "bye");
                        LogUtils.i("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                        LogUtils.i("======================================");
                        LogUtils.i("                                      ");
                        LogoutPushUtils.logout(uid);
                    } else {
                        LogUtils.i("                                      ");
                        LogUtils.i("======================================");
                        LogUtils.i("vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv");
                        LogUtils.i("[othermsg] : " + line);
                        LogUtils.i("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                        LogUtils.i("======================================");
                        LogUtils.i("                                      ");
                    }
                } else {
                    // A null line means the server closed the stream, so the loop ends.
                    isRun = false;
                }

            } catch (IOException e) {
                // Any IOException ends the reader, including a read timeout from the socket's
                // 30-second SO_TIMEOUT and the failure caused by the writer closing the socket.
                LogUtils.w("read exception:" + e.toString());
                isRun = false;
            } catch (Exception e) {
                // Other failures, such as malformed JSON or an exception thrown by a handler, are
                // logged and reading goes on with the next line.
                LogUtils.w("read exception:" + e.toString());
            }
        }
    }

    private void dealNewMsg(String line) {
        JSONObject jo = JSON.parseObject(line);
        // A missing mtype reads as 0.
        int mType = jo.getIntValue("mtype");
        switch (mType) {
            case PushUtils.MESSAGE:
                MessagePushUtils.handlePush(uid, jo);
                break;
            case PushUtils.MUSIC:
                MusicPushUtils.handlePush(uid, jo);
                break;
            case PushUtils.BOX:
                BoxPushUtils.handlePush(uid, jo);
                break;
            // Unrecognised types are dropped without logging.
            default:
                break;
        }
    }

    public void finish() {
        isRun = false;
    }

}
