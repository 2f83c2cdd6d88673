/*
 * Names one type by id and name, with an icon reference in iconImg. It has the same shape as
 * MusicCategory but is a separate class, so the two can't be swapped.
 */
package cn.com.dratavia.kpar.model;

public class StarType {

    private String id;

    private String name;

    private String iconImg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconImg() {
        return iconImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }
}
