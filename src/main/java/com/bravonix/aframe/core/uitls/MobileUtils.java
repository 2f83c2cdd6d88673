/*
 * Static helpers that report facts about the device and the running app: package name, API level,
 * screen metrics, version, status bar height, a hashed machine id, manifest meta-data, a
 * user-agent string and whether another package is installed. Most getters look a value up once
 * and keep it in a static field, so later calls return the first reading for the life of the
 * process. Every lookup that needs a Context takes it from CoreApplication.getApplication()
 * through getContext, so the application object must exist before these helpers run; screen values
 * come from the default display through ManagerUitls.getWindowManager().
 */
package com.bravonix.aframe.core.uitls;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.bravonix.aframe.core.CoreApplication;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 手机相关信息
 *
 */
public class MobileUtils {

    private static String packageName;
    private static String machineId;
    /**
     * The -1 starting values mean "not read yet"; a real pixel size or density is never negative,
     * so the getters below read the display only on their first call.
     */
    private static int screenWidth = -1;
    private static int screenHight = -1;
    private static float density = -1;
    /**
     * Empty string marks "not read yet"; if the package info cannot be read, the value stays empty
     * and the next call tries again.
     */
    private static String versionName = "";
    private static int versionCode = -1;
    private static int statusBarHeight = -1;

    public static String getPackageName() {
        if (TextUtils.isEmpty(packageName)) {
            packageName = getContext().getPackageName();
        }
        return packageName;
    }

    /**
     * 该安卓版本是否可用
     */
    public static boolean thisAndroidVersionCanUse(int target) {
        // Compares the running API level with the target, e.g.
        // thisAndroidVersionCanUse(getHoneyComb()) is true on API 11 and above.
        return getSdkInt() >= target;
    }

    /**
     * 获取安卓SDK版本号
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the API level 11 as a plain int, the same value as getAndroidVer11.
     */
    public static int getHoneyComb() {
        return 11;
    }

    //--------------------------------------------------------------

    public static int getAndroidVer11() {
        return 11;
    }

    public static int getGingerbread() {
        return 9;
    }

    public static int getAndroidVer9() {
        return 9;
    }

    /**
     * 获取该手机的宽
     *
     * @return
     */
    public static int getScreenWidth() {
        // The width is taken from the first DisplayMetrics read and kept, so a later change of
        // display size or orientation does not update it.
        if (screenWidth < 0) {
            screenWidth = getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    /**
     * 获取该手机的高
     *
     * @return
     */
    public static int getScreenHight() {
        if (screenHight < 0) {
            screenHight = getDisplayMetrics().heightPixels;
        }
        return screenHight;
    }

    /**
     * 获取该手机 dpi 和 panxl之间的单位密度
     *
     * @return
     */
    public static float getDensity() {
        if (density < 0) {
            density = getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * 获取apk的版本类型，如 1.2
     *
     * @return
     */
    public static String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            PackageInfo packagetInfo = getPackagetInfo();
            if (packagetInfo != null) {
                versionName = packagetInfo.versionName;
            }
        }
        return versionName;
    }

    /**
     * 获取apk的版本类型，如 12
     *
     * @return
     */
    public static int getVersionCode() {
        // If getPackagetInfo returns null, versionCode stays -1 and the lookup is repeated on the
        // next call.
        if (versionCode < 0) {

            PackageInfo packagetInfo = getPackagetInfo();
            if (packagetInfo != null) {
                versionCode = packagetInfo.versionCode;
            }
        }
        return versionCode;
    }

    //--------------------------------------------------------

    /**
     * 获取该手机的DisplayMetrics信息
     *
     * @return
     */
    private static DisplayMetrics getDisplayMetrics() {
        // A new DisplayMetrics is filled on every call; the callers do the caching.
        DisplayMetrics metric = new DisplayMetrics();
        ManagerUitls.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric;
    }

    /**
     * 获取PackageInfo，可以拿到版本
     *
     * @return
     */
    private static PackageInfo getPackagetInfo() {
        PackageInfo info = null;
        try {
            // Flags 0 ask only for basic package info; a NameNotFoundException is swallowed and
            // null is returned, which the version getters treat as "try again later".
            info = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info;
    }

    /**
     * 获得状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Reads the platform's internal status_bar_height dimension id by reflection; any failure
        // caches 0, so a failed lookup is not retried.
        if (statusBarHeight < 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                // The static field value is turned into an int through its string form, and that
                // id is then resolved to pixels with the caller's resources.
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                statusBarHeight = 0;
            }
        }
        return statusBarHeight;
    }

    public static String getMachineId() {
        if (TextUtils.isEmpty(machineId)) {
            machineId = generateMachineId();
        }
        return machineId;
    }

    /**
     * Joins the IMEI, a digit string built from Build fields and the Android ID, then hashes the
     * result with Md5Utils.MD5; any exception is logged and an empty string is returned.
     */
    private static String generateMachineId() {
        String s = "";
        try {
            String szImei = ManagerUitls.getTelephonyManager().getDeviceId();
            // Each Build field contributes one digit, its length modulo 10 (a MODEL of "Pixel 5"
            // has length 7 and gives 7), so the result is "35" followed by 13 digits.
            String szDevIDShort = "35" + (Build.BOARD.length() % 10)
                    + (Build.BRAND.length() % 10)
                    + (Build.CPU_ABI.length() % 10)
                    + (Build.DEVICE.length() % 10)
                    + (Build.DISPLAY.length() % 10)
                    + (Build.HOST.length() % 10)
                    + (Build.ID.length() % 10)
                    + (Build.MANUFACTURER.length() % 10)
                    + (Build.MODEL.length() % 10)
                    + (Build.PRODUCT.length() % 10)
                    + (Build.TAGS.length() % 10)
                    + (Build.TYPE.length() % 10)
                    + (Build.USER.length() % 10);
            String szAndroidID = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // By Java string rules a null IMEI or Android ID is added as the text "null" rather
            // than failing.
            String szLongID = szImei + szDevIDShort + szAndroidID;
            s = Md5Utils.MD5(szLongID);
        } catch (Exception e) {
            LogUtils.w(e);
        }
        return s;
    }

    /**
     * 获取动态配置的信息，get from androidmanifest.xml
     */
    public static String getApplicationMeta(String name) {
        ApplicationInfo appInfo;
        String s = "";
        try {
            Context context = getContext();
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns "" when the lookup throws, for example when the manifest has no meta-data
            // and metaData is null, and null when meta-data exists but has no entry for the name.
            s = appInfo.metaData.getString(name);
        } catch (Exception e) {

        }
        return s;
    }

    private static final String DEFAULT_USER_AGENT = "ZoomiBaby";

    private static String LOCAL_USER_AGENT = null;

    /**
     * Built once and cached; with version 1.2 on Android 10 and model "Pixel 5" the result is
     * "ZoomiBaby/1.2 Android/10(Pixel 5)".
     */
    public static String getUserAgent() {
        if (LOCAL_USER_AGENT == null) {
            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append(DEFAULT_USER_AGENT).append("/")
                    .append(getVersionName()).append(" Android/");
            mStringBuilder.append(Build.VERSION.RELEASE).append("(");
            mStringBuilder.append(Build.MODEL).append(")");
            LOCAL_USER_AGENT = mStringBuilder.toString();
        }
        return LOCAL_USER_AGENT;
    }

    //判断app是否安装
    public static boolean appIsInstall(String packageName) {
        boolean flag = false;
        PackageManager packageManager = getContext().getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // Linear scan of every installed package, compared case-insensitively, stopping at the
        // first match.
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private static Context getContext() {
        return CoreApplication.getApplication();
    }

}
