/*
 * A started, never bound service that keeps serviceState true while it lives and starts the GeTui
 * client on each creation.
 */
package com.bravonix.aframe.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravonix.aframe.core.open.GeTui;

/**
 * The app's long-running service; it starts the GeTui push client.
 */
public class DefaultService extends Service {

    /**
     * 服务是否开启状态
     */
    public static boolean serviceState = false;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceState = true;
        GeTui.init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, which runs onCreate and
        // GeTui.init again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceState = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // null refuses every bind.
        return null;
    }
}
