/*
 * Holds one text and one image reference for display. Both are plain strings, null until set, with
 * no checks.
 */
package cn.com.dratavia.kpar.model;

public class Punish {

    private String info;

    private String imgUrl;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
