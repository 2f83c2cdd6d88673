package com.bravonix.aframe.core.baidumap;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.bravonix.aframe.core.CoreApplication;

/**
 * A location fix from the Baidu location client. The listener hears each fix until stopLoction.
 */
public class MLocation {

    private LocationClient client;

    public void start(BDLocationListener listener) {
        client = new LocationClient(CoreApplication.getApplication());
        client.registerLocationListener(listener);
        client.start();
    }

    public void stopLoction() {
        if (client != null) {
            client.stop();
        }
    }
}
