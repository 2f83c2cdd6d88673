/*
 * Builds music record requests: each method sets an endpoint path, adds its query parameters, then
 * hands the callback to doGet.
 */
package cn.com.dratavia.kpar.api;

import cn.com.dratavia.kpar.api.base.BaseAPI;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

public class MusicAPI extends BaseAPI {
    // 删除记录
    public void delRecord(List<String> mIDs, RequestCallBack<String> cb) {
        setUrl("/api/music/delRecord.json");
        // Adds the key id once per list entry, so three IDs make three calls; an empty list adds
        // no id.
        for (String mID : mIDs) {
            addQueryStringParameter("id", mID);
        }
        doGet(cb);
    }

    // 记录
    public void record(int index, int sum, RequestCallBack<String> cb) {
        setUrl("/api/music/record.json");
        addQueryStringParameter("size", DEFAULT_PAGE_SIZE);
        addQueryStringParameter("index", index);
        addQueryStringParameter("sum", sum);
        doGet(cb);
    }
}
