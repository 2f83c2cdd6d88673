/*
 * Holds one item with an int type, a picture and a video reference, the user it belongs to and a
 * list of integers in numBoxNums. pic and video may both be null, and nothing here checks them
 * against type.
 */
package cn.com.dratavia.kpar.model;

import java.util.ArrayList;

public class Taotao {

    private int type;

    private String pic;

    private String video;

    private User user;

    private ArrayList<Integer> numBoxNums;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<Integer> getNumBoxNums() {
        return numBoxNums;
    }

    public void setNumBoxNums(ArrayList<Integer> numBoxNums) {
        this.numBoxNums = numBoxNums;
    }
}
