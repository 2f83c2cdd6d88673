/*
 * Holds one singer's id, name and image reference as strings, each null until set. With no equals
 * or hashCode, two Singers with the same id still count as different in lists and sets.
 */
package cn.com.dratavia.kpar.model;

public class Singer {

    private String singerId;

    private String singerName;

    private String singerImg;

    public String getSingerId() {
        return singerId;
    }

    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSingerImg() {
        return singerImg;
    }

    public void setSingerImg(String singerImg) {
        this.singerImg = singerImg;
    }
}
