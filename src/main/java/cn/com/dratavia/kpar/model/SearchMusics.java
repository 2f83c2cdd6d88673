/*
 * Holds the two result lists of one search, singers and songs. Both fields are typed ArrayList
 * rather than List, so callers must pass that class, and either may be null.
 */
package cn.com.dratavia.kpar.model;

import java.util.ArrayList;

public class SearchMusics {

    private ArrayList<Singer> singerList;

    private ArrayList<Music> musicList;

    public ArrayList<Singer> getSingerList() {
        return singerList;
    }

    public void setSingerList(ArrayList<Singer> singerList) {
        this.singerList = singerList;
    }

    public ArrayList<Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(ArrayList<Music> musicList) {
        this.musicList = musicList;
    }
}
