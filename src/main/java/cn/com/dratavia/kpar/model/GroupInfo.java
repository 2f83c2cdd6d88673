/*
 * Describes a chat group: two ids, its name, a uid and the list of its users.
 */
package cn.com.dratavia.kpar.model;

import java.util.List;

public class GroupInfo {

    /**
     * id and groupId are separate fields and nothing here ties them together, so code that matches
     * a Conversation or DbMessage groupId must use the right one.
     */
    private String id;

    private String groupId;

    private String groupName;

    private String uid;

    /**
     * users is null until it is set.
     */
    private List<User> users;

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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
