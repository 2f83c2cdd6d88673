/*
 * Stand-in for the Weibo SDK (not served here): there is no Weibo sign-in or share service on this machine.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
