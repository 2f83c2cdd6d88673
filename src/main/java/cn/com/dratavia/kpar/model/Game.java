/*
 * A party game with an id, name, length, text and picture list, whose equality and hash use only
 * the id.
 */
package cn.com.dratavia.kpar.model;

/**
 * A party game; gtime is in minutes, infoUrl the pictures, comma-separated.
 */
public class Game {

    private String id;

    private String name;

    private int gtime;

    private String info;

    private String infoUrl;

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

    public int getGtime() {
        return gtime;
    }

    public void setGtime(int gtime) {
        this.gtime = gtime;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    /**
     * Two Games are the same when their id is.
     */
    @Override
    public boolean equals(Object o) {
        // A Game whose id is null equals nothing, not even itself, so list methods such as
        // contains or remove cannot find it.
        return o instanceof Game && id != null && id.equals(((Game) o).id);
    }

    @Override
    public int hashCode() {
        // Follows equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
