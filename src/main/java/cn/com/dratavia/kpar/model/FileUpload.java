/*
 * Holds a single file name for an upload, with a getter and setter.
 */
package cn.com.dratavia.kpar.model;

public class FileUpload {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
