/*
 * Static wrapper around the GeTui PushManager. Both calls use the application context from
 * CoreApplication. init starts the push SDK, and getClientid returns its client id, with a null or
 * empty id replaced by an empty string.
 */
package com.bravonix.aframe.core.open;

import android.content.Context;
import android.text.TextUtils;

import com.bravonix.aframe.core.CoreApplication;
import com.igexin.sdk.PushManager;

public class GeTui {


    public static void init() {
        PushManager.getInstance().initialize(getContext());
    }

    public static String getClientid() {
        String clientId = PushManager.getInstance().getClientid(getContext());
        if (TextUtils.isEmpty(clientId)) {
            clientId = "";
        }
        return clientId;
    }

    private static Context getContext() {
        return CoreApplication.getApplication().getApplicationContext();
    }


}
