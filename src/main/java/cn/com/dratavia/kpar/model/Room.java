/*
 * Ties a room's id and code to a group id and a list of image strings. The list is kept by
 * reference: setImgs stores the caller's list and getImgs returns that same list, so a change on
 * either side shows on the other.
 */
package cn.com.dratavia.kpar.model;

import java.util.List;

public class Room {

    private String roomId;

    private String roomCode;

    private String groupId;

    private List<String> imgs;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }
}
