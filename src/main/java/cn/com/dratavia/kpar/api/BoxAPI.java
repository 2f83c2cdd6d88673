/*
 * Wraps the box control endpoints under /api/box as HTTP requests. Every method follows the same
 * steps: set the endpoint path, add query parameters, then either call doGet with the caller's
 * callback or return the string from doGetSync. Except bindingBox, every request appends opencode
 * and erpmac, which getOpencode and getErpcode read from a Box that Cache supplies on first use
 * and the instance then keeps. Two View-based overloads turn a Music tag into a one-song request
 * and report the outcome as a toast.
 */
package cn.com.dratavia.kpar.api;

import android.view.View;

import cn.com.dratavia.kpar.api.base.BaseAPI;
import cn.com.dratavia.kpar.api.handler.ModelCallBack;
import cn.com.dratavia.kpar.cache.Cache;
import cn.com.dratavia.kpar.model.Box;
import cn.com.dratavia.kpar.model.Music;

import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

public class BoxAPI extends BaseAPI {

    /**
     * Stays null until Cache.getBox() first returns a box, and is never cleared here. An instance
     * therefore keeps sending the codes of the first box it found, even if Cache later holds a
     * different one.
     */
    private Box box;

    /**
     * 绑定盒子
     *
     * @param opencode
     * @param erpmac
     * @param roomcode
     * @param responseCallBack
     */
    public void bindingBox(String opencode, String erpmac, String roomcode, RequestCallBack<String> responseCallBack) {
        // Takes opencode and erpmac from the caller instead of from the cached box, so the request
        // can be built whatever Cache currently holds.
        setUrl("/api/box/bindingBox.json");
        addQueryStringParameter("opencode", opencode);
        addQueryStringParameter("erpmac", erpmac);
        addQueryStringParameter("roomcode", roomcode);
        doGet(responseCallBack);
    }

