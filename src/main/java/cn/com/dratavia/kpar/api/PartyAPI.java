/*
 * Builds the party requests: each method sets an endpoint path, adds parameters read from its
 * arguments or model objects, then hands the callback to doGet or doPost as its last step. The
 * CreateParty overload and updateParty also call setMulti(true) before adding fields. Optional
 * fields are left out when blank, and the list calls add the inherited DEFAULT_PAGE_SIZE for
 * paging. The two createParty overloads use different paths and field names: one reads a String
 * map, the other a CreateParty model.
 */
package cn.com.dratavia.kpar.api;

import cn.com.dratavia.kpar.api.base.BaseAPI;
import cn.com.dratavia.kpar.model.CreateParty;
import cn.com.dratavia.kpar.model.Party;
import cn.com.dratavia.kpar.model.Subject;
import cn.com.dratavia.kpar.model.SubjectImage;

import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;
import java.util.Map;

public class PartyAPI extends BaseAPI {
    // subject 主题
    public void subjectList(RequestCallBack<String> cb) {
        setUrl("/api/party/subject_list.json");
        doGet(cb);
    }

    /**
     * Reads fixed keys from the map; a key with no entry still produces an add call with whatever
     * get returns for it. Only groupId is checked, and it is left out when blank.
     */
    public void createParty(Map<String, String> params,
                            RequestCallBack<String> cb) {
        setUrl("/api/party/createParty.json");

        addQueryStringParameter("stime", params.get("stime"));
        addQueryStringParameter("etime", params.get("etime"));
        addQueryStringParameter("city", params.get("city"));
        addQueryStringParameter("ktvId", params.get("ktvId"));
        addQueryStringParameter("name", params.get("name"));
        addQueryStringParameter("info", params.get("info"));
        addQueryStringParameter("sid", params.get("sid"));
        addQueryStringParameter("cost", params.get("cost"));

        addQueryStringParameter("mid", params.get("mid"));
        if (TextUtils.isNotBlank(params.get("groupId"))) {
            addQueryStringParameter("groupId", params.get("groupId"));
        }

        doPost(cb);
    }

    /**
     * Maps CreateParty fields to the snake_case keys of create_party.json; getSubject() must
     * return a non-null Subject, because its id is read without a check.
     */
    public void createParty(CreateParty createParty, RequestCallBack<String> cb) {
        setUrl("/api/party/create_party.json");
        setMulti(true);
        addQueryStringParameter("begin_time", createParty.getBeginTime());
        addQueryStringParameter("end_time", createParty.getEndTime());
        addQueryStringParameter("city", createParty.getCity());
        addQueryStringParameter("shopid", createParty.getShopId());
        addQueryStringParameter("roomid", createParty.getRoomId());
        addQueryStringParameter("group_name", createParty.getGroupName());
        addQueryStringParameter("group_info", createParty.getGroupInfoStr());
        Subject subject = createParty.getSubject();
        addQueryStringParameter("party_subject", subject.getId());
        addQueryStringParameter("fee_value", createParty.getFee());
        addQueryStringParameter("group_type", createParty.getGroupType());
        // Only the first image's big URL is sent, and only when the list is not blank; otherwise
        // no img_url key is added.
        List<SubjectImage> imgList = subject.getImgList();
        if (CollectionUtils.isNotBlank(imgList)) {
            addQueryStringParameter("img_url", imgList.get(0).getBigUrl());
        }
        doPost(cb);
    }

    /**
     * Sends city and both coordinates as given; none of them is checked for blank.
     */
    public void getKtvList(String city, String lat, String lng,
                           RequestCallBack<String> cb) {
        setUrl("/api/party/get_ktv_list.json");
        addQueryStringParameter("city", city);
        addQueryStringParameter("lat", lat);
        addQueryStringParameter("lng", lng);
        doGet(cb);
    }

