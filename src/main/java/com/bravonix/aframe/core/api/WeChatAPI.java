/*
 * Two WeChat OAuth calls that each set the endpoint, add query parameters and send an asynchronous
 * GET returning the raw response string. token exchanges an authorization code using the
 * application's app id and secret, and info reads the access token and openid cached in CoreCache.
 */
package com.bravonix.aframe.core.api;

import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.api.response.WeChatToken;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 微信API<p>
 * 并没有带着sid
 */
public class WeChatAPI extends CoreAPI<String> {

	public void info(RequestCallBack<String> callBack) {
		url = "https://api.weixin.qq.com/sns/userinfo";
		WeChatToken weChatToken = CoreCache.getWeChatToken();
		// Needs a WeChat token already cached through CoreCache.cacheWeChatToken.
		addQueryStringParameter("access_token", weChatToken.getAccessToken());
		addQueryStringParameter("openid", weChatToken.getOpenid());
		doGet(callBack);
	}
	
	public void token(String code, RequestCallBack<String> callBack) {
		url = "https://api.weixin.qq.com/sns/oauth2/access_token";
		addQueryStringParameter("appid", getContext().getWechatAppId());
		addQueryStringParameter("secret", getContext().getWechatAppSecret());
		addQueryStringParameter("code", code);
		addQueryStringParameter("grant_type", "authorization_code");
		
		doGet(callBack);
	}
}
