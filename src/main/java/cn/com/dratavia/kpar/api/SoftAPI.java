/*
 * Sends the startup request: sets its endpoint path, adds no parameters, and hands the callback to
 * doGet.
 */
package cn.com.dratavia.kpar.api;

import cn.com.dratavia.kpar.api.base.BaseAPI;

import com.lidroid.xutils.http.callback.RequestCallBack;

public class SoftAPI extends BaseAPI {
    // 启动
    public void startUp(RequestCallBack<String> cb) {
        setUrl("/api/soft/startUp.json");
        doGet(cb);
    }
}
