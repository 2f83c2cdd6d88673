/*
 * Wraps a single image address string, null until setBigUrl is called.
 */
package cn.com.dratavia.kpar.model;

public class SubjectImage {

    private String bigUrl;

    public String getBigUrl() {
        return bigUrl;
    }

    public void setBigUrl(String bigUrl) {
        this.bigUrl = bigUrl;
    }
}
