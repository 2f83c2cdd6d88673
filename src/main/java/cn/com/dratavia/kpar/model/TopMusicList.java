/*
 * Pairs a sum with a list of songs. It has the same shape as MusicList, but the list is named
 * musicList, so its JSON key differs.
 */
package cn.com.dratavia.kpar.model;

import java.util.List;

public class TopMusicList {

    private int sum;

    private List<Music> musicList;

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<Music> musicList) {
        this.musicList = musicList;
    }
}
