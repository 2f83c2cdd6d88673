/*
 * Reads the app's version code and name from PackageManager and keeps them in static fields, with
 * -1 and an empty name marking "not yet read", so a failed lookup is tried again on the next call.
 * needUpdate compares a given version string against the cached name.
 */
package cn.com.dratavia.kpar.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.com.dratavia.kpar.KApplication;

public class VersionUtils {
	private static String versionName = "";
	private static int versionCode = -1;

	public static int getVersionCode() {
		if (versionCode < 0) {
			PackageInfo packagetInfo = getPackagetInfo();
			if (packagetInfo != null) {
				versionCode = packagetInfo.versionCode;
			}
		}
		return versionCode;
	}

	public static String getVersionName() {
		if (TextUtils.isEmpty(versionName)) {
			PackageInfo packagetInfo = getPackagetInfo();
			if (packagetInfo != null) {
				versionName = packagetInfo.versionName;
			}
		}

		return versionName;
	}

	private static PackageInfo getPackagetInfo() {
		PackageInfo info = null;

		try {
			info = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// 不做任何处理
		}

		return info;
	}

	private static Context getContext() {
		return KApplication.getApplication();
	}

	/**
	 * 判断是否需要进行版本号的更新
	 * 
	 * @param newVersion
	 *            最新的版本号
	 * @return true 当前的应用版本为老版本
	 * @return false 当前的应用版本为新版本
	 */
	public static boolean needUpdate(String newVersion) {

		String oldVersion = getVersionName();

		// 最新版本号为空时不需要更新
		if (!TextUtils.isEmpty(newVersion)) {

			// When no local name is known, any non-empty new version counts as newer.
			if (TextUtils.isEmpty(oldVersion)) {
				return true;
			} else if (!oldVersion.equals(newVersion)) {
				// Segments are compared as integers, so old "1.2" against new "1.10" finds 2 < 10
				// and returns true; a missing or non-numeric segment counts as 0, so old "1.2.1"
				// against new "1.2" returns false.
				String[] vsNew = newVersion.split("\\.");
				String[] vsOld = oldVersion.split("\\.");

				int size;

				if (vsNew.length > vsOld.length) {
					size = vsNew.length;
				} else {
					size = vsOld.length;
				}

				int newNum;
				int oldNum;

				for (int i = 0; i < size; i++) {
					newNum = 0;
					oldNum = 0;
					try {
						newNum = Integer.parseInt(vsNew[i]);
					} catch (Exception e) {
						// 有可能vsNew的长度短于size, 所以会出现越界异常
					}

					try {
						oldNum = Integer.parseInt(vsOld[i]);
					} catch (Exception e) {
						// 有可能vsOld的长度短于size, 所以会出现越界异常
					}

					if (oldNum > newNum) {
						// 进入该方法的版本号，小于本地版本号，旧版本了
						return false;
					} else if (oldNum < newNum) {
						// 旧版本了，返回
						return true;
					}
				}
			}
		}

		// Strings that differ yet compare equal segment by segment, such as "1.0" and "1", also
		// fall through to false.
		return false;
	}
}
