/*
 * Abstract share-result listener that remembers whether the share targeted the timeline and
 * receives the integer result code through callBack.
 */
package com.bravonix.aframe.core.wechat;

public abstract class WeChatCallBack {

    private boolean isMoment;

    public WeChatCallBack(boolean isMoment) {
        this.isMoment = isMoment;
    }

    public boolean isMoment() {
        return isMoment;
    }

    public void setMoment(boolean isMoment) {
        this.isMoment = isMoment;
    }

    abstract public void callBack(int errorCode);
}
