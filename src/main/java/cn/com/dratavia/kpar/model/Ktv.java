/*
 * Describes one KTV venue: its two ids, name, picture, address, phone, consumption and hours as
 * text, its map position, and its rooms.
 */
package cn.com.dratavia.kpar.model;

import java.util.List;

public class Ktv {

    /**
     * ktvId and shopId are two separate ids; Baodeng and CreateParty refer to a venue only by
     * shopId.
     */
    private String ktvId;

    private String shopId;

    private String ktvName;

    private String imgUrl;

    private String ktvAddress;

    private String telephone;

    /**
     * consumption and businessHours are free strings that are not parsed into numbers or times
     * here.
     */
    private String consumption;

    private String businessHours;

    /**
     * lat and lng are doubles here but strings in KtvGroups, so moving values across needs
     * Double.parseDouble, which throws on text that isn't a number. An unset position reads as
     * 0.0, 0.0, a real point, so it cannot be told from a missing one.
     */
    private double lat;

    private double lng;

    /**
     * rooms is null until it is set.
     */
    private List<Room> rooms;

    public String getKtvId() {
        return ktvId;
    }

    public void setKtvId(String ktvId) {
        this.ktvId = ktvId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getKtvName() {
        return ktvName;
    }

    public void setKtvName(String ktvName) {
        this.ktvName = ktvName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getKtvAddress() {
        return ktvAddress;
    }

    public void setKtvAddress(String ktvAddress) {
        this.ktvAddress = ktvAddress;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getConsumption() {
        return consumption;
    }

    public void setConsumption(String consumption) {
        this.consumption = consumption;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    public void setRooms(List<Room> rooms) {
        this.rooms = rooms;
    }
}
