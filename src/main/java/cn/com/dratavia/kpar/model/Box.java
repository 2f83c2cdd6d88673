/*
 * Carries the state of the bound KTV room box as plain fields: its codes, group and room, the
 * party state and start time, the game list, and which game is playing or paused. BoxManager reads
 * it from the cache, changes it and writes it back, and copies a CurrentGames report into it.
 */
package cn.com.dratavia.kpar.model;

import java.util.List;

/**
 * The bound KTV room box. state: 0 games running, 1 paused, 2 K-song, -1 party ended;
 * ctime is the party's start (ms).
 */
public class Box {

    /**
     * BoxManager.isBand treats a box as bound only when this code is not blank, so clearing it
     * unbinds the box.
     */
    private String opencode;

    private String erpcode;

    private String groupId;

    private String roomName;

    /**
     * Nothing checks state against the listed values; BoxManager writes 0 when a game starts and 1
     * when one pauses.
     */
    private int state;

    private List<Game> gameList;

    /**
     * Game id or null. BoxManager's start and pause handlers set nowPlay and clear nowPause, or
     * the reverse, and its end handler clears whichever one equals the ended game's id.
     */
    private String nowPlay;

    private String nowPause;

    private long ctime;

    public String getOpencode() {
        return opencode;
    }

    public void setOpencode(String opencode) {
        this.opencode = opencode;
    }

    public String getErpcode() {
        return erpcode;
    }

    public void setErpcode(String erpcode) {
        this.erpcode = erpcode;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<Game> getGameList() {
        return gameList;
    }

    public void setGameList(List<Game> gameList) {
        this.gameList = gameList;
    }

    public String getNowPlay() {
        return nowPlay;
    }

    public void setNowPlay(String nowPlay) {
        this.nowPlay = nowPlay;
    }

    public String getNowPause() {
        return nowPause;
    }

    public void setNowPause(String nowPause) {
        this.nowPause = nowPause;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
