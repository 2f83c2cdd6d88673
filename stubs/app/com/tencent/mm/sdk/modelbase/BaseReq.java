/*
 * Stand-in for the WeChat SDK (not served here): no WeChat app is installed on this machine.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
