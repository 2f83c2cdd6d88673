/*
 * Reports network state through the ConnectivityManager given by ManagerUitls for the passed
 * context. hasNet only asks whether an active network exists, while getNetType also requires it to
 * be available and maps it to one of the three int constants.
 */
package com.bravonix.aframe.core.uitls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    public static final int NO_NET = 0;
    public static final int WIFI = 1;
    public static final int WAP = 2;

    public static boolean hasNet(Context context) {
        ConnectivityManager connectivityManager = ManagerUitls.getConnectivityManager(context);
        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
        // Any non-null active network counts, without checking whether it is connected or
        // available.
        if (netWorkInfo != null) {
            return true;
        } else {
            return false;
        }

    }
    public static int getNetType(Context context) {
        int netType = NO_NET;
        ConnectivityManager connectivityManager = ManagerUitls.getConnectivityManager(context);
        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
        // Types other than mobile and Wi-Fi, such as Ethernet, fall through and return NO_NET, as
        // does an unavailable network.
        if (netWorkInfo != null && netWorkInfo.isAvailable()) {
            int nType = netWorkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                netType = WAP;
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = WIFI;
            }
        }
        return netType;
    }
}
