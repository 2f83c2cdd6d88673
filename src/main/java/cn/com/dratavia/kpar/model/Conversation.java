/*
 * Holds one chat conversation: its group id and name, icon URLs, owner, a message text and its
 * time, a uid, and a flag marking group chats. toString gives the fastjson JSON of the object.
 */
package cn.com.dratavia.kpar.model;

import com.alibaba.fastjson.JSON;
import java.util.List;

/**
 * fastjson builds the JSON from the getters, so a field without a getter would be left out of the
 * stored text.
 */
public class Conversation {

    private String groupId;

    private String groupName;

    private List<String> iconUrls;

    /**
     * The owning local account's id, which keeps each user's data apart, as the meId of
     * DbConversation and DbMessage does for rows.
     */
    private String meId;

    private String message;

    private String uid;

    private long createTime;

    /**
     * fastjson writes the isGroup getter under the key group.
     */
    private boolean group;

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

    public List<String> getIconUrls() {
        return iconUrls;
    }

    public void setIconUrls(List<String> iconUrls) {
        this.iconUrls = iconUrls;
    }

    public String getMeId() {
        return meId;
    }

    public void setMeId(String meId) {
        this.meId = meId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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
        // Adding, renaming or removing a getter changes the keys in this text and so the stored
        // form.
        return JSON.toJSONString(this);
    }
}
