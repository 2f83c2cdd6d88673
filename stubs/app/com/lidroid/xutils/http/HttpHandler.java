/*
 * Replacement of outside code: xUtils 2's HttpHandler, the running download that HttpUtils hands
 * back. After cancel() the transfer stops and the callback is no longer called.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.concurrent.Future;

public class HttpHandler<T> extends RequestCallBack<T> {

    private final RequestCallBack<T> callBack;

    private volatile boolean cancelled;

    private volatile Future<?> future;

    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        if (!cancelled) {
            callBack.onLoading(total, current, isUploading);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<T> responseInfo) {
        if (!cancelled) {
            callBack.onSuccess(responseInfo);
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        if (!cancelled) {
            callBack.onFailure(error, msg);
        }
    }
}
