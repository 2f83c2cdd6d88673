/*
 * Turns a Weibo user-info HTTP response into a single callBack result. A body with "error_code"
 * passes Weibo's code and message with a null user. Any other body is cached through
 * CacheWeibo.cacheMe, then parsed into a WeiboUser with code 0. Unparseable JSON and HTTP failure
 * both report code 1 with a fixed network-error message.
 */
package com.bravonix.aframe.core.weibo;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

public abstract class WeiboInfoApiHandler extends RequestCallBack<String> {

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            String result = responseInfo.result;
            LogUtils.i("-------------------weibo");
            LogUtils.i("返回值:" + result);
            if (JSON.parseObject(result).containsKey("error_code")) {
                WeiboError weiboError = JSON.parseObject(result, WeiboError.class);
                callBack(weiboError.getErrorCode(), weiboError.getError(), null);
            } else {
                // The raw JSON is cached before parsing, so the cached copy is written even if
                // parsing into WeiboUser then fails.
                CacheWeibo.cacheMe(result);
                callBack(0, "", JSON.parseObject(result, WeiboUser.class));
            }
        } catch (Exception e) {
            LogUtils.w(e);
            callBack(1, "网络错误，请稍候再试", null);
        }

    }

    @Override
    public void onFailure(HttpException e, String msg) {
        LogUtils.w(msg);
        LogUtils.w(e);
        callBack(1, "网络错误，请稍候再试", null);
    }

    public abstract void callBack(int errorCode, String error, WeiboUser weiboUser);
}
