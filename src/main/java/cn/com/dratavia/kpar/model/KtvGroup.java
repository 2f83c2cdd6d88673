/*
 * A group at a KTV: its id, name, info text, member users and a KtvSimple record.
 */
package cn.com.dratavia.kpar.model;

import java.util.List;

public class KtvGroup {

    /**
     * This is the group's one id; GroupInfo, by contrast, keeps both an id and a groupId.
     */
    private String id;

    private String groupName;

    private String groupInfo;

    /**
     * Holds the members as full User objects and is null until set.
     */
    private List<User> ulist;

    private KtvSimple ktvSimple;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(String groupInfo) {
        this.groupInfo = groupInfo;
    }

    public List<User> getUlist() {
        return ulist;
    }

    public void setUlist(List<User> ulist) {
        this.ulist = ulist;
    }

    public KtvSimple getKtvSimple() {
        return ktvSimple;
    }

    public void setKtvSimple(KtvSimple ktvSimple) {
        this.ktvSimple = ktvSimple;
    }
}
