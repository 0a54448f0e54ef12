/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): one tone of a ringback box
 * (filled from the stub server's toneInfos).
 */
package com.cmsc.cmmusic.common.data;

public class ToneInfo {
    private String toneID;
    private String toneName;
    private String singerName;
    private String toneValidDay;
    private String tonePreListenAddress;
    private String toneType;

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

    public String getToneType() {
        return toneType;
    }

    public void setToneType(String toneType) {
        this.toneType = toneType;
    }

    @Override
    public String toString() {
        return "ToneInfo[" + toneID + " " + toneName + " - " + singerName + ", type " + toneType + "]";
    }
}
