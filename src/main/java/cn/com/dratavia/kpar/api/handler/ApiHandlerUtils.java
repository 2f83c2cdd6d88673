/*
 * Static helpers that turn a JSON response of the form {status:{code}, returndata} into one object
 * or a list. They return null on any parse error or when the status code is not exactly 0, so
 * callers must null-check.
 */
package cn.com.dratavia.kpar.api.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class ApiHandlerUtils {

	public static <T> T getT(ResponseInfo<String> responseInfo,
			Class<T> mClass) {
		T t = null;
		// A null response is logged and yields null instead of throwing.
		if (responseInfo == null) {
			LogUtils.i("json:" + null);
		} else {
			t = getT(responseInfo.result, mClass);
		}
		return t;
	}

	public static <T> T getT(String json, Class<T> mClass) {
		try {
			LogUtils.i("json:" + json);
			JSONObject jo = JSON.parseObject(json);
			JSONObject statusJo = jo.getJSONObject("status");
			int code = statusJo.getIntValue("code");
			// The callback classes accept any code of 0 or more, but here a positive code gives
			// null.
			if (code == 0) {
				return JSON.parseObject(jo.getString("returndata"), mClass);
			}
		} catch (Exception e) {
			LogUtils.w(e);
		}
		return null;
	}

	public static <T> List<T> getListT(ResponseInfo<String> responseInfo,
			Class<T> mClass) {
		return responseInfo == null ? null : getListT(responseInfo.result, mClass);
	}

	public static <T> List<T> getListT(String json, Class<T> mClass) {
		try {
			LogUtils.i("json:" + json);
			JSONObject jo = JSON.parseObject(json);
			JSONObject statusJo = jo.getJSONObject("status");
			int code = statusJo.getIntValue("code");
			if (code == 0) {
				return JSON.parseArray(jo.getString("returndata"), mClass);
			}
		} catch (Exception e) {
			LogUtils
					.w(e);
		}
		return null;
	}

}
