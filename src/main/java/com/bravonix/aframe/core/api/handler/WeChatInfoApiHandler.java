/*
 * Converts the string body of an xUtils request into a WeChatInfo for a subclass. On success the
 * raw text is logged and cached in CoreCache, then parsed with fastjson. A failed request, or an
 * exception while caching or parsing, reaches callBack as null, so subclasses implement only
 * callBack and must handle null.
 */
package com.bravonix.aframe.core.api.handler;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.api.response.WeChatInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

public abstract class WeChatInfoApiHandler extends RequestCallBack<String> {
    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            String result = responseInfo.result;
            LogUtils.i("-------------------wechat");
            LogUtils.i("返回值:" + result);
            CoreCache.cacheWeChatInfo(result);
            // Caching runs before parsing, so the raw text is stored even when parsing fails. An
            // exception thrown inside callBack also lands in the catch, which then calls callBack
            // a second time with null.
            callBack(JSON.parseObject(result, WeChatInfo.class));
        } catch (Exception e) {
            LogUtils.w(e);
            callBack(null);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        callBack(null);
    }


    public abstract void callBack(WeChatInfo weChatInfo);
}
