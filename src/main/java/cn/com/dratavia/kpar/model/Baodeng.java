/*
 * Holds one entry of who is singing at a KTV: the user, their face picture URL, and the KTV's name
 * and shop id, as plain fields with getters and setters.
 */
package cn.com.dratavia.kpar.model;

/**
 * A user singing at a KTV now; id is the user's uid.
 */
public class Baodeng {

    private String id;

    private String faceUrl;

    private String ktvName;

    /**
     * shopId is kept as a string and passed on unchanged, with no check here.
     */
    private String shopId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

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
}
