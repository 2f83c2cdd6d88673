/*
 * Pairs a page of songs with a sum; the two are set separately, so sum need not equal the list's
 * size.
 */
package cn.com.dratavia.kpar.model;

import java.util.List;

public class MusicList {

    private int sum;

    private List<Music> list;

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public List<Music> getList() {
        return list;
    }

    public void setList(List<Music> list) {
        this.list = list;
    }
}
