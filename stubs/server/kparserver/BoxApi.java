/*
 * Replacement of the app's backend (see KparServer): the KTV room box, the song catalogue and the
 * charts. The box is a machine the server commands, so it is not rebuilt: each bound room is a
 * plain record that the commands change, and its members hear the changes by push.
 */
package kparserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

class BoxApi {

    private final Api api;

    private final Store store;

    BoxApi(Api api) {
        this.api = api;
        this.store = api.store;
    }

    Object route(String area, String name) {
        switch (area + "/" + name) {
            case "box/bindingBox": return bind();
            case "box/selectedList": return session().getJSONArray("queue");
            case "box/selected": return queue(false);
            case "box/selectToFirst": return queue(true);
            case "box/setFirst": return setFirst();
            case "box/selectedDel": return deleteEntry();
            case "box/play": return skip();
            case "box/pause": return toggle("paused");
            case "box/switchSound": return toggle("original");
            case "box/repeat": return log("repeat");
            case "box/volume": return volume();
            case "box/sendDanMu": session(); return danmu(api.param("content"));
            case "box/danMuShow": session().put("danmuShow", api.intParam("type", 1)); return "";
            case "box/happyList": return store.seed.getJSONArray("qifens");
            case "box/happy": return happy();
            case "box/musicTypeList": case "box/languageList": return store.seed.getJSONArray("musicCategories");
            case "box/musicListByType": return songs("languageId", api.param("type"));
            case "box/listByLanguage": return songs("languageId", api.param("id"));
            case "box/listBySinger": return songs("singerId", api.param("singer_id"));
            case "box/singerTypeList": return store.seed.getJSONArray("singerTypes");
            case "box/singerListByType": return singers();
            case "box/searchHint": return search();
            case "box/subjectList": return store.seed.getJSONArray("gameThemes");
            case "box/subjectResList": return games("themeId", api.param("id"));
            case "box/searchGame": return games("name", api.required("key", "请输入关键词"));
            case "box/uploadGame": return uploadGames();
            case "box/gameList": return currentGames();
            case "box/gamePlay": return game(125, 0, "nowPlay", "nowPause");
            case "box/gamePause": return game(124, 1, "nowPause", "nowPlay");
            case "box/changePartyState": return partyState();
            case "box/shake": return shake();
            case "box/closeParty": return closeParty();
            case "music/record": return record();
            case "music/delRecord": return deleteRecord();
            case "top/type": return store.seed.getJSONArray("topTypes");
            case "top/music": return chart();
            default: throw new Api.Failure(-404, "没有这个接口:" + area + "/" + name);
        }
    }

    // ---- the room --------------------------------------------------------------------------

    /** Binds the caller to the room of the QR code; the room's session (and its group) starts with the first binding. */
    private Object bind() {
        JSONObject me = api.me();
        String opencode = api.param("opencode");
        JSONObject seedRoom = null;
        for (Object o : store.seed.getJSONArray("ktvs")) {
            for (Object r : ((JSONObject) o).getJSONArray("rooms")) {
                JSONObject room = (JSONObject) r;
                if (room.getString("opencode").equals(opencode) && room.getString("erpcode").equals(api.param("erpmac"))) {
                    seedRoom = room;
                    seedRoom.put("shopId", ((JSONObject) o).getString("shopId"));
                    seedRoom.put("ktvName", ((JSONObject) o).getString("ktvName"));
                }
            }
        }
        if (seedRoom == null) {
            throw new Api.Failure(-300, "验证码已过期。请重新扫描绑定");
        }
        JSONObject room = store.rooms.get(opencode);
        boolean started = room == null || room.getBooleanValue("ended");
        if (started) {
            room = new JSONObject(true);
            room.putAll(seedRoom);
            JSONObject group = new JSONObject(true);
            group.put("groupId", store.nextId());
            group.put("groupName", seedRoom.getString("ktvName") + " " + seedRoom.getString("roomName"));
            group.put("uid", me.getString("uid"));
            store.groups.put(group.getString("groupId"), group);
            room.put("groupId", group.getString("groupId"));
            room.put("bound", new JSONArray());
            room.put("queue", new JSONArray());
            room.put("games", new JSONArray());
            room.put("ctime", System.currentTimeMillis());
            room.put("state", 0);
            room.put("music", 5);
            room.put("mic", 5);
            room.put("danmu", new JSONArray());
            store.rooms.put(opencode, room);
        }
        JSONObject group = store.groups.get(room.getString("groupId"));
        if (!store.members(group).contains(me.getString("uid"))) {
            store.members(group).add(me.getString("uid"));
        }
        if (!room.getJSONArray("bound").contains(me.getString("uid"))) {
            room.getJSONArray("bound").add(me.getString("uid"));
        }
        if (started) {
            pushKpar(room, 120, null);
        }
        JSONObject info = new JSONObject();
        info.put("groupId", room.getString("groupId"));
        return info;
    }

