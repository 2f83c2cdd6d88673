/*
 * Wraps a single int code, which is 0 until setCode is called.
 */
package cn.com.dratavia.kpar.model;

public class MusicMessage {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
