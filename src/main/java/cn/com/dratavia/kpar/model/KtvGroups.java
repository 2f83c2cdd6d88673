/*
 * Pairs a list of KtvGroup with the KTV they belong to, plus a separate size count.
 */
package cn.com.dratavia.kpar.model;

import java.util.List;

/**
 * A page of a KTV's groups, with the KTV's own fields.
 */
public class KtvGroups {

    private String ktvName;

    private String shopId;

    /**
     * lat and lng are strings here but doubles in Ktv, so code that moves them across must parse
     * them, and a blank or non-number string makes Double.parseDouble throw.
     */
    private String lat;

    private String lng;

    /**
     * size is an int separate from list, and nothing keeps it equal to list.size(), so the two can
     * differ.
     */
    private int size;

    private List<KtvGroup> list;

    public String getKtvName() {
        return ktvName;
    }

    public void setKtvName(String ktvName) {
        this.ktvName = ktvName;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<KtvGroup> getList() {
        return list;
    }

    public void setList(List<KtvGroup> list) {
        this.list = list;
    }
}
