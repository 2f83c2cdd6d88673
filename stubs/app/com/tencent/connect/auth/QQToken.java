/*
 * Stand-in for the QQ SDK (not served here): there is no QQ sign-in or share service on this machine.
 */
package com.tencent.connect.auth;

public class QQToken {

    public final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
