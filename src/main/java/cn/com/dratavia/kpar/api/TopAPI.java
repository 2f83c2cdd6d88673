/*
 * Builds chart requests: music sets its path plus paging and filter parameters using the page size
 * inherited from BaseAPI, while type sends its path alone; both end in doGet.
 */
package cn.com.dratavia.kpar.api;

import cn.com.dratavia.kpar.api.base.BaseAPI;

import com.lidroid.xutils.http.callback.RequestCallBack;

public class TopAPI extends BaseAPI {

    // 歌曲
    public void music(String index, int sum, String type, RequestCallBack<String> cb) {
        setUrl("/api/top/music.json");
        addQueryStringParameter("size", DEFAULT_PAGE_SIZE);
        addQueryStringParameter("index", index);
        addQueryStringParameter("sum", sum);
        addQueryStringParameter("type", type);
        doGet(cb);
    }

    // 类型
    public void type(RequestCallBack<String> cb) {
        setUrl("/api/top/type.json");
        doGet(cb);
    }
}
