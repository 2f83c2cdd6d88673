/*
 * Replacement of the app's backend (see KparServer): the HTTP API. Each answer is the app's
 * envelope {"status":{"code","desc"},"returndata":...}; file paths "/files/..." in it become URLs
 * of this server.
 */
package kparserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class Api {

    /** A failure answer: status code and the message the app shows. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    final Store store;

    final KparServer.Request req;

    Api(Store store, KparServer.Request req) {
        this.store = store;
        this.req = req;
    }

    String handle() {
        JSONObject answer = new JSONObject(true);
        JSONObject status = new JSONObject(true);
        Object data;
        try {
            synchronized (store) {
                data = route(req.path.replaceFirst("^/api/", "").replaceFirst("\\.json$", ""));
            }
            status.put("code", 0);
            status.put("desc", "");
        } catch (Failure f) {
            data = null;
            status.put("code", f.code);
            status.put("desc", f.getMessage());
        } catch (RuntimeException e) {
            data = null;
            status.put("code", -1);
            status.put("desc", "参数错误");
        }
        answer.put("status", status);
        answer.put("returndata", data);
        return JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                .replace("\"/files/", "\"" + req.base() + "/files/");
    }

    private Object route(String path) {
        String[] p = path.split("/");
        if (p.length == 2 && (p[0].equals("box") || p[0].equals("music") || p[0].equals("top"))) {
            return new BoxApi(this).route(p[0], p[1]);
        }
        switch (path) {
            case "user/sendSms": return sendSms();
            case "user/register_quick": return registerQuick();
            case "user/login": return login();
            case "user/otherLogin": return otherLogin();
            case "user/register_info": return registerInfo();
            case "user/resetPsw": return resetPsw();
            case "user/updatePsw": return updatePsw();
            case "user/logout": return logout();
            case "user/user_info": return store.pub(user(param("uid")));
            case "user/userfriends_list": return friendsList(user(param("uid")));
            case "user/find": return find();
            case "user/ask_friend": return askFriend();
            case "user/accept_friend": return accept(10);
            case "user/del_friend": return delFriend();
            case "user/fans": return fans();
            case "user/share_call_back": return logged("share", "shareId", "shareType", "idType");
            case "user/report": return logged("report", "type", "rid", "content");
            case "user/sugges": return logged("feedback", "content");
            case "party/subject_list": return store.seed.getJSONArray("subjects");
            case "party/get_ktv_list": return ktvList();
            case "party/mealList": return meals(param("ktvId"));
            case "party/createParty": return createParty(param("stime"), param("etime"), param("ktvId"), param("name"), param("info"),
                    param("sid"), param("cost"), param("mid"), param("groupId"), param("city"));
            case "party/create_party": return createParty(param("begin_time"), param("end_time"), param("shopid"), param("group_name"),
                    param("group_info"), param("party_subject"), param("fee_value"), null, null, param("city"));
            case "party/update_party": return updateParty();
            case "party/party_detail": return partyDetail(param("groupid"));
            case "party/party_list": return partyList();
            case "party/user_party_list": return userParties(true);
            case "party/userJoinPartyList": return userParties(false);
            case "party/myMealList": return page(store.tickets.getOrDefault(me().getString("uid"), List.of()), 20);
            case "party/my_hot_party": return myHotParty();
            case "group/myGroup": case "group/get_group_list_with_uid": return myGroups();
            case "group/groupmumber_list": return store.memberUsers(group(param("groupid")), true);
            case "group/add_best_topic": return addBestTopic();
            case "group/updateBestTopic": return updateBestTopic();
            case "group/deleteBestTopic": return deleteBestTopic();
            case "group/add_user_group": return inviteToGroup();
            case "group/agree_join": return accept(15);
            case "group/user_reqjoin_group": return askToJoin();
            case "group/approval_join": return accept(14);
            case "group/group_prejoin_group": return askToMerge();
            case "group/group_join_group": return accept(13);
            case "group/exit_group": return exitGroup();
            case "group/destroy_group": return destroyGroup();
            case "group/modify_name": return rename();
            case "im/get_groupInfo": return groupInfo(param("groupid"));
            case "im/send_msg": return sendMsg();
            case "im/rev_msg": return store.receive(me().getString("uid"), param("groupid"), param("lastid"));
            case "im/get_unread_msg": return store.undelivered(me().getString("uid"));
            case "file/file_upload": return upload();
            case "soft/startUp": return startUp();
            case "kpar/index": return kparIndex();
            case "kpar/curr_kparuser_list": return singingNow();
            case "kpar/get_ktv_info": return ktvInfo(param("shopid"));
            case "kpar/get_ktvpar_list": case "kpar/curr_kpar_list": return ktvRooms();
            default: throw new Failure(-404, "没有这个接口:" + path);
        }
    }

    // ---- helpers ---------------------------------------------------------------------------

    String param(String key) {
        return req.get(key);
    }

    String required(String key, String desc) {
        String value = param(key);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure(-1, desc);
        }
        return value.trim();
    }

    int intParam(String key, int fallback) {
        try {
            return Integer.parseInt(param(key).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    double number(String key) {
        try {
            return Double.parseDouble(param(key));
        } catch (Exception e) {
            return 0;
        }
    }

    /** The caller, by the x-uid and x-cookie headers. */
    JSONObject me() {
        String uid = req.headers.get("x-uid");
        if (uid == null) {
            throw new Failure(-1, "请先登录");
        }
        if (!store.validSession(uid, req.headers.get("x-cookie"))) {
            throw new Failure(-101, "登录已过期，请重新登录");
        }
        return store.users.get(uid);
    }

    JSONObject user(String uid) {
        JSONObject user = uid == null ? null : store.users.get(uid);
        if (user == null) {
            throw new Failure(-1, "用户不存在");
        }
        return user;
    }

    JSONObject group(String gid) {
        JSONObject group = gid == null ? null : store.groups.get(gid);
        if (group == null) {
            throw new Failure(-2101, "群组不存在");
        }
        return group;
    }

    /** One page (index from 1) of the list. */
    <T> List<T> page(List<T> list, int defaultSize) {
        int size = intParam("size", intParam("page_size", defaultSize));
        int index = Math.max(intParam("index", 1), 1);
        int from = Math.min((index - 1) * size, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    static JSONObject message(int type, JSONObject from, String content) {
        JSONObject msg = new JSONObject(true);
        msg.put("contentType", type);
        msg.put("content", content);
        msg.put("createTime", System.currentTimeMillis());
        if (from != null) {
            msg.put("uid", from.getString("uid"));
            msg.put("user", from);
        }
        return msg;
    }

    /** Writes what the app reports, for whoever reads the server's log. */
    private Object logged(String what, String... keys) {
        StringBuilder line = new StringBuilder("[" + what + "]");
        for (String key : keys) {
            line.append(' ').append(key).append('=').append(param(key));
        }
        System.out.println(line);
        return "";
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ---- users -----------------------------------------------------------------------------

    private JSONObject byMobile(String mobile) {
        for (JSONObject user : store.users.values()) {
            if (mobile.equals(user.getString("mobile"))) {
                return user;
            }
        }
        return null;
    }

    private Object sendSms() {
        String mobile = required("mobile", "请输入手机号");
        boolean exists = byMobile(mobile) != null;
        if ("1".equals(param("type")) && exists) {
            throw new Failure(-1, "该手机号已注册");
        }
        if ("2".equals(param("type")) && !exists) {
            throw new Failure(-1, "该手机号未注册");
        }
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        store.smsCodes.put(mobile, code);
        // In this stub the verification code is only printed to the server's console and no text
        // message reaches the phone, so whoever tests registration or a password reset reads the
        // code from this log line.
        System.out.println("[sms] " + mobile + ": 【开趴】您的验证码是 " + code);
        return "";
    }

    private void checkCode(String mobile) {
        String code = required("code", "请输入验证码");
        if (!code.equals(store.smsCodes.get(mobile))) {
            throw new Failure(-1, "验证码错误");
        }
        store.smsCodes.remove(mobile);
    }

    private static void checkPassword(String password) {
        if (password.length() < 4 || password.length() > 14) {
            throw new Failure(-1, "密码必须4-14位");
        }
    }

    private JSONObject newUser(String nickname) {
        JSONObject user = new JSONObject(true);
        user.put("uid", store.nextId());
        user.put("nickname", nickname);
        user.put("faceUrl", "");
        user.put("middlefaceUrl", "");
        user.put("gender", 0);
        user.put("roleId", 0);
        store.users.put(user.getString("uid"), user);
        return user;
    }

    private JSONObject signIn(JSONObject user) {
        user.put("cookie", store.token());
        return store.me(user);
    }

    private Object registerQuick() {
        String mobile = required("user_name", "请输入手机号");
        String password = required("password", "请输入密码");
        checkPassword(password);
        if (byMobile(mobile) != null) {
            throw new Failure(-1, "该手机号已注册");
        }
        checkCode(mobile);
        JSONObject user = newUser("");
        user.put("mobile", mobile);
        user.put("password", password);
        return signIn(user);
    }

    private Object login() {
        JSONObject user = byMobile(required("user_name", "请输入手机号"));
        if (user == null || !String.valueOf(param("password")).equals(user.getString("password"))) {
            throw new Failure(-1, "手机号或密码错误");
        }
        return signIn(user);
    }

    private Object otherLogin() {
        String origin = required("origin", "登录方式不明");
        String uuid = required("uuid", "登录失败");
        for (JSONObject user : store.users.values()) {
            if ((origin + ":" + uuid).equals(user.getString("openId"))) {
                return signIn(user);
            }
        }
        JSONObject user = newUser(param("nick_name") == null ? "" : param("nick_name"));
        user.put("openId", origin + ":" + uuid);
        user.put("faceUrl", param("head_img") == null ? "" : param("head_img"));
        user.put("middlefaceUrl", user.getString("faceUrl"));
        user.put("gender", intParam("gender", 0));
        return signIn(user);
    }

    private Object registerInfo() {
        JSONObject user = me();
        byte[] face = req.files.get("faceimg");
        if (face != null) {
            String url = "/files/" + store.saveFile(face, ".png");
            user.put("faceUrl", url);
            user.put("middlefaceUrl", url);
        }
        for (String key : new String[]{"nickname", "province", "city", "info"}) {
            if (param(key) != null) {
                user.put(key, param(key));
            }
        }
        if (param("birthday") != null) {
            user.put("birthday", Long.parseLong(param("birthday")));
        }
        if (param("gender") != null) {
            user.put("gender", intParam("gender", 0));
        }
        return store.me(user);
    }

    private Object resetPsw() {
        String mobile = required("mobile", "请输入手机号");
        JSONObject user = byMobile(mobile);
        if (user == null) {
            throw new Failure(-1, "该手机号未注册");
        }
        checkCode(mobile);
        String password = required("newPsw", "请输入新密码");
        checkPassword(password);
        user.put("password", password);
        user.remove("cookie");
        store.logout(user.getString("uid"));
        return "";
    }

    private Object updatePsw() {
        JSONObject user = me();
        if (!String.valueOf(param("oldPsw")).equals(user.getString("password"))) {
            throw new Failure(-1, "旧密码错误");
        }
        String password = required("newPsw", "请输入新密码");
        checkPassword(password);
        user.put("password", password);
        return "";
    }

    private Object logout() {
        JSONObject user = me();
        user.remove("cookie");
        return "";
    }

    private JSONArray friendsList(JSONObject user) {
        JSONArray list = new JSONArray();
        for (Object uid : store.friends(user)) {
            list.add(store.pub(store.users.get(uid)));
        }
        return list;
    }

    private Object find() {
        String key = required("key", "请输入要搜索的关键字");
        JSONArray list = new JSONArray();
        for (JSONObject user : store.users.values()) {
            if (key.equals(user.getString("mobile")) || key.equals(user.getString("uid"))
                    || (user.getString("nickname") != null && user.getString("nickname").contains(key))) {
                list.add(store.pub(user));
            }
        }
        return list;
    }

    private JSONObject request(int type, String from, String to, String groupId, String slaveGroupId) {
        for (JSONObject r : store.requests.values()) {
            if (r.getIntValue("type") == type && from.equals(r.getString("from")) && to.equals(r.getString("to"))
                    && String.valueOf(groupId).equals(String.valueOf(r.getString("groupId")))) {
                return r;
            }
        }
        JSONObject r = new JSONObject();
        r.put("type", type);
        r.put("from", from);
        r.put("to", to);
        r.put("groupId", groupId);
        r.put("slaveGroupId", slaveGroupId);
        return r;
    }

    /** Tells a user of a request, whose contentId is the one to accept it with. */
    private void sendRequest(JSONObject r, String conversation, String content) {
        JSONObject msg = message(r.getIntValue("type"), store.pub(store.users.get(r.getString("from"))), content);
        msg.put("mastGroupId", r.getString("groupId"));
        msg.put("slaveGroupId", r.getString("slaveGroupId"));
        store.requests.put(store.deliver(r.getString("to"), conversation, msg), r);
    }

    private Object askFriend() {
        JSONObject me = me();
        JSONObject friend = user(required("friend_uid", "用户不存在"));
        String uid = me.getString("uid");
        if (uid.equals(friend.getString("uid")) || store.friends(me).contains(friend.getString("uid"))) {
            throw new Failure(-1, "你们已经是好友了");
        }
        sendRequest(request(10, uid, friend.getString("uid"), null, null), Store.friendConversation(uid, friend.getString("uid")),
                me.getString("nickname") + "请求加你为好友");
        return "";
    }

    /** Accepts the caller's request of this type (contentId): friend 10, invitation 15, join 14, merge 13. */
    private Object accept(int type) {
        JSONObject me = me();
        String contentId = required("contentId", "申请不存在");
        JSONObject r = store.requests.get(contentId);
        if (r == null || r.getIntValue("type") != type || !me.getString("uid").equals(r.getString("to"))) {
            throw new Failure(-1, "申请不存在或已处理");
        }
        store.requests.remove(contentId);
        String from = r.getString("from");
        if (type == 10) {
            JSONObject other = user(from);
            if (!store.friends(me).contains(from)) {
                store.friends(me).add(from);
                store.friends(other).add(me.getString("uid"));
            }
            store.deliver(from, Store.friendConversation(from, me.getString("uid")),
                    message(11, store.pub(me), me.getString("nickname") + "已经同意了你的好友请求"));
            return "";
        }
        JSONObject group = group(r.getString("groupId"));
        List<String> joining = new ArrayList<>();
        if (type == 15) {
            joining.add(me.getString("uid"));
        } else if (type == 14) {
            joining.add(from);
        } else {
            JSONObject slave = group(r.getString("slaveGroupId"));
            for (Object uid : store.members(slave)) {
                joining.add((String) uid);
            }
        }
        for (String uid : joining) {
            if (!store.members(group).contains(uid)) {
                store.members(group).add(uid);
            }
        }
        JSONObject who = store.pub(user(joining.get(0)));
        JSONObject notice = message(18, who, (type == 13 ? "两个群已合并" : who.getString("nickname") + "加入了群组"));
        notice.put("mastGroupId", group.getString("groupId"));
        toOthers(me, group, notice);
        return "";
    }

    private Object delFriend() {
        JSONObject me = me();
        String fuid = required("fuid", "用户不存在");
        JSONObject other = user(fuid);
        store.friends(me).remove(fuid);
        store.friends(other).remove(me.getString("uid"));
        store.deliver(fuid, Store.friendConversation(fuid, me.getString("uid")), message(12, store.pub(me), ""));
        return "";
    }

    private Object fans() {
        String uid = me().getString("uid");
        JSONArray list = new JSONArray();
        for (JSONObject r : store.requests.values()) {
            if (r.getIntValue("type") == 10 && uid.equals(r.getString("to"))) {
                list.add(store.pub(store.users.get(r.getString("from"))));
            }
        }
        return list;
    }

    // ---- parties and groups ----------------------------------------------------------------

    private JSONArray ktvList() {
        JSONArray list = new JSONArray();
        String city = param("city");
        for (Object o : store.seed.getJSONArray("ktvs")) {
            JSONObject ktv = (JSONObject) o;
            if (city == null || city.isEmpty() || city.equals(ktv.getString("city"))) {
                list.add(ktvInfo(ktv.getString("shopId")));
            }
        }
        return list;
    }

    private JSONObject ktvInfo(String shopId) {
        JSONObject ktv = store.findIn("ktvs", "shopId", shopId);
        if (ktv == null) {
            throw new Failure(-1, "没有这家KTV");
        }
        JSONObject k = new JSONObject(true);
        k.putAll(ktv);
        k.remove("rooms");
        k.remove("meals");
        k.put("ktvId", shopId);
        return k;
    }

    private JSONArray meals(String ktvId) {
        JSONObject ktv = store.findIn("ktvs", "shopId", ktvId);
        if (ktv == null) {
            throw new Failure(-1, "没有这家KTV");
        }
        return ktv.getJSONArray("meals");
    }

    private Object createParty(String stime, String etime, String ktvId, String name, String info, String sid, String cost,
                               String mid, String groupId, String city) {
        JSONObject me = me();
        JSONObject ktv = store.findIn("ktvs", "shopId", ktvId);
        if (ktv == null || stime == null || etime == null || name == null || name.trim().isEmpty()) {
            throw new Failure(-1, "创建失败");
        }
        JSONObject group = groupId == null || groupId.isEmpty() ? null : store.groups.get(groupId);
        if (group == null) {
            group = new JSONObject(true);
            group.put("groupId", store.nextId());
            group.put("uid", me.getString("uid"));
            store.members(group).add(me.getString("uid"));
            store.groups.put(group.getString("groupId"), group);
        } else if (!me.getString("uid").equals(group.getString("uid"))) {
            throw new Failure(-1, "只有群主才可以群内建趴哦");
        }
        String id = group.getString("groupId");
        JSONObject subject = store.findIn("subjects", "id", sid);
        group.put("id", id);
        group.put("groupName", name);
        group.put("groupInfostr", info);
        group.put("groupSubject", sid);
        group.put("groupType", 0);
        group.put("imgUrl", subject == null ? "" : subject.getJSONArray("imgList").getJSONObject(0).getString("bigUrl"));
        group.put("ktvName", ktv.getString("ktvName"));
        group.put("shopid", ktvId);
        group.put("city", city == null ? ktv.getString("city") : city);
        group.put("lat", ktv.getDoubleValue("lat"));
        group.put("lng", ktv.getDoubleValue("lng"));
        group.put("startTime", Long.parseLong(stime));
        group.put("beginTime", Long.parseLong(stime));
        group.put("lastTime", Long.parseLong(stime));
        group.put("endTime", Long.parseLong(etime));
        group.put("createTime", System.currentTimeMillis());
        group.put("feeValue", cost == null ? 0 : Integer.parseInt(cost));
        group.put("state", 0);
        JSONObject meal = mid == null ? null : findMeal(ktv, mid);
        if (meal != null) {
            JSONObject ticket = new JSONObject(true);
            ticket.put("id", store.nextId());
            ticket.put("ktvName", ktv.getString("ktvName"));
            ticket.put("ktvImg", ktv.getString("imgUrl"));
            ticket.put("name", meal.getString("name"));
            ticket.put("newPrice", meal.getString("newPrice"));
            ticket.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            store.tickets.computeIfAbsent(me.getString("uid"), k -> new ArrayList<>()).add(ticket);
        }
        JSONObject party = new JSONObject();
        party.put("id", id);
        return party;
    }

    private static JSONObject findMeal(JSONObject ktv, String mid) {
        for (Object o : ktv.getJSONArray("meals")) {
            if (mid.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject party(String id) {
        JSONObject group = group(id);
        if (!group.containsKey("startTime")) {
            throw new Failure(-1, "趴场不存在");
        }
        return group;
    }

    private Object updateParty() {
        JSONObject me = me();
        JSONObject party = party(param("groupid"));
        if (!me.getString("uid").equals(party.getString("uid"))) {
            throw new Failure(-1, "只有群主可以修改");
        }
        String[][] fields = {{"group_name", "groupName"}, {"group_info", "groupInfostr"}, {"party_subject", "groupSubject"}, {"img_url", "imgUrl"}};
        for (String[] f : fields) {
            if (param(f[0]) != null) {
                party.put(f[1], param(f[0]));
            }
        }
        if (param("begin_time") != null) {
            party.put("startTime", Long.parseLong(param("begin_time")));
            party.put("beginTime", Long.parseLong(param("begin_time")));
        }
        if (param("end_time") != null) {
            party.put("endTime", Long.parseLong(param("end_time")));
        }
        if (param("fee_value") != null) {
            party.put("feeValue", intParam("fee_value", 0));
        }
        return "";
    }

    private JSONObject partyDetail(String id) {
        JSONObject party = new JSONObject(true);
        party.putAll(party(id));
        party.remove("members");
        party.put("userList", store.memberUsers(party(id), false));
        party.put("partyDetailName", party.getString("groupName"));
        if (!party.containsKey("bestTopiclist")) {
            party.put("bestTopiclist", new JSONArray());
        }
        return party;
    }

    private List<JSONObject> parties(String city) {
        List<JSONObject> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JSONObject group : store.groups.values()) {
            if (group.containsKey("startTime") && group.getLongValue("endTime") > now
                    && (city == null || city.isEmpty() || city.equals(group.getString("city")))) {
                list.add(group);
            }
        }
        return list;
    }

    /** Tab 0 is all parties in the chosen order (1 distance, 2 time, 3 price); tab 1 the fullest; tab 2 the newest. */
    private Object partyList() {
        List<JSONObject> list = parties(param("city"));
        int type = intParam("party_type", 0);
        int order = intParam("order_type", 0);
        double lat = number("lat");
        double lng = number("lng");
        Comparator<JSONObject> comparator;
        if (type == 1) {
            comparator = Comparator.comparingInt((JSONObject g) -> -store.members(g).size());
        } else if (type == 2) {
            comparator = Comparator.comparingLong((JSONObject g) -> -g.getLongValue("createTime"));
        } else if (order == 1) {
            comparator = Comparator.comparingDouble((JSONObject g) -> distance(lat, lng, g.getDoubleValue("lat"), g.getDoubleValue("lng")));
        } else if (order == 3) {
            comparator = Comparator.comparingInt((JSONObject g) -> g.getIntValue("feeValue"));
        } else {
            comparator = Comparator.comparingLong((JSONObject g) -> g.getLongValue("startTime"));
        }
        list.sort(comparator);
        return summaries(page(list, 20));
    }

    private JSONArray summaries(List<JSONObject> groups) {
        JSONArray result = new JSONArray();
        for (JSONObject group : groups) {
            JSONObject p = new JSONObject(true);
            p.putAll(group);
            p.remove("members");
            result.add(p);
        }
        return result;
    }

    private Object userParties(boolean organised) {
        String uid = required("uid", "用户不存在");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject group : store.groups.values()) {
            boolean owner = uid.equals(group.getString("uid"));
            if (group.containsKey("startTime") && (organised ? owner : !owner && store.members(group).contains(uid))) {
                list.add(group);
            }
        }
        list.sort(Comparator.comparingLong((JSONObject g) -> -g.getLongValue("startTime")));
        return summaries(page(list, 20));
    }

    private Object myHotParty() {
        String uid = me().getString("uid");
        String shopId = param("shopid");
        JSONArray list = new JSONArray();
        for (JSONObject group : parties(null)) {
            if (uid.equals(group.getString("uid")) && shopId != null && shopId.equals(group.getString("shopid"))) {
                JSONObject g = new JSONObject(true);
                g.put("groupId", group.getString("groupId"));
                g.put("groupName", group.getString("groupName"));
                list.add(g);
            }
        }
        return list;
    }

    private Object myGroups() {
        JSONArray list = new JSONArray();
        for (JSONObject group : store.groupsOf(me().getString("uid"))) {
            JSONObject g = new JSONObject(true);
            g.put("id", group.getString("groupId"));
            g.put("groupId", group.getString("groupId"));
            g.put("groupName", group.getString("groupName"));
            g.put("uid", group.getString("uid"));
            list.add(g);
        }
        return list;
    }

    private JSONObject ownedParty(String id) {
        JSONObject party = party(id);
        if (!me().getString("uid").equals(party.getString("uid"))) {
            throw new Failure(-1, "只有群主可以修改图片");
        }
        if (!party.containsKey("bestTopiclist")) {
            party.put("bestTopiclist", new JSONArray());
        }
        return party;
    }

    private JSONObject topic(String imgkey) {
        if (imgkey == null || store.file(imgkey) == null) {
            throw new Failure(-1, "图片不存在");
        }
        JSONObject topic = new JSONObject(true);
        topic.put("id", store.nextId());
        topic.put("iconUrl", "/files/" + imgkey);
        topic.put("sourceUrl", "/files/" + imgkey);
        topic.put("type", 1);
        return topic;
    }

    private Object addBestTopic() {
        ownedParty(param("groupid")).getJSONArray("bestTopiclist").add(topic(param("imgkey")));
        return "";
    }

    private Object updateBestTopic() {
        JSONArray topics = ownedParty(param("groupId")).getJSONArray("bestTopiclist");
        for (int i = 0; i < topics.size(); i++) {
            if (topics.getJSONObject(i).getString("id").equals(param("id"))) {
                topics.set(i, topic(param("imgkey")));
                return "";
            }
        }
        throw new Failure(-1, "图片不存在");
    }

    private Object deleteBestTopic() {
        String id = required("id", "图片不存在");
        String uid = me().getString("uid");
        for (JSONObject group : store.groups.values()) {
            JSONArray topics = group.getJSONArray("bestTopiclist");
            if (topics != null && uid.equals(group.getString("uid")) && topics.removeIf(t -> id.equals(((JSONObject) t).getString("id")))) {
                return "";
            }
        }
        throw new Failure(-1, "删除失败");
    }

    private Object inviteToGroup() {
        JSONObject me = me();
        JSONObject group = group(param("groupid"));
        if (!store.members(group).contains(me.getString("uid"))) {
            throw new Failure(-1, "你不在这个群里");
        }
        for (String fuid : req.all("fuid")) {
            user(fuid);
            if (!store.members(group).contains(fuid)) {
                sendRequest(request(15, me.getString("uid"), fuid, group.getString("groupId"), null), group.getString("groupId"),
                        me.getString("nickname") + "邀请你加入" + group.getString("groupName"));
            }
        }
        return "";
    }

    private Object askToJoin() {
        JSONObject me = me();
        JSONObject group = group(param("groupid"));
        if (store.members(group).contains(me.getString("uid"))) {
            throw new Failure(-1, "你已经在这个群里了");
        }
        sendRequest(request(14, me.getString("uid"), group.getString("uid"), group.getString("groupId"), null), group.getString("groupId"),
                me.getString("nickname") + "申请加入" + group.getString("groupName"));
        return "";
    }

    /** The caller's group (togroupid) asks to merge into the viewed party's group (groupid). */
    private Object askToMerge() {
        JSONObject me = me();
        JSONObject mast = group(param("groupid"));
        JSONObject slave = group(param("togroupid"));
        if (!me.getString("uid").equals(slave.getString("uid"))) {
            throw new Failure(-1, "只有群主可以申请合群");
        }
        sendRequest(request(13, me.getString("uid"), mast.getString("uid"), mast.getString("groupId"), slave.getString("groupId")),
                mast.getString("groupId"), slave.getString("groupName") + "申请与" + mast.getString("groupName") + "合群");
        return "";
    }

    private Object exitGroup() {
        JSONObject me = me();
        JSONObject group = group(param("groupid"));
        String fuid = param("fuid");
        String leaving = fuid == null || fuid.isEmpty() ? me.getString("uid") : fuid;
        if (!leaving.equals(me.getString("uid")) && !me.getString("uid").equals(group.getString("uid"))) {
            throw new Failure(-1, "只有群主可以移除成员");
        }
        if (!store.members(group).remove(leaving)) {
            throw new Failure(-1, "不在群组中");
        }
        String gid = group.getString("groupId");
        JSONObject removed = message(16, null, leaving.equals(me.getString("uid")) ? "你已退出" + group.getString("groupName") : "你已被移出" + group.getString("groupName"));
        removed.put("mastGroupId", gid);
        if (!leaving.equals(me.getString("uid"))) {
            store.deliver(leaving, gid, removed);
        }
        JSONObject left = message(17, store.pub(user(leaving)), user(leaving).getString("nickname") + "退出了群组");
        left.put("mastGroupId", gid);
        toOthers(me, group, left);
        return "";
    }

    private Object destroyGroup() {
        JSONObject me = me();
        JSONObject group = group(param("groupid"));
        if (!me.getString("uid").equals(group.getString("uid"))) {
            throw new Failure(-1, "只有群主可以解散群组");
        }
        store.groups.remove(group.getString("groupId"));
        JSONObject notice = message(19, null, group.getString("groupName") + "已解散");
        notice.put("mastGroupId", group.getString("groupId"));
        toOthers(me, group, notice);
        return "";
    }

    private Object rename() {
        JSONObject me = me();
        JSONObject group = group(param("groupId"));
        String name = required("newName", "群名不能为空");
        if (!store.members(group).contains(me.getString("uid"))) {
            throw new Failure(-1, "你不在这个群里");
        }
        group.put("groupName", name);
        JSONObject notice = message(21, store.pub(me), me.getString("nickname") + "将群名改为" + name);
        notice.put("mastGroupId", group.getString("groupId"));
        for (Object uid : store.members(group)) {
            store.deliver((String) uid, group.getString("groupId"), notice);
        }
        return "";
    }

    /** Delivers the message in the group's conversation to each member but me. */
    private void toOthers(JSONObject me, JSONObject group, JSONObject message) {
        for (Object uid : store.members(group)) {
            if (!uid.equals(me.getString("uid"))) {
                store.deliver((String) uid, group.getString("groupId"), message);
            }
        }
    }

    JSONObject groupInfo(String gid) {
        JSONObject group = group(gid);
        JSONObject info = new JSONObject(true);
        info.put("id", group.getString("groupId"));
        info.put("groupId", group.getString("groupId"));
        info.put("groupName", group.getString("groupName"));
        info.put("uid", group.getString("uid"));
        info.put("users", store.memberUsers(group, true));
        return info;
    }

    // ---- messages and files ----------------------------------------------------------------

    private Object sendMsg() {
        JSONObject me = me();
        String id = required("id", "发送失败");
        int type = intParam("msg_type", 0);
        JSONObject msg = message(type, store.pub(me), param("content"));
        byte[] file = req.files.get("file_bytes");
        if (file != null) {
            msg.put("mediaUrl", "/files/" + store.saveFile(file, type == 1 ? ".png" : type == 2 ? ".mp4" : ".amr"));
            msg.put("iconUrl", type == 1 ? msg.getString("mediaUrl") : "");
        }
        byte[] icon = req.files.get("file_icon");
        if (icon != null) {
            msg.put("iconUrl", "/files/" + store.saveFile(icon, ".png"));
        }
        if (type != 0 && file == null) {
            throw new Failure(-1, "发送失败");
        }
        if (intParam("utype", 0) == 1) {
            JSONObject group = group(id);
            if (!store.members(group).contains(me.getString("uid"))) {
                throw new Failure(-1, "你不在这个群里");
            }
            toOthers(me, group, msg);
            if (param("opencode") != null) {
                new BoxApi(this).danmu(param("content"));
            }
        } else {
            user(id);
            if (!store.friends(me).contains(id)) {
                throw new Failure(-1, "你们还不是好友");
            }
            store.deliver(id, Store.friendConversation(id, me.getString("uid")), msg);
        }
        JSONObject result = new JSONObject();
        result.put("createTime", msg.getLongValue("createTime"));
        return result;
    }

    private Object upload() {
        byte[] bytes = req.files.get("name");
        if (bytes == null) {
            throw new Failure(-1, "上传失败");
        }
        JSONObject file = new JSONObject();
        file.put("name", store.saveFile(bytes, ".png"));
        return file;
    }

    private Object startUp() {
        JSONObject result = new JSONObject();
        result.put("newSoft", store.seed.getJSONObject("newSoft"));
        return result;
    }

    // ---- KTVs ------------------------------------------------------------------------------

    /** The city's KTVs that have parties, nearest first, with their parties (groups). */
    private Object kparIndex() {
        double lat = number("lat");
        double lng = number("lng");
        List<JSONObject> result = new ArrayList<>();
        for (Object o : store.seed.getJSONArray("ktvs")) {
            JSONObject ktv = (JSONObject) o;
            JSONArray list = new JSONArray();
            for (JSONObject party : parties(param("city"))) {
                if (ktv.getString("shopId").equals(party.getString("shopid"))) {
                    JSONObject g = new JSONObject(true);
                    g.put("id", party.getString("groupId"));
                    g.put("groupName", party.getString("groupName"));
                    g.put("groupInfo", party.getString("groupInfostr"));
                    g.put("ulist", store.memberUsers(party, false));
                    list.add(g);
                }
            }
            if (!list.isEmpty()) {
                JSONObject groups = new JSONObject(true);
                groups.put("ktvName", ktv.getString("ktvName"));
                groups.put("shopId", ktv.getString("shopId"));
                groups.put("lat", ktv.getString("lat"));
                groups.put("lng", ktv.getString("lng"));
                groups.put("size", list.size());
                groups.put("list", list);
                result.add(groups);
            }
        }
        result.sort(Comparator.comparingDouble((JSONObject k) -> distance(lat, lng, k.getDoubleValue("lat"), k.getDoubleValue("lng"))));
        return page(result, 5);
    }

    /** The users bound to a room now, with their KTV. */
    private Object singingNow() {
        JSONArray list = new JSONArray();
        for (JSONObject room : store.rooms.values()) {
            JSONObject ktv = store.findIn("ktvs", "shopId", room.getString("shopId"));
            if (room.getBooleanValue("ended") || ktv == null || (param("city") != null && !param("city").equals(ktv.getString("city")))) {
                continue;
            }
            for (Object uid : room.getJSONArray("bound")) {
                JSONObject b = new JSONObject(true);
                b.put("id", uid);
                b.put("faceUrl", store.users.get(uid).getString("faceUrl"));
                b.put("ktvName", ktv.getString("ktvName"));
                b.put("shopId", ktv.getString("shopId"));
                list.add(b);
            }
        }
        return list;
    }

    /** A KTV's parties: state 1 those going on now, 0 those to come; by the cursor page_lastid. */
    private Object ktvRooms() {
        long now = System.currentTimeMillis();
        boolean inProgress = intParam("state", 1) == 1;
        long lastId = Long.parseLong(param("page_lastid") == null ? "0" : param("page_lastid"));
        JSONArray list = new JSONArray();
        for (JSONObject party : parties(null)) {
            boolean going = party.getLongValue("startTime") <= now;
            long id = Long.parseLong(party.getString("groupId"));
            if ((param("shopid") == null || param("shopid").equals(party.getString("shopid"))) && going == inProgress && id > lastId
                    && list.size() < intParam("page_size", 20)) {
                JSONObject room = new JSONObject(true);
                room.put("roomId", party.getString("groupId"));
                room.put("groupId", party.getString("groupId"));
                JSONArray imgs = new JSONArray();
                for (Object u : store.memberUsers(party, false)) {
                    imgs.add(((JSONObject) u).getString("faceUrl"));
                }
                room.put("imgs", imgs);
                list.add(room);
            }
        }
        return list;
    }
}
