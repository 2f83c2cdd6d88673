/*
 * Carries one package as offered: an id, a name, the current and former prices as text, and a head
 * count. It only stores these values, so any parsing of the prices is left to the code that reads
 * them.
 */
package cn.com.dratavia.kpar.model;

/**
 * A KTV package; newPrice is whole yuan for pernum people.
 */
public class Meal {

    private String id;

    private String name;

    private String newPrice;

    private String oldPrice;

    /**
     * An int that is 0 until set; dividing a price by it would then fail.
     */
    private int pernum;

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

    public String getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(String newPrice) {
        this.newPrice = newPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public int getPernum() {
        return pernum;
    }

    public void setPernum(int pernum) {
        this.pernum = pernum;
    }
}
