/*
 * A ticket entry: an id, the KTV's name and picture, a name, a price and a time.
 */
package cn.com.dratavia.kpar.model;

public class KparTicket {

    private String id;

    private String ktvName;

    /**
     * newPrice and ctime are strings, not numbers, so comparing them works on text: "100" sorts
     * before "9", and arithmetic needs parsing first.
     */
    private String newPrice;

    private String ctime;

    private String name;

    private String ktvImg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKtvName() {
        return ktvName;
    }

    public void setKtvName(String ktvName) {
        this.ktvName = ktvName;
    }

    public String getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKtvImg() {
        return ktvImg;
    }

    public void setKtvImg(String ktvImg) {
        this.ktvImg = ktvImg;
    }
}
