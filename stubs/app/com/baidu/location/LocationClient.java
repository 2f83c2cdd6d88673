/*
 * Stand-in for the Baidu location SDK (not served here): the location device of this machine.
 * Each start reports one fix to the registered listeners on the main thread. The fix is the
 * setting kpar.location (system properties kpar.location.latitude, .longitude, .city), by default
 * the centre of Beijing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        final BDLocation fix = new BDLocation(
                Double.parseDouble(System.getProperty("kpar.location.latitude", "39.9087")),
                Double.parseDouble(System.getProperty("kpar.location.longitude", "116.3975")),
                System.getProperty("kpar.location.city", "北京市"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    if (started) {
                        listener.onReceiveLocation(fix);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
