/*
 * Replacement of outside code: xUtils 2's HttpException.
 */
package com.lidroid.xutils.exception;

/**
 * A failed request: either an HTTP status that is not a success, or the exception that stopped it
 * (then the message is the cause's toString, e.g. "org.apache.http.conn.ConnectTimeoutException: ...").
 */
public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
