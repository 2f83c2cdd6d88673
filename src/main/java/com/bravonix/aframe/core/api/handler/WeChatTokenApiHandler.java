/*
 * Converts the string body of an xUtils token request into a WeChatToken for a subclass. The raw
 * text is cached in CoreCache first and then parsed with fastjson. A failed request, or any
 * exception while caching or parsing, reaches callBack as null.
 */
package com.bravonix.aframe.core.api.handler;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.api.response.WeChatToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

public abstract class WeChatTokenApiHandler extends RequestCallBack<String> {
    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            String result = responseInfo.result;
            LogUtils.i("-------------------wechat");
            CoreCache.cacheWeChatToken(result);
            // The token text is already cached when this parse runs, even if parsing then throws.
            // An exception thrown from callBack is caught as well, which leads to a second
            // callBack with null.
            callBack(JSON.parseObject(result, WeChatToken.class));
        } catch (Exception e) {
            LogUtils.w(e);
            callBack(null);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        callBack(null);
    }


    public abstract void callBack(WeChatToken weChatToken);
}
