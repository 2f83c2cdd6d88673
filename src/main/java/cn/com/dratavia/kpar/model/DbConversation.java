/*
 * A row of the local conversation table: an id, the owner meId, a time, and the Conversation as
 * JSON text.
 */
package cn.com.dratavia.kpar.model;

/**
 * A stored conversation; content is the Conversation's JSON.
 */
public class DbConversation {

    private String id;

    /**
     * Lets queries keep each logged-in user's rows apart.
     */
    private String meId;

    /**
     * This time is kept outside the JSON, so rows can be sorted or filtered without parsing
     * content.
     */
    private long createTime;

    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMeId() {
        return meId;
    }

    public void setMeId(String meId) {
        this.meId = meId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
