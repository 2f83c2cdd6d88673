/*
 * Turns Tencent SDK listener events for a profile request into a single callBack(code, msg, user).
 * A response whose "ret" is 0 gives code 0 with a parsed QQUser. Any other ret is passed through
 * with the response's "msg". Cancel, SDK error and any exception all give code 1 with no user.
 */
package com.bravonix.aframe.core.qq;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public abstract class QQInfoApiHandler implements IUiListener {

    @Override
    public void onCancel() {
        callBack(1, "请求已取消", null);
    }

    @Override
    public void onComplete(Object arg0) {
        try {
            JSONObject jo = (JSONObject) arg0;
            LogUtils.i("=============jo:" + jo.toString());
            int ret = jo.getInt("ret");
            // Example: a response with ret 5 gives callBack(5, its msg, null). A response without
            // "ret" or "msg" throws and ends in the catch with code 1.
            if (ret == 0) {
                QQUser user = JSON.parseObject(jo.toString(), QQUser.class);
                callBack(0, "成功", user);
            } else {
                callBack(ret, jo.getString("msg"), null);
            }
        } catch (Exception e) {
            // An exception thrown by callBack itself also lands here, so the subclass can be
            // called twice for one response.
            callBack(1, "网络错误，请稍候再试", null);
        }
    }

    @Override
    public void onError(UiError arg0) {
        callBack(1, arg0.errorDetail, null);
    }

    public abstract void callBack(int code, String msg, QQUser user);

}
