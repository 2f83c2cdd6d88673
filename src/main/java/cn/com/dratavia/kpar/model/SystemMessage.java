/*
 * Holds one message: its id, its text, a createTime and an access flag. toString gives the
 * fastjson JSON of all four through the getters. access becomes a key through isAccess, because
 * fastjson treats is-prefixed boolean methods as getters.
 */
package cn.com.dratavia.kpar.model;

import com.alibaba.fastjson.JSON;

public class SystemMessage {

    private String id;

    private String content;

    private long createTime;

    /**
     * false until set, so a new message reads as not accessed.
     */
    private boolean access;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public boolean isAccess() {
        return access;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }

    /**
     * The JSON of this object, as stored in the cache and the database.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
