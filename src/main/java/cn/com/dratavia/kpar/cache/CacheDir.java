/*
 * Maps each kind of cached data to a folder path by passing a fixed folder name to the inherited
 * getDiskCacheDir; Cache pairs these paths with its key names. The camera path is the exception:
 * it is built from external storage's DCIM/Camera folder instead.
 */
package cn.com.dratavia.kpar.cache;

import android.os.Environment;

import com.bravonix.aframe.core.uitls.DirUtils;

public class CacheDir extends DirUtils {

	public static String getUserCacheDir() {
		return getDiskCacheDir("/user/");
	}

	public static String getImageCacheDir() {
		return getDiskCacheDir("/image/");
	}

	public static String getTakePicCacheDir() {
		return Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
	}

	public static String getKparLogoCacheDir() {
		return getDiskCacheDir("/kparLogo/");
	}

	public static String getTaotaoListPicDir() {
		return getDiskCacheDir("/ttpiclist/");
	}

	public static String getTaotaoVideoDir() {
		return getDiskCacheDir("/ttvideo/");
	}

	public static String getPartyCacheDir() {
		return getDiskCacheDir("/party/");
	}

	public static String getUnreadNumDir() {
		return getDiskCacheDir("/unread_num/");
	}

	public static String getVoiceCacheDir() {
		return getDiskCacheDir("/voice/");
	}

	public static String getVideoCacheDir() {
		return getDiskCacheDir("/video/");
	}

	public static String getGroupInfoCacheDir() {
		return getDiskCacheDir("/groupInfo/");
	}

	public static String getKtvInfoCacheDir() {
		return getDiskCacheDir("/ktvInfo/");
	}

}
