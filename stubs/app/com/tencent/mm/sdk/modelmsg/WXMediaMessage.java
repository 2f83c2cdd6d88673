/*
 * Stand-in for the WeChat SDK (not served here): no WeChat app is installed on this machine.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public final WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
