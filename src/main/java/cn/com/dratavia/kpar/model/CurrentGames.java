/*
 * Carries the same five game fields as Box. BoxManager.setGameList copies each one into the cached
 * Box, replacing its list, playing and paused ids, start time and state.
 */
package cn.com.dratavia.kpar.model;

import java.util.List;

/**
 * The games of the bound room and their state, as the box reports them.
 */
public class CurrentGames {

    private List<Game> gameList;

    /**
     * nowPlay and nowPause are copied as given, with no check that only one is set or that their
     * ids are in gameList.
     */
    private String nowPlay;

    private String nowPause;

    private long ctime;

    private int state;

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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
