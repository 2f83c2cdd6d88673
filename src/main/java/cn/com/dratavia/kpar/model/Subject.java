/*
 * Describes one theme by id and name, with a length and a list of images. length is 0 and imgList
 * is null until set. Each SubjectImage carries only one big image address.
 */
package cn.com.dratavia.kpar.model;

import java.util.List;

/**
 * A party theme; length is in minutes.
 */
public class Subject {

    private String id;

    private String name;

    private int length;

    private List<SubjectImage> imgList;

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

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public List<SubjectImage> getImgList() {
        return imgList;
    }

    public void setImgList(List<SubjectImage> imgList) {
        this.imgList = imgList;
    }
}
