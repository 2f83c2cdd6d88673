/*
 * Replacement of outside code: xUtils 2's ResponseInfo.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final int statusCode;

    public final T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
