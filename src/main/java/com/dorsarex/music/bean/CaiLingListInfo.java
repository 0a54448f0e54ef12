/*
 * A holder for one ringback tone row: id, names, validity, preview address and a clickable flag.
 */
package com.dorsarex.music.bean;

/**
 * 彩铃列表（个人铃音库中的彩铃）
 */
public class CaiLingListInfo {
    /**
     * The id, like every field here, is kept as a String.
     */
    private String toneID;
    private String toneName;
    private String singerName;
    private String toneValidDay;//有效期
    private String tonePreListenAddress;//试听地址
    /**
     * This is a public field with only a setter, so list code reads it directly. New rows start
     * clickable.
     */
    public boolean isClick = true;//是否可点击

    public String getToneID() {
        return toneID;
    }

    public void setToneID(String toneID) {
        this.toneID = toneID;
    }

    public String getToneName() {
        return toneName;
    }

    public void setToneName(String toneName) {
        this.toneName = toneName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getToneValidDay() {
        return toneValidDay;
    }

    public void setToneValidDay(String toneValidDay) {
        this.toneValidDay = toneValidDay;
    }

    public String getTonePreListenAddress() {
        return tonePreListenAddress;
    }

    public void setTonePreListenAddress(String tonePreListenAddress) {
        this.tonePreListenAddress = tonePreListenAddress;
    }

    public void setClick(boolean click) {
        isClick = click;
    }
}
