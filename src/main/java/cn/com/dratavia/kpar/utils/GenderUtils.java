/*
 * Maps sex values onto MAN or WOMAN: getGender and getWechatGender give WOMAN only for 2,
 * getWeiboGender only for "f", and getQQGender for anything but "男", null included; no method here
 * returns UNKNOWN.
 */
package cn.com.dratavia.kpar.utils;

public class GenderUtils {
	/** 用户未知 */
	public static final String UNKNOWN = "~";
	/** 用户性别 男 1 */
	public static final String MAN = "1";
	/** 用户性别 女 2 */
	public static final String WOMAN = "2";

	/**
	 * 判断男女
	 * 
	 * @param sex
	 * @return 女 2,男 1
	 */
	public static String getGender(int sex) {
		return sex == 2 ? WOMAN : MAN;
	}

	public static String getWechatGender(int sex) {
		return sex == 2 ? WOMAN : MAN;
	}

	public static String getWeiboGender(String gender) {
		return "f".equals(gender) ? WOMAN : MAN;
	}

	public static String getQQGender(String gender) {
		return "男".equals(gender) ? MAN : WOMAN;
	}
}
