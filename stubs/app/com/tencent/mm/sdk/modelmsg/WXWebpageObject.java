/*
 * Stand-in for the WeChat SDK (not served here): no WeChat app is installed on this machine.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
