/*
 * Describes an available app release: its version and description text, a mustUp int and a
 * download address. Every value is stored as given. mustUp is an int rather than a boolean, so
 * callers decide which values count.
 */
package cn.com.dratavia.kpar.model;

public class NewSoft {

    private String softVersion;

    private String softDesc;

    private int mustUp;

    private String downloadUrl;

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getSoftDesc() {
        return softDesc;
    }

    public void setSoftDesc(String softDesc) {
        this.softDesc = softDesc;
    }

    public int getMustUp() {
        return mustUp;
    }

    public void setMustUp(int mustUp) {
        this.mustUp = mustUp;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
