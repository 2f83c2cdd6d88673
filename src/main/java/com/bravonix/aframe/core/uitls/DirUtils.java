/*
 * Builds cache directory paths as strings, taking the context from CoreApplication.
 */
package com.bravonix.aframe.core.uitls;

import android.content.Context;

import com.bravonix.aframe.core.CoreApplication;
import com.lidroid.xutils.util.OtherUtils;

/**
 * 
 * 文件夹操作，如缓存文件夹等
 * 
 * 
 * 
 */
public class DirUtils {

	public static String getDateCacheDir() {
		// The trailing "/" lets CacheUtils.getObj append file names directly.
		return getDiskCacheDir("/");
	}

	public static String getCookieCacheDir() {
		return getDiskCacheDir("/cookie/");
	}

	public static String getDiskCacheDir(String value) {
		return OtherUtils.getDiskCacheDir(getContext(), "mDateCache") + value;
	}

	public static String getContextCacheDirPath(String dir) {
		return getContext().getCacheDir().getAbsolutePath() + dir;
	}

	protected static Context getContext() {
		return CoreApplication.getApplication();
	}
}