    /** The session of the caller's room (opencode, erpmac): -300 when unknown, -3 when its party ended. */
    private JSONObject session() {
        JSONObject room = store.rooms.get(api.param("opencode"));
        if (room == null || !room.getString("erpcode").equals(api.param("erpmac"))) {
            throw new Api.Failure(-300, "验证码已过期。请重新扫描绑定");
        }
        if (room.getBooleanValue("ended")) {
            throw new Api.Failure(-3, "派对已经结束");
        }
        return room;
    }

    private void pushMusic(JSONObject room, int code) {
        JSONObject push = new JSONObject();
        push.put("mtype", 2);
        JSONObject message = new JSONObject();
        message.put("code", code);
        push.put("message", message);
        for (Object uid : room.getJSONArray("bound")) {
            store.push((String) uid, push);
        }
    }

    private void pushKpar(JSONObject room, int code, JSONObject extra) {
        JSONObject push = new JSONObject();
        push.put("mtype", 3);
        push.put("groupId", room.getString("groupId"));
        JSONObject message = new JSONObject();
        if (extra != null) {
            message.putAll(extra);
        }
        message.put("code", code);
        push.put("message", message);
        for (Object uid : room.getJSONArray("bound")) {
            JSONObject user = store.users.get(uid);
            if (code != 126 || user.getIntValue("roleId") == 1) {
                store.push((String) uid, push);
            }
        }
    }

    private Object log(String what) {
        JSONObject room = session();
        System.out.println("[box " + room.getString("roomName") + "] " + what);
        return "";
    }

    private Object toggle(String flag) {
        JSONObject room = session();
        room.put(flag, !room.getBooleanValue(flag));
        System.out.println("[box " + room.getString("roomName") + "] " + flag + "=" + room.getBooleanValue(flag));
        return "";
    }

    private Object volume() {
        JSONObject room = session();
        String which = api.intParam("type", 1) == 3 ? "mic" : "music";
        room.put(which, Math.max(0, Math.min(10, room.getIntValue(which) + api.intParam("num", 0))));
        return "";
    }

    Object danmu(String content) {
        JSONObject room = store.rooms.get(api.param("opencode"));
        if (room != null && content != null) {
            room.getJSONArray("danmu").add(content);
            System.out.println("[box " + room.getString("roomName") + "] 弹幕: " + content);
        }
        return "";
    }

    private Object happy() {
        JSONObject room = session();
        JSONObject qifen = store.findIn("qifens", "id", api.param("type"));
        if (qifen == null) {
            throw new Api.Failure(-1, "没有这个气氛");
        }
        System.out.println("[box " + room.getString("roomName") + "] 气氛: " + qifen.getString("name"));
        return "";
    }

    // ---- the song queue --------------------------------------------------------------------

    private JSONObject song(String musicId) {
        JSONObject song = store.findIn("songs", "musicId", musicId);
        if (song == null) {
            throw new Api.Failure(-1, "没有这首歌");
        }
        JSONObject music = new JSONObject(true);
        music.putAll(song);
        music.put("hotNum", store.hotNums.getOrDefault(musicId, 0));
        return music;
    }

