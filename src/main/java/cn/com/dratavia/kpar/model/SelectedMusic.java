/*
 * Records one chosen song with an id and a createTime. The song itself is stored as text, so
 * reading it back means parsing that JSON, such as the output of Music.toString.
 */
package cn.com.dratavia.kpar.model;

/**
 * A song chosen on this phone; music is the Music's JSON.
 */
public class SelectedMusic {

    private String id;

    private long createTime;

    private String music;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }
}
