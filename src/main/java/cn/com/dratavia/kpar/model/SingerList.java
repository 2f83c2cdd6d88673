/*
 * Pairs a sum with a list of singers; the two are set separately, so sum need not equal the list's
 * size.
 */
package cn.com.dratavia.kpar.model;

import java.util.List;

public class SingerList {

    private int sum;

    private List<Singer> list;

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public List<Singer> getList() {
        return list;
    }

    public void setList(List<Singer> list) {
        this.list = list;
    }
}
