/*
 * A media item with a preview URL and a source URL, told apart by an int type.
 */
package cn.com.dratavia.kpar.model;

/**
 * A picture (type 1) or video (type 2) of a party or a chat.
 */
public class BestTopic {

    private String id;

    private String iconUrl;

    private String sourceUrl;

    /**
     * Only 1 and 2 are described, but nothing here rejects other values, so code that reads type
     * must handle them.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