    private Object queue(boolean first) {
        JSONObject me = api.me();
        JSONObject room = session();
        JSONArray queue = room.getJSONArray("queue");
        int at = first ? Math.min(1, queue.size()) : queue.size();
        for (String musicId : api.req.all("id")) {
            JSONObject entry = song(musicId);
            entry.put("id", store.nextId());
            entry.put("operator", me.getString("nickname"));
            entry.put("state", 0);
            queue.add(at++, entry);
            store.hotNums.merge(musicId, 1, Integer::sum);
            JSONObject record = song(musicId);
            record.put("id", store.nextId());
            store.history.computeIfAbsent(me.getString("uid"), k -> new ArrayList<>()).add(0, record);
        }
        playHead(queue);
        pushMusic(room, 200);
        return "";
    }

    private static void playHead(JSONArray queue) {
        for (int i = 0; i < queue.size(); i++) {
            queue.getJSONObject(i).put("state", i == 0 ? 1 : 0);
        }
    }

    private int entryIndex(JSONArray queue) {
        String id = api.required("id", "没有这首歌");
        for (int i = 0; i < queue.size(); i++) {
            if (id.equals(queue.getJSONObject(i).getString("id"))) {
                return i;
            }
        }
        throw new Api.Failure(-1, "已点列表里没有这首歌");
    }

    private Object setFirst() {
        JSONObject room = session();
        JSONArray queue = room.getJSONArray("queue");
        int i = entryIndex(queue);
        if (i > 1) {
            queue.add(1, queue.remove(i));
        }
        pushMusic(room, 200);
        return "";
    }

    private Object deleteEntry() {
        JSONObject room = session();
        JSONArray queue = room.getJSONArray("queue");
        queue.remove(entryIndex(queue));
        playHead(queue);
        pushMusic(room, 200);
        return "";
    }

    private Object skip() {
        JSONObject room = session();
        JSONArray queue = room.getJSONArray("queue");
        if (!queue.isEmpty()) {
            queue.remove(0);
        }
        playHead(queue);
        pushMusic(room, 200);
        return "";
    }

    // ---- the catalogue ---------------------------------------------------------------------

