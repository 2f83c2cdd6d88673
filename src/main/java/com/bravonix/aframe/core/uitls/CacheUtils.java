/*
 * Persists single values in the app's disk cache, one Java-serialized object per file, and reads
 * them back with typed conversions. Every store path ends in cacheObj and every load path in
 * getObj. The overloads only choose the directory (getDateCacheDir when none is given) and whether
 * the file name is the raw key or the key passed through Md5Utils.MD5. JSON helpers turn objects
 * into a string with fastjson before storing and parse that string on load. I/O and parse failures
 * are caught rather than thrown: writes are dropped, and reads fall back to null, empty, false or
 * a default, with logging only when the application's isTraceCache flag is set.
 */
package com.bravonix.aframe.core.uitls;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.CoreApplication;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 一个文件里面只能使用某一类型缓存。 用过就不能用其他的了
 * 
 * 
 */
public class CacheUtils extends DirUtils {
	/**
	 * 缓存一个json对象
	 * 
	 * @param name
	 * @param object
	 */
	public static void cacheJsonTByMd5Name(String name, Object object) {
		// isMd5 true names the file in getDateCacheDir by the hashed key, so it must be read back
		// with a ByMd5Name getter and the same key.
		cacheJsonT(name, true, object);
	}

	public static void cacheJsonTByMd5Name(String childPath, String name, Object object) {
		cacheJsonT(childPath, name, true, object);
	}

	/**
	 * isMd5 false uses the key itself as the file name, so the key has to be a legal file name, or
	 * the write fails and is dropped inside cacheObj.
	 */
	public static void cacheJsonTByOriName(String name, Object object) {
		cacheJsonT(name, false, object);
	}

	public static void cacheJsonTByOriName(String childPath, String name, Object object) {
		cacheJsonT(childPath, name, false, object);
	}

	/**
	 * 缓存一个json对象
	 * 
	 * @param name
	 * @param object
	 */
	public static void cacheJsonT(String name, boolean isMd5, Object object) {
		cacheJsonT(getDateCacheDir(), name, isMd5, object);
	}

	/**
	 * The JSON string is what gets serialized, not the object, so getString on the same key
	 * returns the raw JSON text.
	 */
	public static void cacheJsonT(String childPath, String name, boolean isMd5, Object object) {
		try {
			// A null object is stored as a serialized null rather than skipped, so the file exists
			// afterwards and getString reads it back as an empty string.
			String json = object == null ? null : JSON.toJSONString(object);
			cacheString(childPath, name, json, isMd5);
		} catch (Exception e) {
			if (CoreApplication.getApplication().isTraceCache()) {
				LogUtils.w(e);
			}
		}
	}

	/**
	 * 缓存字符串,md5命名
	 * 
	 * @param name
	 * @param value
	 */
	public static void cacheStringByMd5Name(String childPath, String name, String value) {
		cacheString(childPath, name, value, true);
	}

	public static void cacheStringByMd5Name(String name, String value) {
		cacheString(name, value, true);
	}

	/**
	 * 缓存字符串
	 * 
	 * @param name
	 * @param value
	 */
	public static void cacheStringByOriName(String childPath, String name, String value) {
		cacheString(childPath, name, value, false);
	}

	public static void cacheStringByOriName(String name, String value) {
		cacheString(name, value, false);
	}

	/**
	 * 缓存字符串 如果value为null，会将缓存置为null
	 * 
	 * @param name
	 * @param value
	 */
	public static void cacheString(String name, String value, boolean isMd5) {
		cacheString(getDateCacheDir(), name, value, isMd5);
	}

	public static void cacheString(String childPath, String name, String value, boolean isMd5) {
		// An empty directory or key does nothing at all, so no file is written and any earlier
		// value for that key stays in place.
		if (!TextUtils.isEmpty(childPath) && !TextUtils.isEmpty(name)) {
			cacheObj(childPath, name, value, isMd5);
		}
	}

	/**
	 * 将缓存int,md5命名
	 * 
	 * @param name
	 * @param value
	 */
	public static void cacheIntByMd5Name(String childPath, String name, int value) {
		cacheInt(childPath, name, value, true);
	}

	public static void cacheIntByMd5Name(String name, int value) {
		cacheInt(name, value, true);
	}

	/**
	 * 将缓存int
	 * 
	 * @param name
	 * @param value
	 */
	public static void cacheIntByOriName(String childPath, String name, int value) {
		cacheInt(childPath, name, value, false);
	}

