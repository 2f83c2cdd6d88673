/*
 * A small message made of a code, an id, a state, a URL and info text, all plain fields.
 */
package cn.com.dratavia.kpar.model;

public class KparMessage {

    /**
     * code and state are bare ints with no values named here. Both default to 0 when unset, so 0
     * cannot tell a missing value from a real zero.
     */
    private int code;

    private String id;

    private int state;

    private String url;

    private String info;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
