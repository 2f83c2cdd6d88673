/*
 * Holds a user's profile, counters and a cookie string, and defines identity by uid alone. equals
 * and hashCode both read only uid. Users with the same uid therefore match in lists, sets and map
 * keys, whatever their other fields. getGenderStr turns the gender code into the text that is
 * shown.
 */
package cn.com.dratavia.kpar.model;

public class User {

    private String uid;

    private String nickname;

    private String faceUrl;

    private String middlefaceUrl;

    private int gender;

    /**
     * age and birthday are stored independently; nothing here derives one from the other.
     */
    private int age;

    private long birthday;

    private String province;

    private String city;

    private String info;

    private int roleId;

    private String cookie;

    /**
     * The counters are plain ints, 0 until set; nothing here keeps them in step with any list.
     */
    private int friendNum;

    private int groupNum;

    private int followNum;

    private int playNum;

    private int likeNum;

    /**
     * Not part of equality, so toggling it never changes how a User compares or hashes.
     */
    private boolean check;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getMiddlefaceUrl() {
        return middlefaceUrl;
    }

    public void setMiddlefaceUrl(String middlefaceUrl) {
        this.middlefaceUrl = middlefaceUrl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Two Users are the same when their uid is.
     */
    @Override
    public boolean equals(Object o) {
        // A user whose uid is null equals no other object; another user with a null uid doesn't
        // match it either. instanceof also lets subclasses of User compare equal.
        return o instanceof User && uid != null && uid.equals(((User) o).uid);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal uids give equal hashes, and every null-uid user hashes to 0.
        // Changing uid while a User is in a HashSet or is a HashMap key leaves it in the wrong
        // bucket.
        return uid == null ? 0 : uid.hashCode();
    }

    /**
     * The gender as shown: 男 for 1, 女 for 2, empty when unknown.
     */
    public String getGenderStr() {
        // gender defaults to 0, so a User whose gender was never set also shows the empty string,
        // as does any code such as 3.
        return gender == 1 ? "男" : gender == 2 ? "女" : "";
    }
}
