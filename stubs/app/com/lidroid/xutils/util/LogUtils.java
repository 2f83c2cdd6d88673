/*
 * Replacement of outside code: xUtils 2's LogUtils: Android log lines tagged with the calling
 * class, each level switched by its allow flag.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static boolean allowD = true;
    /**
     * Only allowI and allowW act here; this stub lacks the d, e, v and wtf methods the others
     * gate.
     */
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;
    public static boolean allowWtf = true;

    private static String tag() {
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String name = caller.getClassName();
        return name.substring(name.lastIndexOf('.') + 1) + "." + caller.getMethodName();
    }

    public static void i(String content) {
        if (allowI) {
            Log.i(tag(), String.valueOf(content));
        }
    }

    public static void w(String content) {
        if (allowW) {
            Log.w(tag(), String.valueOf(content));
        }
    }

    public static void w(Throwable tr) {
        if (allowW) {
            Log.w(tag(), tr);
        }
    }

    public static void w(String content, Throwable tr) {
        if (allowW) {
            Log.w(tag(), content, tr);
        }
    }
}
