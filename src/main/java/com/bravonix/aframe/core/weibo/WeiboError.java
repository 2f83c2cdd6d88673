package com.bravonix.aframe.core.weibo;

/**
 * An error answer of Weibo's open API: error_code and error.
 */
public class WeiboError {

    private int errorCode;

    private String error;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
