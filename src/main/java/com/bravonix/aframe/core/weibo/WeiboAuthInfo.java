/*
 * Supplies the app key, scope and redirect URL that Weibo passes into AuthInfo.
 */
package com.bravonix.aframe.core.weibo;

public interface WeiboAuthInfo {
    String getWeiboAppKey();

    String getWeiboScope();

    String getWeiboRedirectUrl();
}
