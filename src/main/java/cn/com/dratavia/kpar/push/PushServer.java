/*
 * Android service that owns the push connection. Each start command carries a uid and token and
 * replaces the running PushWriter with a new one for them. The static serviceState flag is shared
 * with PushWriter, which stops the service when it finds the flag false; onDestroy clears the flag
 * and finishes the writer. The static handler runs PushMission objects posted to it.
 */
package cn.com.dratavia.kpar.push;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lidroid.xutils.util.LogUtils;

public class PushServer extends Service {

    /**
     * 服务是否开启状态
     */
    public static boolean serviceState = false;

    private String uid;

    private String token;

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; callers control it only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i("===========================onstartCommand");
        serviceState = true;
        // With a null intent no writer is started or replaced.
        if (intent != null) {
            uid = intent.getStringExtra("uid");
            token = intent.getStringExtra("token");

            // Finishing the old writer closes its socket before the new writer opens another one.
            if (writer != null) {
                writer.finish();
            }
            writer = new PushWriter(PushServer.this, uid, token);
            writer.start();

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceState = true;
        LogUtils.i("=======================================oncreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceState = false;
        if (writer != null) {
            writer.finish();
            writer = null;
        }
    }

    private PushWriter writer;


    /**
     * 推送任务处理函数
     *
     *
     */
    public static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            try {
                // If obj is not a PushMission the cast fails, and that is logged like any
                // exception thrown by a mission, so the handler keeps processing later messages.
                PushMission mission = (PushMission) msg.obj;
                if (mission != null) {
                    mission.mission();
                }
            } catch (Exception e) {
                LogUtils.w(e);
            }

        }

    };

}
