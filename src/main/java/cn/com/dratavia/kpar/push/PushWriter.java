/*
 * Keeps a TCP connection to the push host alive on its own thread, waking every 20 seconds. On
 * each pass it connects and logs in if there is no open socket, sends a heartbeat if the server
 * answered within the last 35 seconds, or otherwise closes the socket so the next pass reconnects.
 * Each new socket gets a fresh PushReader, which reports heartbeat replies back through
 * setLastAlive. When PushServer.serviceState is false it asks the owning service to stop once,
 * then keeps idling until finish is called.
 */
package cn.com.dratavia.kpar.push;

import android.os.Build;

import cn.com.dratavia.kpar.KApplication;

import com.bravonix.aframe.core.uitls.MobileUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class PushWriter extends Thread {

    private PushServer service;
    private InputStream in;
    private OutputStream out;
    private Socket socket;
    /**
     * Volatile because finish runs on a different thread from the loop.
     */
    private volatile boolean isRun = true;

    private String uid;

    /**
     * Set by a successful login. The reconnect branch calls login itself, so this flag only
     * decides between heartbeat and login on a socket that is already open.
     */
    private boolean isLogin;

    /**
     * Updated at login and on each alive line from the reader, then compared against the 35-second
     * limit in run.
     */
    private long lastAliveTime;

    private PushReader messageReader;

    private String token;

    public PushWriter(PushServer server, String id, String token) {
        service = server;
        uid = id;
        this.token = token;
    }

    @Override
    public void run() {
        super.run();
        while (isRun) {
            // service is set to null after stopSelf, so the stop is requested only once while the
            // loop keeps sleeping.
            if (!PushServer.serviceState) {
                if (service != null) {
                    LogUtils.i("==============service stop");
                    service.stopSelf();
                    service = null;
                }
            } else {
                LogUtils.i("================run");
                if (socket != null && !socket.isClosed()) {
                    // Example: after a login at t=0 with no replies, the gap at t=20 is 20 s so a
                    // heartbeat is sent; at t=40 the gap is 40 s so the socket is closed; at t=60
                    // a new socket is opened.
                    if (System.currentTimeMillis() - lastAliveTime <= 35 * 1000) {
                        try {
                            if (isLogin) {
                                send("alive:0\r\n");
                                LogUtils.i("======client alive");
                            } else {
                                login();
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        closeSocket();
                    }
                } else {
                    KApplication instance = KApplication.getInstance();
                    try {
                        // Host and port are read from the application instance on every reconnect.
                        socket = new Socket(instance.getMessagePushHost(), instance
                                .getMessagePushPort());
                        socket.setKeepAlive(true);
                        // Reads block for at most 30 seconds; a timeout reaches PushReader as an
                        // IOException and ends that reader.
                        socket.setSoTimeout(30 * 1000);
                        out = socket.getOutputStream();
                        in = socket.getInputStream();
                        // The old reader is stopped before its replacement starts reading the new
                        // stream.
                        if (messageReader != null) {
                            messageReader.finish();
                        }
                        messageReader = new PushReader(this, in, uid);
                        messageReader.start();
                        try {
                            // A failed login is only logged; the next pass handles the socket that
                            // is still open.
                            login();
                        } catch (Exception e) {
                            LogUtils.w(e);
                        }

                    } catch (IOException e) {
                        LogUtils.w(e);
                        // Clears any partly opened socket so the next pass tries again.
                        closeSocket();
                    }
                }
            }

            try {
                // The sleep also spaces out reconnect attempts; an interrupt only cuts the wait
                // short.
                Thread.sleep(20 * 1000);// 20秒 发送一次活跃心跳
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 登陆操作
     *
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    private void login() throws UnsupportedEncodingException,
            IOException {
        String macID = MobileUtils.getMachineId();
        // Colons separate the fields of the login line, so colons in the machine id become
        // underscores (aa:bb becomes aa_bb) and colons are dropped from the model name.
        macID = macID.replace(":", "_");
        String phoneModel = Build.MODEL;
        phoneModel = phoneModel.replace(":", "");
        send("login:" + uid + ":" + token + ":" + phoneModel + ":" + macID + "\r\n");
        LogUtils.i("======client login");
        // Resetting lastAliveTime gives a fresh login the full 35 seconds before a missing reply
        // closes the socket.
        isLogin = true;
        lastAliveTime = System.currentTimeMillis();
    }

    /**
     * @param lines
     * @throws IOException
     */
    private void send(String lines) throws IOException {
        // Sends UTF-8 bytes and flushes at once; callers add the CRLF that ends each protocol
        // line.
        out.write(lines.getBytes("UTF-8"));
        out.flush();
    }

    /**
     * Synchronized because finish can call it from another thread while the loop also closes on
     * timeout; setting socket to null is what makes the next pass reconnect.
     */
    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e1) {
                LogUtils.w(e1);
            } finally {
                socket = null;
            }
        }

        if (in != null) {
            try {
                in.close();
            } catch (IOException e1) {
                LogUtils.w(e1);
            }
        }

        if (out != null) {
            try {
                out.close();
            } catch (IOException e1) {
                LogUtils.w(e1);
            }
        }

        if (messageReader != null) {
            // Stops the reader for the closed socket; its blocked read also fails because the
            // socket is now closed.
            messageReader.finish();
            messageReader = null;
        }

    }

    public void finish() {

        // The socket closes right away; the loop ends only after its current sleep.
        isRun = false;
        closeSocket();
    }

    /**
     * Called from PushReader's thread for each alive line.
     */
    public void setLastAlive() {
        lastAliveTime = System.currentTimeMillis();

    }

}
