/*
 * Replacement of the app's backend (see KparServer): its state, kept in memory for the run and
 * seeded from seed.json, and the pushes to the connected apps.
 */
package kparserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

class Store {

    final JSONObject seed;

    final Map<String, JSONObject> users = new LinkedHashMap<>();

    /** Groups by id; a party is a group with a start time (its id is the group's id). */
    final Map<String, JSONObject> groups = new LinkedHashMap<>();

    /** Friend, join, invitation and merge requests by contentId. */
    final Map<String, JSONObject> requests = new HashMap<>();

    final Map<String, String> smsCodes = new HashMap<>();

    /** Room sessions by opencode. */
    final Map<String, JSONObject> rooms = new HashMap<>();

    final Map<String, List<JSONObject>> history = new HashMap<>();

    final Map<String, Integer> hotNums = new HashMap<>();

    final Map<String, List<JSONObject>> tickets = new HashMap<>();

    private final Map<String, List<JSONObject>> inbox = new HashMap<>();

    private final Map<String, PushChannel> channels = new HashMap<>();

    private final Map<String, byte[]> files = new HashMap<>();

    private final Path home;

    private final AtomicLong ids = new AtomicLong(10000);

    private final SecureRandom random = new SecureRandom();

    Store(Path home) {
        this.home = home;
        seed = JSON.parseObject(new String(KparServer.read(home.resolve("seed.json")), StandardCharsets.UTF_8));
        for (Object o : seed.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            users.put(user.getString("uid"), user);
        }
        for (Object o : seed.getJSONArray("parties")) {
            JSONObject party = (JSONObject) o;
            long now = System.currentTimeMillis();
            party.put("startTime", now + party.getLongValue("startInHours") * 3600 * 1000);
            party.put("beginTime", party.getLongValue("startTime"));
            party.put("lastTime", party.getLongValue("startTime"));
            party.put("endTime", party.getLongValue("startTime") + 3 * 3600 * 1000);
            party.put("createTime", now);
            party.remove("startInHours");
            groups.put(party.getString("groupId"), party);
        }
    }

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    synchronized boolean validSession(String uid, String cookie) {
        JSONObject user = users.get(uid);
        return user != null && cookie != null && cookie.equals(user.getString("cookie"));
    }

    /** The user as others see it. */
    JSONObject pub(JSONObject user) {
        JSONObject u = new JSONObject(new LinkedHashMap<>(user));
        u.remove("password");
        u.remove("cookie");
        u.remove("mobile");
        u.remove("friends");
        u.put("friendNum", user.getJSONArray("friends") == null ? 0 : user.getJSONArray("friends").size());
        u.put("groupNum", groupsOf(user.getString("uid")).size());
        long birthday = user.getLongValue("birthday");
        if (birthday > 0) {
            u.put("age", (int) ((System.currentTimeMillis() - birthday) / (365.25 * 24 * 3600 * 1000)));
        }
        return u;
    }

    /** The user as themselves, with the session cookie. */
    JSONObject me(JSONObject user) {
        JSONObject u = pub(user);
        u.put("cookie", user.getString("cookie"));
        return u;
    }

    JSONArray friends(JSONObject user) {
        JSONArray friends = user.getJSONArray("friends");
        if (friends == null) {
            friends = new JSONArray();
            user.put("friends", friends);
        }
        return friends;
    }

