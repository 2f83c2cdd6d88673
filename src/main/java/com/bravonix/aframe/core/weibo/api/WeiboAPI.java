/*
 * Reads a Weibo user's profile with a GET to users/show, sending the token and uid as query
 * parameters. The raw response string goes to the caller's callback.
 */
package com.bravonix.aframe.core.weibo.api;

import com.bravonix.aframe.core.api.CoreAPI;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Weibo's open API.
 */
public class WeiboAPI extends CoreAPI<String> {

    public void userInfo(String accessToken, String uid, RequestCallBack<String> callBack) {
        url = "https://api.weibo.com/2/users/show.json";
        addQueryStringParameter("access_token", accessToken);
        addQueryStringParameter("uid", uid);
        doGet(callBack);
    }
}
