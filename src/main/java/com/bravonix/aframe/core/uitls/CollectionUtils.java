/*
 * Null-tolerant size checks for collections, a ceiling division that turns an item count into a
 * number of rows or pages, and a helper that logs each element.
 */
package com.bravonix.aframe.core.uitls;

import com.lidroid.xutils.util.LogUtils;

import java.util.Collection;

/**
 * 集合
 * 
 * 
 */
public class CollectionUtils {
	/**
	 * 集合是空（size小于一个时会认为是空）
	 * 
	 * @param cs
	 * @return
	 */
	public static boolean isEmpty(Collection cs) {
		return !isNotBlank(cs);
	}

	public static boolean isNotBlank(Collection cs) {
		return sizeGt(cs, 0);
	}

	/**
	 * 此集合的长度是否大于num
	 * 
	 * @param cs
	 * @return
	 */
	public static boolean sizeGt(Collection cs, int num) {
		return cs != null && cs.size() > num;
	}

	/**
	 * Ceiling division, e.g. 10 items with row 3 give 3 + 1 = 4; a null collection counts as 0,
	 * and row 0 throws ArithmeticException.
	 */
	public static int size(Collection cs, int row) {
		int size = size(cs);
		return size / row + (size % row == 0 ? 0 : 1);
	}

	public static int size(int size, int row) {
		return size / row + (size % row == 0 ? 0 : 1);
	}

	public static int size(Collection cs) {
		return cs == null ? 0 : cs.size();
	}

	public static void log(Collection cs) {
		LogUtils.i("打印集合---------------------------------");
		if (CollectionUtils.isEmpty(cs)) {
			LogUtils.i("集合里面没有元素");
		} else {
			for (Object object : cs) {
				LogUtils.i(String.valueOf(object));
			}
		}
		LogUtils.i("打印完毕---------------------------------");
	}
}
