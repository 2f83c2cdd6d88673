/*
 * Stand-in for the Baidu map SDK (not served here): this machine has no map engine to start.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
