/*
 * Supplies the QQ app id that the QQ constructor passes to Tencent.createInstance.
 */
package com.bravonix.aframe.core.qq;

public interface QQAuthInfo {

    String getQQAppId();

}
