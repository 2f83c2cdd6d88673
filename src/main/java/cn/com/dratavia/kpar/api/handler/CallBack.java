/*
 * Base for the response callbacks: subclasses override onSuccess and onFailure, keep the raw
 * response here, and use getClassT to learn the model type.
 */
package cn.com.dratavia.kpar.api.handler;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class CallBack<T> extends RequestCallBack<String> {
	public static final int STATUS_CODE_UNKOWN = 1;
	public static final String UNKOWN_ERROR_MSG = "网络错误，请稍候再试";

	protected ResponseInfo<String> responseInfo;

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
	}

	@Override
	public void onFailure(HttpException error, String msg) {
	}

	public ResponseInfo<String> getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(ResponseInfo<String> responseInfo) {
		this.responseInfo = responseInfo;
	}

	@SuppressWarnings("unchecked")
	protected Class<T> getClassT() {
		Class<T> entityClass = null;
		// Reads the type argument of the runtime class's direct superclass, e.g. User for an
		// anonymous ModelCallBack<User>. The result is null if that superclass is not
		// parameterized, and a generic argument such as List<User> fails the cast.
		Type t = getClass().getGenericSuperclass();
		if (t instanceof ParameterizedType) {

			Type[] p = ((ParameterizedType) t).getActualTypeArguments();

			entityClass = (Class<T>) p[0];
		}
		return entityClass;
	}

}
