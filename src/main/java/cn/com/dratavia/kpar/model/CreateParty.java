/*
 * Gathers the data a new party is created with: begin and end times; the place as city, shop and
 * room; the group's name and info text; its Subject theme; a fee; and a group type. It is a plain
 * holder with no checks, so nothing here keeps endTime after beginTime or the fee non-negative.
 */
package cn.com.dratavia.kpar.model;

public class CreateParty {

    /**
     * beginTime and endTime are longs with no unit set here, so both must use the same unit for
     * the span between them to make sense.
     */
    private long beginTime;

    private long endTime;

    private String city;

    private String shopId;

    private String roomId;

    private String groupName;

    private String groupInfoStr;

    /**
     * A whole Subject is held here; KApplication.getSubject can find one by id among the themes
     * passed to initSubjects or the cached ones.
     */
    private Subject subject;

    private int fee;

    /**
     * groupType is a bare int, and this class names no values for it.
     */
    private int groupType;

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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupInfoStr() {
        return groupInfoStr;
    }

    public void setGroupInfoStr(String groupInfoStr) {
        this.groupInfoStr = groupInfoStr;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
