/*
 * Holds one song's catalogue data together with per-entry fields: an operator, a numeric state and
 * a check flag. toString turns the whole object into JSON through fastjson. The text it returns
 * therefore changes whenever a getter is added or renamed.
 */
package cn.com.dratavia.kpar.model;

import com.alibaba.fastjson.JSON;

/**
 * A song, or an entry of the room's queue (state 1 = playing) or of the history.
 */
public class Music {

    private String id;

    private String musicId;

    private String musicName;

    private String singersName;

    private String languageName;

    private int videoType;

    /**
     * Kept as text, not a number, so sorting by it needs a parse first.
     */
    private String hotNum;

    private String operator;

    private int state;

    /**
     * A plain flag with no meaning inside this class; fastjson still writes it, because isCheck
     * counts as a getter.
     */
    private boolean check;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getSingersName() {
        return singersName;
    }

    public void setSingersName(String singersName) {
        this.singersName = singersName;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getHotNum() {
        return hotNum;
    }

    public void setHotNum(String hotNum) {
        this.hotNum = hotNum;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * The JSON of this object, as stored in the cache and the database.
     */
    @Override
    public String toString() {
        // fastjson reads every getter, isCheck included, and writes one key per property; under
        // its default settings a null string field is left out of the JSON.
        return JSON.toJSONString(this);
    }
}
