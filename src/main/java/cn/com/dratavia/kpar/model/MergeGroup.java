/*
 * Pairs a group's id with its name. Both start as null and change only through the setters, with
 * no check on either value.
 */
package cn.com.dratavia.kpar.model;

public class MergeGroup {

    private String groupId;

    private String groupName;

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
}
