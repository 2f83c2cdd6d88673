/*
 * Wraps the /api/kpar endpoints as GET requests for listing checked-in entries by city, listing
 * venues, fetching venue info and venue-linked lists, and loading the home page. Two paging styles
 * appear: a last-ID cursor with DEFAULT_PAGE_SIZE, and an index with a fixed size of 5. Each
 * method sets its path, adds caller values and calls doGet.
 */
package cn.com.dratavia.kpar.api;

import cn.com.dratavia.kpar.api.base.BaseAPI;

import com.lidroid.xutils.http.callback.RequestCallBack;

public class KparAPI extends BaseAPI {

    /**
     * 获取当前已签到的kp
     *
     * @param city
     * @param page_lastid
     * @param requestCallBack
     */
    public void currKparList(String city, String page_lastid, RequestCallBack<String> requestCallBack) {
        setUrl("/api/kpar/curr_kpar_list.json");
        addQueryStringParameter("city", city);
        // Pages by cursor, where page_lastid marks where the previous page ended; the page size
        // comes from DEFAULT_PAGE_SIZE.
        addQueryStringParameter("page_lastid", page_lastid);
        addQueryStringParameter("page_size", DEFAULT_PAGE_SIZE);
        doGet(requestCallBack);
    }

    /**
     * 获取当前有kp的KTV
     *
     * @param city
     * @param requestCallBack
     */
    public void currKparUserList(String city, RequestCallBack<String> requestCallBack) {
        setUrl("/api/kpar/curr_kparuser_list.json");
        // The city is the only parameter.
        addQueryStringParameter("city", city);
        doGet(requestCallBack);
    }

    /**
     * KTV信息
     *
     * @param shopid
     * @param requestCallBack
     */
    public void getKtvInfo(String shopid, RequestCallBack<String> requestCallBack) {
        setUrl("/api/kpar/get_ktv_info.json");
        addQueryStringParameter("shopid", shopid);
        doGet(requestCallBack);
    }

    /**
     * 得到Ktv关联的kpar列表
     *
     * @param shopid
     * @param state
     * @param page_lastid
     * @param requestCallBack
     */
    public void getKtvParList(String shopid, int state, String page_lastid, RequestCallBack<String> requestCallBack) {
        setUrl("/api/kpar/get_ktvpar_list.json");
        addQueryStringParameter("shopid", shopid);
        // state is an int forwarded unchecked, and paging uses the same cursor style as
        // currKparList.
        addQueryStringParameter("state", state);
        addQueryStringParameter("page_lastid", page_lastid);
        addQueryStringParameter("page_size", DEFAULT_PAGE_SIZE);
        doGet(requestCallBack);
    }

    /**
     * 首页
     *
     * @param city            城市
     * @param index           页码
     * @param latitude        纬度
     * @param longitude       经度
     * @param requestCallBack
     */
    public void index(String city, int index, String latitude, String longitude, RequestCallBack<String> requestCallBack) {
        setUrl("/api/kpar/index.json");
        addQueryStringParameter("city", city);
        addQueryStringParameter("index", index);
        // Pages by index with a fixed size of 5 instead of DEFAULT_PAGE_SIZE. For example, index 2
        // requests size 5 for that page.
        addQueryStringParameter("size", 5);
        // Latitude and longitude arrive as strings and go out as "lat" and "lng".
        addQueryStringParameter("lat", latitude);
        addQueryStringParameter("lng", longitude);
        doGet(requestCallBack);
    }

}
