/*
 * Fetches Android system services from the application context held by CoreApplication and casts
 * each one to its manager type, so callers need no Context of their own. Each call asks
 * getSystemService again instead of keeping the result.
 */
package com.bravonix.aframe.core.uitls;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.bravonix.aframe.core.CoreApplication;

public class ManagerUitls {

	public static WindowManager getWindowManager() {
		return (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
	}

	public static InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static NotificationManager getNotificationManager() {
		return (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * This returns the android.text ClipboardManager type named in the imports, so callers get
	 * that class's API.
	 */
	public static ClipboardManager getClipboardManager() {
		return (ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * Every getter goes through here, so CoreApplication.getApplication() must already return the
	 * running application before any manager is requested.
	 */
	private static Application getApplication() {
		return CoreApplication.getApplication();
	}

	public static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