    public void myHotParty(String shopID, RequestCallBack<String> cb) {
        setUrl("/api/party/my_hot_party.json");
        addQueryStringParameter("shopid", shopID);
        doGet(cb);
    }

    public void partyDetail(String groupID, RequestCallBack<String> cb) {
        setUrl("/api/party/party_detail.json");
        addQueryStringParameter("groupid", groupID);
        doGet(cb);
    }

    /**
     * partyType and orderType are ints while index is passed as a String; paging uses the key
     * page_size, unlike the size key in the user and meal list calls.
     */
    public void partyList(String city, int partyType, String index, int orderType, String lat, String lng,
                          RequestCallBack<String> cb) {
        setUrl("/api/party/party_list.json");
        addQueryStringParameter("city", city);
        addQueryStringParameter("party_type", partyType);
        addQueryStringParameter("index", index);
        addQueryStringParameter("order_type", orderType);
        addQueryStringParameter("lat", lat);
        addQueryStringParameter("lng", lng);
        addQueryStringParameter("page_size", DEFAULT_PAGE_SIZE);
        doGet(cb);
    }

    /**
     * Sends the same field names as the CreateParty overload plus groupid, but reads them from a
     * Party.
     */
    public void updateParty(Party party, RequestCallBack<String> cb) {
        setUrl("/api/party/update_party.json");
        setMulti(true);
        addQueryStringParameter("groupid", party.getGroupId());
        addQueryStringParameter("begin_time", party.getBeginTime());
        addQueryStringParameter("end_time", party.getEndTime());
        addQueryStringParameter("city", party.getCity());
        addQueryStringParameter("shopid", party.getShopid());
        addQueryStringParameter("roomid", party.getRoomid());
        addQueryStringParameter("group_name", party.getGroupName());
        addQueryStringParameter("group_info", party.getGroupInfostr());
        addQueryStringParameter("party_subject", party.getGroupSubject());
        addQueryStringParameter("fee_value", party.getFeeValue());
        addQueryStringParameter("group_type", party.getGroupType());
        String imgUrl = party.getImgUrl();
        // An image URL takes priority: img_data is sent only when imgUrl is blank and the data is
        // not. A Party with both sends just img_url, and one with neither sends no image field.
        if (TextUtils.isNotBlank(imgUrl)) {
            addQueryStringParameter("img_url", party.getImgUrl());
        } else if (TextUtils.isNotBlank(party.getImgData())) {
            addQueryStringParameter("img_data", party.getImgData());
        }
        doPost(cb);
    }

    /**
     * Pages through one user's parties by uid and index with the default page size;
     * userJoinPartyList below differs only in its path.
     */
    public void userPartyList(String index, String userID,
                              RequestCallBack<String> cb) {
        setUrl("/api/party/user_party_list.json");
        addQueryStringParameter("uid", userID);
        addQueryStringParameter("index", index);
        addQueryStringParameter("size", DEFAULT_PAGE_SIZE);
        doGet(cb);
    }

    public void userJoinPartyList(String index, String userID,
                                  RequestCallBack<String> cb) {
        setUrl("/api/party/userJoinPartyList.json");
        addQueryStringParameter("uid", userID);
        addQueryStringParameter("index", index);
        addQueryStringParameter("size", DEFAULT_PAGE_SIZE);
        doGet(cb);
    }

    // 包房列表
    public void mealList(String ktvId, String stime, String etime, RequestCallBack<String> cb) {
        setUrl("/api/party/mealList.json");
        addQueryStringParameter("ktvId", ktvId);
        addQueryStringParameter("stime", stime);
        addQueryStringParameter("etime", etime);
        doGet(cb);
    }

    // 我的包房列表
    public void myMealList(String index, RequestCallBack<String> cb) {
        // Pages with size and index only; no user id is sent.
        setUrl("/api/party/myMealList.json");
        addQueryStringParameter("size", DEFAULT_PAGE_SIZE);
        addQueryStringParameter("index", index);
        doGet(cb);
    }
}