    /** Songs whose key is the value ("0" or none: all), as {sum, list}. */
    private Object songs(String key, String value) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : store.seed.getJSONArray("songs")) {
            JSONObject s = (JSONObject) o;
            if (value == null || value.equals("0") || value.equals(s.getString(key))) {
                list.add(song(s.getString("musicId")));
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("sum", list.size());
        result.put("list", api.page(list, 20));
        return result;
    }

    private Object singers() {
        String type = api.param("type");
        List<JSONObject> list = new ArrayList<>();
        for (Object o : store.seed.getJSONArray("singers")) {
            JSONObject s = (JSONObject) o;
            if ("0".equals(type) ? s.getBooleanValue("hot") : s.getString("typeId").equals(type)) {
                list.add(s);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("sum", list.size());
        result.put("list", api.page(list, 20));
        return result;
    }

    private Object search() {
        String key = api.param("key") == null ? "" : api.param("key").trim();
        JSONArray singers = new JSONArray();
        JSONArray songs = new JSONArray();
        if (!key.isEmpty()) {
            for (Object o : store.seed.getJSONArray("singers")) {
                if (((JSONObject) o).getString("singerName").contains(key)) {
                    singers.add(o);
                }
            }
            for (Object o : store.seed.getJSONArray("songs")) {
                JSONObject s = (JSONObject) o;
                if (s.getString("musicName").contains(key) || s.getString("singersName").contains(key)) {
                    songs.add(song(s.getString("musicId")));
                }
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("singerList", singers);
        result.put("musicList", songs);
        return result;
    }

    /** Charts: type 1 by how often songs were chosen, type 2 the newest. */
    private Object chart() {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : store.seed.getJSONArray("songs")) {
            list.add(song(((JSONObject) o).getString("musicId")));
        }
        if ("2".equals(api.param("type"))) {
            java.util.Collections.reverse(list);
        } else {
            list.sort(Comparator.comparingInt((JSONObject s) -> -s.getIntValue("hotNum")));
        }
        JSONObject result = new JSONObject(true);
        result.put("sum", list.size());
        result.put("musicList", api.page(list, 20));
        return result;
    }

    /** The caller's chosen songs, newest first; index 0 and 1 both are the first page. */
    private Object record() {
        List<JSONObject> list = store.history.getOrDefault(api.me().getString("uid"), List.of());
        int size = api.intParam("size", 20);
        int index = Math.max(api.intParam("index", 1), 1);
        int from = Math.min((index - 1) * size, list.size());
        JSONObject result = new JSONObject(true);
        result.put("sum", list.size());
        result.put("musicList", new ArrayList<>(list.subList(from, Math.min(from + size, list.size()))));
        return result;
    }

    private Object deleteRecord() {
        List<String> ids = api.req.all("id");
        store.history.getOrDefault(api.me().getString("uid"), new ArrayList<>()).removeIf(r -> ids.contains(r.getString("id")));
        return "";
    }

    // ---- games -----------------------------------------------------------------------------

    private JSONArray games(String key, String value) {
        JSONArray list = new JSONArray();
        for (Object o : store.seed.getJSONArray("games")) {
            JSONObject g = (JSONObject) o;
            if (key.equals("name") ? g.getString("name").contains(value) : value != null && value.equals(g.getString(key))) {
                list.add(g);
            }
        }
        return list;
    }

    private Object uploadGames() {
        JSONObject room = session();
        JSONArray games = new JSONArray();
        for (String id : api.req.all("content")) {
            if (store.findIn("games", "id", id) == null) {
                throw new Api.Failure(-1, "没有这个游戏");
            }
            games.add(id);
        }
        room.put("games", games);
        pushKpar(room, 123, null);
        return "";
    }

    private Object currentGames() {
        JSONObject room = session();
        JSONArray list = new JSONArray();
        for (Object id : room.getJSONArray("games")) {
            list.add(store.findIn("games", "id", (String) id));
        }
        JSONObject result = new JSONObject(true);
        result.put("gameList", list);
        result.put("nowPlay", room.getString("nowPlay"));
        result.put("nowPause", room.getString("nowPause"));
        result.put("ctime", room.getLongValue("ctime"));
        result.put("state", room.getIntValue("state"));
        return result;
    }

    private void hostOnly() {
        if (api.me().getIntValue("roleId") != 1) {
            throw new Api.Failure(-1, "只有主持人可以操作");
        }
    }

    private Object game(int code, int state, String set, String clear) {
        hostOnly();
        JSONObject room = session();
        String id = api.required("id", "没有这个游戏");
        room.put(set, id);
        room.remove(clear);
        room.put("state", state);
        JSONObject extra = new JSONObject();
        extra.put("id", id);
        pushKpar(room, code, extra);
        return "";
    }

    private Object partyState() {
        JSONObject room = session();
        room.put("state", api.intParam("state", 0));
        JSONObject extra = new JSONObject();
        extra.put("state", room.getIntValue("state"));
        pushKpar(room, 122, extra);
        return "";
    }

    private Object shake() {
        JSONObject room = session();
        JSONArray punishes = store.seed.getJSONArray("punishes");
        JSONObject punish = punishes.getJSONObject(new Random().nextInt(punishes.size()));
        room.put("state", 1);
        JSONObject extra = new JSONObject();
        extra.put("url", punish.getString("imgUrl"));
        extra.put("info", punish.getString("info"));
        pushKpar(room, 126, extra);
        return punish;
    }

    private Object closeParty() {
        hostOnly();
        JSONObject room = session();
        room.put("ended", true);
        pushKpar(room, 121, null);
        pushMusic(room, 201);
        return "";
    }
}