    /**
     * Sends only the box codes; the endpoint needs no other input.
     */
    public void repeat(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/repeat.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * The text goes out unchanged as the content query parameter.
     */
    public void sendDanMu(String content, RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/sendDanMu.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        addQueryStringParameter("content", content);
        doGet(requestCallBack);
    }

    /**
     * 点歌
     *
     * @param mIDs
     * @param requestCallBack
     */
    public void selected(ArrayList<String> mIDs, RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/selected.json");
        // Each ID is added under the same key "id", so the request repeats the key. For example,
        // IDs "7" and "9" send id=7 and id=9. An empty list sends no id at all, and a null list
        // throws from the for-each.
        for (String mID : mIDs) {
            addQueryStringParameter("id", mID);
        }
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * Reads the Music stored as the view's tag. A null tag sends nothing, and a tag of another
     * type fails the cast. The song's ID is wrapped in a one-element list and passed to the list
     * overload, whose callback shows a toast with either a fixed success text or the server
     * message.
     */
    public void selected(View view) {
        Music music = (Music) view.getTag();
        if (music != null) {
            ArrayList<String> mIDs = new ArrayList<>();
            mIDs.add(music.getMusicId());
            selected(mIDs, new ModelCallBack<String>() {
                @Override
                public void callBack(int code, String msg, String result) {
                    // Code 0 counts as success; any other code shows the msg that came back with
                    // the response.
                    if (code == 0) {
                        BoxAPI.this.toast("点歌成功");
                    } else {
                        BoxAPI.this.toast(msg);
                    }
                }
            });
        }
    }

    /**
     * 置顶
     *
     * @param mIDs
     * @param requestCallBack
     */
    public void first(ArrayList<String> mIDs, RequestCallBack<String> requestCallBack) {
        // Builds the same parameters as selected, with repeated id keys and the box codes, but
        // sends them to selectToFirst.
        setUrl("/api/box/selectToFirst.json");
        for (String mID : mIDs) {
            addQueryStringParameter("id", mID);
        }
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * Works like selected(View) but goes through first, so it calls selectToFirst. It shows the
     * same success text as selected.
     */
    public void first(View view) {
        Music music = (Music) view.getTag();
        if (music != null) {
            ArrayList<String> mIDs = new ArrayList<>();
            mIDs.add(music.getMusicId());
            first(mIDs, new ModelCallBack<String>() {
                @Override
                public void callBack(int code, String msg, String result) {
                    if (code == 0) {
                        BoxAPI.this.toast("点歌成功");
                    } else {
                        BoxAPI.this.toast(msg);
                    }
                }
            });
        }
    }

    /**
     * 已点列表
     *
     * @param requestCallBack
     */
    public void selectedList(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/selectedList.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 已点列表
     *
     * @return
     */
    public String selectedListSync() {
        // Uses the same endpoint and parameters as selectedList, but returns doGetSync's string to
        // the caller instead of delivering it through a callback.
        setUrl("/api/box/selectedList.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        return doGetSync();
    }

    /**
     * 音量调节
     *
     * @param num
     * @param type
     * @param requestCallBack
     */
    public void volume(int num, int type,
                       RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/volume.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        // num and type are passed as integers exactly as given; no range is checked here.
        addQueryStringParameter("num", num);
        addQueryStringParameter("type", type);
        doGet(requestCallBack);
    }

    /**
     * 切换文字显示
     *
     * @param show
     * @param requestCallBack
     */
    public void danMuShow(int show, RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/danMuShow.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        // The show flag is sent under the key "type", not "show".
        addQueryStringParameter("type", show);
        doGet(requestCallBack);
    }

    /**
     * 加开心气氛
     *
     * @param type
     * @param requestCallBack
     */
    public void happy(String type, RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/happy.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        // type is a string here, unlike the integer type used by volume.
        addQueryStringParameter("type", type);
        doGet(requestCallBack);
    }

    /**
     * 开心气氛效果列表
     *
     * @param requestCallBack
     */
    public void happyList(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/happyList.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 获取语言列表
     *
     * @param requestCallBack
     */
    public void languageList(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/languageList.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 音乐列表-语言
     *
     * @param id
     * @param index
     * @param sum
     * @param requestCallBack
     */
    public void listByLanguage(String id, String index, int sum,
                               RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/listByLanguage.json");
        addQueryStringParameter("id", id);
        // Page size always comes from DEFAULT_PAGE_SIZE. index arrives as a string and sum as an
        // int; both are forwarded untouched.
        addQueryStringParameter("size", DEFAULT_PAGE_SIZE);
        addQueryStringParameter("index", index);
        addQueryStringParameter("sum", sum);
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 音乐列表-明星
     *
     * @param singerID
     * @param index
     * @param sum
     * @param requestCallBack
     */
    public void listBySinger(String singerID, String index, int sum,
                             RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/listBySinger.json");
        // The singer ID goes out under the key "singer_id". The paging keys match listByLanguage.
        addQueryStringParameter("singer_id", singerID);
        addQueryStringParameter("size", DEFAULT_PAGE_SIZE);
        addQueryStringParameter("index", index);
        addQueryStringParameter("sum", sum);
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 音乐列表-风格
     *
     * @param name
     * @param index
     * @param sum
     * @param requestCallBack
     */
    public void musicListByType(String name, String index, int sum, RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/musicListByType.json");
        // The style name is sent under the key "type".
        addQueryStringParameter("type", name);
        addQueryStringParameter("size", DEFAULT_PAGE_SIZE);
        addQueryStringParameter("index", index);
        addQueryStringParameter("sum", sum);
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 音乐类别列表
     *
     * @param requestCallBack
     */
    public void musicTypeList(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/musicTypeList.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 暂停播放
     *
     * @param requestCallBack
     */
    public void pause(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/pause.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 播放
     *
     * @param requestCallBack
     */
    public void play(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/play.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 获取搜索提示
     *
     * @param key             关键字
     * @param ktype           搜索类型
     * @param requestCallBack
     */
    public void searchHint(String key, int ktype,
                           RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/searchHint.json");
        // The keyword and the integer search type are sent alongside the box codes.
        addQueryStringParameter("key", key);
        addQueryStringParameter("ktype", ktype);
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 获取已点列表删除
     *
     * @param mSongId
     * @param requestCallBack
     */
    public void selectedDel(String mSongId,
                            RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/selectedDel.json");
        // The ID of the already-selected song is sent under "id".
        addQueryStringParameter("id", mSongId);
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 已点置顶API
     *
     * @param mSongId
     * @param requestCallBack
     */
    public void setFirst(String mSongId, RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/setFirst.json");
        // Calls setFirst, which differs from selectToFirst, the endpoint used by first. This
        // method takes a single ID rather than a list.
        addQueryStringParameter("id", mSongId);
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 明星列表API
     *
     * @param type
     * @param sum
     * @param requestCallBack
     */
    public void singerListByType(int index, String type, int sum,
                                 RequestCallBack<String> requestCallBack) {
        // Fills in a page size of 20. For example, singerListByType(2, "x", 5, cb) sends index=2,
        // type=x, size=20, sum=5.
        singerListByType(index, type, 20, sum, requestCallBack);
    }

    /**
     * 明星列表API
     *
     * @param index
     * @param type
     * @param sum
     * @param requestCallBack
     */
    public void singerListByType(int index, String type, int size, int sum,
                                 RequestCallBack<String> requestCallBack) {
        // Unlike the music list methods, the caller chooses size here, and index is an int.
        setUrl("/api/box/singerListByType.json");
        addQueryStringParameter("sum", sum);
        addQueryStringParameter("size", size);
        addQueryStringParameter("index", index);
        addQueryStringParameter("type", type);
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 明星类别列表API
     *
     * @param requestCallBack
     */
    public void singerTypeList(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/singerTypeList.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 切换伴唱
     *
     * @param requestCallBack
     */
    public void switchSound(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/switchSound.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 获取GG猜游戏列表
     *
     * @param requestCallBack
     */
    public void subjectList(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/subjectList.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * GG猜游戏播放
     *
     * @param id
     * @param requestCallBack
     */
    public void subjectResList(String id, RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/subjectResList.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        // The subject ID is added after the box codes; the order of keys has no meaning beyond the
        // query string.
        addQueryStringParameter("id", id);
        doGet(requestCallBack);
    }

    /**
     * 搜索RM游戏
     *
     * @param quary
     * @param requestCallBack
     */
    public void searchGame(String quary,
                           RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/searchGame.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        // The search text is sent under "key".
        addQueryStringParameter("key", quary);
        doGet(requestCallBack);
    }

    /**
     * 上传游戏列表
     *
     * @param games
     * @param requestCallBack
     */
    public void uploadGame(String games, RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/uploadGame.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        // A null or blank games string is replaced by "[]", so content is always present. For
        // example, "" or "  " both send "[]".
        if (TextUtils.isNotBlank(games)) {
            addQueryStringParameter("content", games);
        } else {
            addQueryStringParameter("content", "[]");
        }
        doGet(requestCallBack);
    }

    /**
     * 指定游戏播放
     *
     * @param id
     * @param requestCallBack
     */
    public void gamePlay(String id, RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/gamePlay.json");
        addQueryStringParameter("id", id);
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 游戏暂停
     *
     * @param gameid
     * @param requestCallBack
     */
    public void gamePause(String gameid, RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/gamePause.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        // The game ID is sent under "id" together with the box codes.
        addQueryStringParameter("id", gameid);
        doGet(requestCallBack);
    }

    /**
     * 欢唱状态切换
     *
     * @param state
     * @param requestCallBack
     */
    public void changePartyState(int state, RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/changePartyState.json");
        // state is forwarded as an int with no check on its value.
        addQueryStringParameter("state", state);
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 摇一摇
     *
     * @param requestCallBack
     */
    public void shake(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/shake.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 获取RM游戏列表
     *
     * @param requestCallBack
     */
    public void gameList(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/gameList.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * 获取RM游戏列表
     *
     * @return
     */
    public String gameListSync() {
        // Same request as gameList, but the result is returned from doGetSync instead of going to
        // a callback.
        setUrl("/api/box/gameList.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        return doGetSync();
    }

    /**
     * 结束派对
     *
     * @param requestCallBack
     */
    public void closeParty(RequestCallBack<String> requestCallBack) {
        setUrl("/api/box/closeParty.json");
        addQueryStringParameter("opencode", getOpencode());
        addQueryStringParameter("erpmac", getErpcode());
        doGet(requestCallBack);
    }

    /**
     * Loads the box from Cache only while the field is still null. If Cache has no box either, it
     * returns "", so opencode is still sent but empty. Because the field is shared with
     * getErpcode, whichever getter first finds a box fixes it for both.
     */
    private String getOpencode() {
        if (box == null) {
            box = Cache.getBox();
        }
        return box == null ? "" : box.getOpencode();
    }

    /**
     * Uses the same lazy lookup and empty-string fallback as getOpencode, but reads erpcode, which
     * requests send under the key "erpmac".
     */
    private String getErpcode() {
        if (box == null) {
            box = Cache.getBox();
        }
        return box == null ? "" : box.getErpcode();
    }
}
