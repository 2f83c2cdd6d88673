/*
 * Holds a KTV's name, a size and a position for display, with lat and lng kept as strings. It is
 * filled either through the setters or in one step from a KtvGroups.
 */
package cn.com.dratavia.kpar.model;

/**
 * The KTV shown above the first of its groups.
 */
public class KtvSimple {

    private String ktvName;

    private int size;

    private String lat;

    private String lng;

    /**
     * Leaves every field at its default: null strings and a size of 0.
     */
    public KtvSimple() {
    }

    /**
     * Copies the four values from groups at this moment, so later setter calls on groups don't
     * reach this object; a null groups throws NullPointerException.
     */
    public KtvSimple(KtvGroups groups) {
        this.ktvName = groups.getKtvName();
        this.size = groups.getSize();
        this.lat = groups.getLat();
        this.lng = groups.getLng();
    }

    public String getKtvName() {
        return ktvName;
    }

    public void setKtvName(String ktvName) {
        this.ktvName = ktvName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
