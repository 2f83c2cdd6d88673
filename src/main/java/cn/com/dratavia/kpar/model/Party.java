/*
 * Gathers everything about one party in one bean: its group, a uid and a list of users, an image
 * as url or data, the KTV room and shop, a city and a position, five timestamps, a fee and a
 * state. It has no logic; every value is stored and returned as given. Both lists are kept by
 * reference, so a caller that changes a list it passed in also changes this party.
 */
package cn.com.dratavia.kpar.model;

import java.util.List;

public class Party {

    private String id;

    private String groupId;

    private String groupName;

    private String groupInfostr;

    private String groupSubject;

    private int groupType;

    /**
     * Stored apart from userList; nothing here makes sure it matches one of those users' uids.
     */
    private String uid;

    /**
     * Null until set. User equality goes by uid, so contains and remove on this list match users
     * by uid alone.
     */
    private List<User> userList;

    /**
     * Null until set, like userList.
     */
    private List<BestTopic> bestTopiclist;

    private String imgUrl;

    /**
     * Text kept beside imgUrl; nothing here says which of the two is filled, so readers should
     * handle either one being null.
     */
    private String imgData;

    private String ktvName;

    /**
     * roomCode and roomid are two separate strings. Nothing here ties them to a Room object, even
     * though Room carries fields of the same names.
     */
    private String roomCode;

    private String roomid;

    private String shopid;

    private String city;

    /**
     * Doubles here, while KtvSimple keeps lat and lng as strings, so copying between the two needs
     * a parse or a format; unset, they read 0.0.
     */
    private double lat;

    private double lng;

    /**
     * Each of the five times is 0 until set, and no order among them is checked, so an endTime
     * before startTime is stored as given.
     */
    private long startTime;

    private long beginTime;

    private long endTime;

    private long createTime;

    private long lastTime;

    /**
     * 0 until set, so a fee that was set to 0 can't be told apart from one never set.
     */
    private int feeValue;

    /**
     * An int code, 0 until set; the values it takes come from the code that sets it.
     */
    private int state;

    private String partyDetailName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupInfostr() {
        return groupInfostr;
    }

    public void setGroupInfostr(String groupInfostr) {
        this.groupInfostr = groupInfostr;
    }

    public String getGroupSubject() {
        return groupSubject;
    }

    public void setGroupSubject(String groupSubject) {
        this.groupSubject = groupSubject;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    public List<BestTopic> getBestTopiclist() {
        return bestTopiclist;
    }

    public void setBestTopiclist(List<BestTopic> bestTopiclist) {
        this.bestTopiclist = bestTopiclist;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgData() {
        return imgData;
    }

    public void setImgData(String imgData) {
        this.imgData = imgData;
    }

    public String getKtvName() {
        return ktvName;
    }

    public void setKtvName(String ktvName) {
        this.ktvName = ktvName;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getFeeValue() {
        return feeValue;
    }

    public void setFeeValue(int feeValue) {
        this.feeValue = feeValue;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPartyDetailName() {
        return partyDetailName;
    }

    public void setPartyDetailName(String partyDetailName) {
        this.partyDetailName = partyDetailName;
    }
}
