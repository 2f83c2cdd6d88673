/*
 * Pairs an effect's id and name with an icon address kept as text. The three strings are stored as
 * given and stay null until set.
 */
package cn.com.dratavia.kpar.model;

/**
 * An atmosphere effect of the room.
 */
public class Qifen {

    private String id;

    private String name;

    private String iconUrl;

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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
