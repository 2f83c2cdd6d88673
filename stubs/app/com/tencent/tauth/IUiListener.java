/*
 * Stand-in for the QQ SDK (not served here): there is no QQ sign-in or share service on this machine.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