    List<JSONObject> groupsOf(String uid) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject group : groups.values()) {
            if (members(group).contains(uid)) {
                result.add(group);
            }
        }
        return result;
    }

    JSONArray members(JSONObject group) {
        JSONArray members = group.getJSONArray("members");
        if (members == null) {
            members = new JSONArray();
            group.put("members", members);
        }
        return members;
    }

    /** The members as users; with owner, the owner gets roleId 1. */
    JSONArray memberUsers(JSONObject group, boolean owner) {
        JSONArray list = new JSONArray();
        for (Object uid : members(group)) {
            JSONObject user = users.get(uid);
            if (user != null) {
                JSONObject u = pub(user);
                if (owner) {
                    u.put("roleId", uid.equals(group.getString("uid")) ? 1 : 0);
                }
                list.add(u);
            }
        }
        return list;
    }

    /** The conversation id of two users: the shorter uid first, then the smaller. */
    static String friendConversation(String a, String b) {
        if (a.length() != b.length()) {
            return a.length() < b.length() ? a + "_" + b : b + "_" + a;
        }
        return a.compareTo(b) <= 0 ? a + "_" + b : b + "_" + a;
    }

    /**
     * Puts a message into the user's inbox under the conversation and tells the user's app; gives
     * the message's contentId.
     */
    synchronized String deliver(String toUid, String conversation, JSONObject message) {
        JSONObject msg = new JSONObject(new LinkedHashMap<>(message));
        String contentId = nextId();
        msg.put("contentId", contentId);
        msg.putIfAbsent("createTime", System.currentTimeMillis());
        JSONObject entry = new JSONObject();
        entry.put("conversation", conversation);
        entry.put("message", msg);
        inbox.computeIfAbsent(toUid, k -> new ArrayList<>()).add(entry);
        JSONObject push = new JSONObject();
        push.put("mtype", 1);
        JSONObject body = new JSONObject();
        body.put("groupid", conversation);
        body.put("contentid", contentId);
        push.put("message", body);
        push(toUid, push);
        return contentId;
    }

    /** The user's undelivered messages of the conversation from contentId lastId on, now delivered. */
    synchronized JSONArray receive(String uid, String conversation, String lastId) {
        JSONArray result = new JSONArray();
        long from = lastId == null || lastId.isEmpty() ? 0 : Long.parseLong(lastId);
        for (JSONObject entry : inbox.getOrDefault(uid, List.of())) {
            JSONObject msg = entry.getJSONObject("message");
            if (!entry.getBooleanValue("delivered") && conversation.equals(entry.getString("conversation")) && msg.getLongValue("contentId") >= from) {
                entry.put("delivered", true);
                result.add(msg);
            }
        }
        return result;
    }

    synchronized JSONArray undelivered(String uid) {
        JSONArray result = new JSONArray();
        for (JSONObject entry : inbox.getOrDefault(uid, List.of())) {
            if (!entry.getBooleanValue("delivered")) {
                result.add(entry.getJSONObject("message"));
            }
        }
        return result;
    }

    synchronized void push(String uid, JSONObject message) {
        PushChannel channel = channels.get(uid);
        if (channel != null) {
            channel.send("newmsg:" + message.toJSONString());
        }
    }

    synchronized void connect(String uid, PushChannel channel) {
        PushChannel old = channels.put(uid, channel);
        if (old != null && old != channel) {
            old.close();
        }
    }

    synchronized void disconnect(String uid, PushChannel channel) {
        channels.remove(uid, channel);
    }

    /** Ends the user's session: the app of an old connection is told to log out. */
    synchronized void logout(String uid) {
        PushChannel channel = channels.remove(uid);
        if (channel != null) {
            channel.send("bye:1");
            channel.close();
        }
    }

    synchronized String saveFile(byte[] bytes, String suffix) {
        String key = nextId() + suffix;
        files.put(key, bytes);
        return key;
    }

    synchronized byte[] file(String key) {
        byte[] bytes = files.get(key);
        if (bytes == null && !key.contains("/") && !key.contains("..")) {
            bytes = KparServer.read(home.resolve("files").resolve(key));
        }
        return bytes;
    }

    JSONObject findIn(String catalogue, String key, String value) {
        for (Object o : seed.getJSONArray(catalogue)) {
            JSONObject item = (JSONObject) o;
            if (value != null && value.equals(item.getString(key))) {
                return item;
            }
        }
        return null;
    }
}