	public static void cacheIntByOriName(String name, int value) {
		cacheInt(name, value, false);
	}

	/**
	 * 将缓存int
	 * 
	 * @param name
	 * @param value
	 */
	public static void cacheInt(String name, int value, boolean isMd5) {
		cacheInt(getDateCacheDir(), name, value, isMd5);
	}

	public static void cacheInt(String childPath, String name, int value, boolean isMd5) {
		if (!TextUtils.isEmpty(childPath) && !TextUtils.isEmpty(name)) {
			// The int is autoboxed to Integer before serialization, so getInteger returns it
			// through its instanceof branch without parsing.
			cacheObj(childPath, name, value, isMd5);
		}
	}

	public static void cacheObj(String childPath, String name, Object value, boolean isMd5) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			// childPath is the directory itself; mkdirs creates missing parents so the first write
			// into a new subdirectory succeeds.
			File dir = new File(childPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The stream is opened without append, so each write replaces the whole previous
			// content for that key, which is why one file holds only one value of one type.
			fos = new FileOutputStream(new File(dir, isMd5 ? Md5Utils.MD5(name) : name));
			oos = new ObjectOutputStream(fos);
			oos.writeObject(value);
			oos.flush();
			fos.flush();
		} catch (Exception e) {
			if (CoreApplication.getApplication().isTraceCache()) {
				LogUtils.w("缓存文件失败:" + e.getMessage());
				LogUtils.w("路径:" + childPath + name);
			}
		} finally {
			// The object stream is closed before the file stream it wraps, and both are closed
			// even when the write failed part way.
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					LogUtils.w("关闭io失败" + e.getMessage());
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LogUtils.w("关闭io失败" + e.getMessage());
				}
			}
		}
	}

	/**
	 * json对象
	 * 
	 * @param name
	 * @return
	 */
	public static <T> List<T> getJsonTsByMd5Name(String childPath, String name, Class<T> clazz) {
		return getJsonTs(childPath, name, true, clazz);
	}

	public static <T> List<T> getJsonTsByMd5Name(String name, Class<T> clazz) {
		return getJsonTs(name, true, clazz);
	}

	/**
	 * json对象
	 * 
	 * @param name
	 * @return
	 */
	public static <T> List<T> getJsonTsByOriName(String childPath, String name, Class<T> clazz) {
		return getJsonTs(childPath, name, false, clazz);
	}

	public static <T> List<T> getJsonTsByOriName(String name, Class<T> clazz) {
		return getJsonTs(name, false, clazz);
	}

	/**
	 * json对象
	 * 
	 * @param name
	 * @return
	 */
	public static <T> List<T> getJsonTs(String name, boolean isMd5, Class<T> clazz) {
		return getJsonTs(getDateCacheDir(), name, isMd5, clazz);
	}

	/**
	 * A single object stored with cacheJsonT instead of an array makes parseArray fail, and null
	 * is returned without any log.
	 */
	public static <T> List<T> getJsonTs(String childPath, String name, boolean isMd5, Class<T> clazz) {
		String josn = getString(childPath, name, isMd5);
		List<T> ts = null;
		try {
			// getString supplies an empty string when the file is missing or holds null, so this
			// parse also covers the no-cache case.
			ts = JSON.parseArray(josn, clazz);
		} catch (Exception e) {
		}
		return ts;
	}

	/**
	 * json对象
	 * 
	 * @param name
	 * @return
	 */
	public static <T> T getJsonTByMd5Name(String childPath, String name, Class<T> clazz) {
		return getJsonT(childPath, name, true, clazz);
	}

	public static <T> T getJsonTByMd5Name(String name, Class<T> clazz) {
		return getJsonT(name, true, clazz);
	}

	/**
	 * json对象
	 * 
	 * @param name
	 * @return
	 */
	public static <T> T getJsonTByOriName(String childPath, String name, Class<T> clazz) {
		return getJsonT(childPath, name, false, clazz);
	}

	public static <T> T getJsonTByOriName(String name, Class<T> clazz) {
		return getJsonT(name, false, clazz);
	}

	/**
	 * json对象
	 * 
	 * @param name
	 * @return
	 */
	public static <T> T getJsonT(String name, boolean isMd5, Class<T> clazz) {
		return getJsonT(getDateCacheDir(), name, isMd5, clazz);
	}

	public static <T> T getJsonT(String childPath, String name, boolean isMd5, Class<T> clazz) {
		String josn = getString(childPath, name, isMd5);
		T t = null;
		try {
			// Unlike getJsonTs, a parse error here is logged when tracing is on; the result is
			// null on failure.
			t = JSON.parseObject(josn, clazz);
		} catch (Exception e) {
			if (CoreApplication.getApplication().isTraceCache()) {
				LogUtils.w(e.getMessage());
			}
		}
		return t;
	}

	/**
	 * 获取Boolean值；如果此key对应的内容为null或者没有缓存，将返回false
	 * 
	 * @param name
	 * @return
	 */
	public static boolean getBooleanByMd5Name(String name) {
		return getBoolean(name, true);
	}

	public static boolean getBooleanByMd5Name(String childPath, String name) {
		return getBoolean(childPath, name, true);
	}

	/**
	 * 获取Boolean值；如果此key对应的内容为null或者没有缓存，将返回false
	 * 
	 * @param name
	 * @return
	 */
	public static boolean getBooleanByOriName(String name) {
		return getBoolean(name, false);
	}

	public static boolean getBooleanByOriName(String childPath, String name) {
		return getBoolean(childPath, name, false);
	}

	/**
	 * 获取Boolean值；如果此key对应的内容为null或者没有缓存，将返回false 如果想要区分此key对应的内容为空还是没有缓存，使用getObj方法
	 * 
	 * @param name
	 * @return
	 */
	public static boolean getBoolean(String name, boolean isMd5) {
		return getBoolean(getDateCacheDir(), name, isMd5);
	}

	public static boolean getBoolean(String childPath, String name, boolean isMd5) {
		// Only a stored Boolean counts; a missing file, an empty key or any other type gives
		// false, so a stored string "true" still reads as false.
		boolean statis = false;
		if (!TextUtils.isEmpty(childPath) && !TextUtils.isEmpty(name)) {
			Object object = getObj(childPath, name, isMd5);
			if (object != null && object instanceof Boolean) {
				statis = (Boolean) object;
			}
		}
		return statis;
	}

	/**
	 * 获取String 如果此key对应的内容为null或者没有缓存，将返回空串 如果想要区分此key对应的内容为空还是没有缓存，使用getObj方法
	 * 
	 * @param name
	 * @return
	 */

	public static String getStringByMd5Name(String name) {
		return getString(name, true);
	}

	public static String getStringByMd5Name(String childPath, String name) {
		return getString(childPath, name, true);
	}

	/**
	 * 获取String 如果此key对应的内容为null或者没有缓存，将返回空串 如果想要区分此key对应的内容为空还是没有缓存，使用getObj方法
	 * 
	 * @param name
	 * @return
	 */

	public static String getStringByOriName(String name) {
		return getString(name, false);
	}

	public static String getStringByOriName(String childPath, String name) {
		return getString(childPath, name, false);
	}

	/**
	 * 获取String 如果此key对应的内容为null或者没有缓存，将返回空串 如果想要区分此key对应的内容为空还是没有缓存，使用getObj方法
	 * 
	 * @param name
	 * @return
	 */
	public static String getString(String name, boolean isMd5) {
		return getString(getDateCacheDir(), name, isMd5);
	}

	public static String getString(String childPath, String name, boolean isMd5) {
		// Starting from the empty string means callers never get null; non-String values go
		// through toString, e.g. 42 stored by cacheInt reads back as "42".
		String statis = "";
		if (!TextUtils.isEmpty(childPath) && !TextUtils.isEmpty(name)) {
			Object object = getObj(childPath, name, isMd5);
			if (object == null) {
				statis = "";
			} else if (object instanceof String) {
				statis = (String) object;
			} else {
				statis = object.toString();
			}
		}
		return statis;
	}

	/**
	 * 获取int 如果此key对应的内容为null或者没有缓存，将返回0 如果想要区分此key对应的内容为空还是没有缓存，使用getObj方法
	 * 
	 * @param name
	 * @return
	 */

	public static int getIntByMd5Name(String name) {
		return getInt(name, true);
	}

	public static int getIntByMd5Name(String name, int defaultValue) {
		return getInt(name, true, defaultValue);
	}

	public static int getIntByMd5Name(String childPath, String name) {
		return getInt(childPath, name, true);
	}

	public static int getIntByMd5Name(String childPath, String name, int defaultValue) {
		return getInt(childPath, name, true, defaultValue);
	}

	/**
	 * 获取int 如果此key对应的内容为null或者没有缓存，将返回0 如果想要区分此key对应的内容为空还是没有缓存，使用getObj方法
	 * 
	 * @param name
	 * @return
	 */

	public static int getIntByOriName(String name) {
		return getInt(name, false);
	}

	public static int getIntByOriName(String name, int defaultValue) {
		return getInt(name, false, defaultValue);
	}

	public static int getIntByOriName(String childPath, String name) {
		return getInt(childPath, name, false);
	}

	public static int getIntByOriName(String childPath, String name, int defaultValue) {
		return getInt(childPath, name, false, defaultValue);
	}

	/**
	 * 获取int 如果此key对应的内容为null或者没有缓存，将返回0 如果想要区分此key对应的内容为空还是没有缓存，使用getObj方法
	 * 
	 * @param name
	 * @return
	 */
	public static int getInt(String name, boolean isMd5) {
		return getInt(getDateCacheDir(), name, isMd5);
	}

	public static int getInt(String name, boolean isMd5, int defaultValue) {
		return getInt(getDateCacheDir(), name, isMd5, defaultValue);
	}

	public static int getInt(String childPath, String name, boolean isMd5) {
		// These forms default to 0, so a stored 0 cannot be told apart from a missing value;
		// getInteger returns null in that case instead.
		return getInt(childPath, name, isMd5, 0);
	}

	public static int getInt(String childPath, String name, boolean isMd5, int defaultValue) {
		Integer integer = getInteger(childPath, name, isMd5);
		// Example: a file holding the string "7" gives 7, while one holding "abc", holding null or
		// absent gives defaultValue.
		return integer != null ? integer : defaultValue;
	}

	/**
	 * 获取Integer 如果此key对应的内容为null或者没有缓存，将返回null 如果想要区分此key对应的内容为空还是没有缓存，使用getObj方法
	 * 
	 * @param name
	 * @return
	 */

	public static Integer getIntegerByMd5Name(String name) {
		return getInteger(name, true);
	}

	public static Integer getIntegerByMd5Name(String childPath, String name) {
		return getInteger(childPath, name, true);
	}

	/**
	 * 获取Integer 如果此key对应的内容为null或者没有缓存，将返回null 如果想要区分此key对应的内容为空还是没有缓存，使用getObj方法
	 * 
	 * @param name
	 * @return
	 */

	public static Integer getIntegerByOriName(String name) {
		return getInteger(name, false);
	}

	public static Integer getIntegerByOriName(String childPath, String name) {
		return getInteger(childPath, name, false);
	}

	/**
	 * 获取int 如果此key对应的内容为null或者没有缓存，将返回null 如果想要区分此key对应的内容为空还是没有缓存，使用getObj方法
	 * 
	 * @param name
	 * @return
	 */
	public static Integer getInteger(String name, boolean isMd5) {
		return getInteger(getDateCacheDir(), name, isMd5);
	}

	public static Integer getInteger(String childPath, String name, boolean isMd5) {
		Integer in = null;
		if (!TextUtils.isEmpty(childPath) && !TextUtils.isEmpty(name)) {
			Object object = getObj(childPath, name, isMd5);
			// Values that are not Integer are parsed from their text, so "15" gives 15, while
			// "15.0" or the overflowing "3000000000" throws NumberFormatException and yields null.
			if (object == null) {
				in = null;
			} else if (object instanceof Integer) {
				in = (Integer) object;
			} else {
				try {
					in = Integer.valueOf(object.toString());
				} catch (Exception e) {
					in = null;
				}
			}
		}
		return in;
	}

	/**
	 * Returns the deserialized object as stored, or null when the file is missing, unreadable or
	 * holds null; the result alone cannot separate those cases.
	 */
	public static Object getObj(String childPath, String name, boolean isMd5) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Object obj = null;
		try {
			// The path is built by plain string concatenation, unlike new File(dir, name) in
			// cacheObj, so childPath must end with a separator for both to reach the same file;
			// getDateCacheDir ends with "/".
			fis = new FileInputStream(childPath + (isMd5 ? Md5Utils.MD5(name) : name));
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();
			fis.close();
			ois.close();
		} catch (Exception e) {
			// A missing file arrives here as FileNotFoundException; the log message treats every
			// failure as an absent cache entry.
			if (CoreApplication.getApplication().isTraceCache()) {
				LogUtils.w("没有缓存此文件:" + childPath + name);
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					LogUtils.w("关闭io失败" + e.getMessage());
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					LogUtils.w("关闭io失败" + e.getMessage());
				}
			}
		}
		return obj;
	}
}
