/*
 * Broadcasts the launcher badge update naming this package and its launcher activity class; a
 * negative count goes out as 0, and nothing is sent when the package has no launch intent or that
 * intent has no component.
 */
package cn.com.dratavia.kpar.utils;

import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the app's launcher icon, for launchers that take the badge broadcast.
 */
public class BadgeUtil {

    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
