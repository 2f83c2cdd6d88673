/*
 * List counterpart of the single-model callback: it parses returndata as an array of the model
 * type and hands it to callBack. Negative status codes and failures are handled the same way as
 * for a single model.
 */
package cn.com.dratavia.kpar.api.handler;

import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.model.User;
import cn.com.dratavia.kpar.push.utils.BoxPushUtils;
import cn.com.dratavia.kpar.push.utils.LogoutPushUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public abstract class ModelListCallBack<T> extends CallBack<T> {

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		
		this.responseInfo = responseInfo;
		if (responseInfo == null) {
			callBack(STATUS_CODE_UNKOWN, UNKOWN_ERROR_MSG, null);
		} else {
			try {
				JSONObject jo = JSON.parseObject(responseInfo.result);
				JSONObject statusJo = jo.getJSONObject("status");
				int code = statusJo.getIntValue("code");
				// Any code of 0 or above is reported to callBack as 0.
				if (code >= 0) {
					callBack(0, "", JSON.parseArray(jo.getString("returndata"),
							getClassT()));
				} else if (code == -101) {
					// Push logout runs only when a non-blank user id is cached.
					String meId = Cache.getMeId();
					if(TextUtils.isNotBlank(meId)) {
						LogoutPushUtils.logout(meId);
					}
					callBack(code, statusJo.getString("desc"), null);
				} else if (code == -300) {
					Box box = Cache.getBox();
					if (box != null) {
						BoxPushUtils.logout();
					}
					callBack(code, statusJo.getString("desc"), null);
				} else if (code == -3) {
					User me = Cache.getMe();
					Box box = Cache.getBox();
					if (box != null) {
						// When a box is cached and the cached user's role id is not 1, a synthetic
						// push message is built with type 3, message code 121 and the box's group
						// id. Otherwise, including when no user is cached, the box push is logged
						// out.
						if (me != null && me.getRoleId() != 1) {
							BoxPushUtils
									.handlePush(
											me.getUid(),
											JSON.parseObject("{\"mtype\":3,\"message\":{\"code\":121},\"groupId\":"
													+ box.getGroupId() + "}"));
						} else {
							BoxPushUtils.logout();
						}
					}
					callBack(code, statusJo.getString("desc"), null);
				} else {
					callBack(code, statusJo.getString("desc"), null);
				}
			} catch (Exception e) {
				// Exceptions from the subclass's callBack are caught here too, so callBack can be
				// called twice.
				callBack(STATUS_CODE_UNKOWN, UNKOWN_ERROR_MSG, null);
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		LogUtils.w(msg);
		LogUtils.w(error);
		if (error.getMessage().startsWith(
				"org.apache.http.conn.ConnectTimeoutException")) {
			callBack(STATUS_CODE_UNKOWN, "连接超时，请稍后再试", null);
		} else {
			callBack(STATUS_CODE_UNKOWN, UNKOWN_ERROR_MSG, null);
		}
	}

	public abstract void callBack(int code, String msg, List<T> ts);

}
