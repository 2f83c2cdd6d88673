package cn.com.dratavia.kpar.utils;

import android.content.pm.PackageManager;

import cn.com.dratavia.kpar.KApplication;

/**
 * Installed apps.
 */
public class PackageUtils {

    /**
     * Whether the app of this package is installed.
     */
    public static boolean isAvilible(String packageName) {
        try {
            KApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
