/*
 * Holds one chat message: its sender, content and media, the group ids it belongs to, its owner
 * and read flag, and boolean flags for send and display state. toString turns it into fastjson
 * JSON, the form a DbMessage row keeps in content.
 */
package cn.com.dratavia.kpar.model;

import com.alibaba.fastjson.JSON;

public class ImMessage {

    private String id;

    /**
     * contentType is an int kind, and this class defines no values for it, so each number means
     * only what its readers take it to mean.
     */
    private int contentType;

    private String content;

    private long createTime;

    private String contentId;

    /**
     * uid and user are separate fields, and nothing here keeps them in step.
     */
    private String uid;

    private User user;

    private String mediaUrl;

    private String iconUrl;

    /**
     * voiceTime is an int with no unit set here.
     */
    private int voiceTime;

    /**
     * mastGroupId, slaveGroupId and groupId are three separate ids, and setting one leaves the
     * others unchanged.
     */
    private String mastGroupId;

    private String slaveGroupId;

    private String groupId;

    /**
     * meId marks which local account holds the message, as DbMessage.meId does for rows.
     */
    private String meId;

    /**
     * Works like DbMessage.isRead, where 0 counts as unread; this class does not update any stored
     * row when the value changes.
     */
    private int isRead;

    private boolean notice;

    /**
     * send, resend, play and tanmu are separate booleans, and nothing here stops several of them
     * being true at once.
     */
    private boolean send;

    private boolean resend;

    private boolean play;

    private boolean tanmu;

    /**
     * fastjson writes each isX getter under a key without the is prefix, such as group or tanmu.
     */
    private boolean group;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public String getMastGroupId() {
        return mastGroupId;
    }

    public void setMastGroupId(String mastGroupId) {
        this.mastGroupId = mastGroupId;
    }

    public String getSlaveGroupId() {
        return slaveGroupId;
    }

    public void setSlaveGroupId(String slaveGroupId) {
        this.slaveGroupId = slaveGroupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMeId() {
        return meId;
    }

    public void setMeId(String meId) {
        this.meId = meId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean isNotice() {
        return notice;
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public boolean isResend() {
        return resend;
    }

    public void setResend(boolean resend) {
        this.resend = resend;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public boolean isTanmu() {
        return tanmu;
    }

    public void setTanmu(boolean tanmu) {
        this.tanmu = tanmu;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    /**
     * The JSON of this object, as stored in the cache and the database.
     */
    @Override
    public String toString() {
        // Every getter is written, including the nested user, so the text grows with the User
        // object, and renaming a getter changes the key that is stored.
        return JSON.toJSONString(this);
    }
}
