/*
 * Five Integer flags, one for each audio version, where 1 marks a version as downloaded.
 */
package com.dorsarex.music.bean;

/**
 * 是否已下载（/api/download/is-download 的 downloadSong），1 表示已下载该版本
 */
public class IsDownloadInfo {
    /**
     * A field missing from the response stays null, and unboxing null throws NullPointerException.
     * A check like Integer.valueOf(1).equals(flag) handles absent values.
     */
    private Integer vibrateStandard;//振铃标清版
    private Integer vibrateHigh;//振铃高清版
    private Integer songStandard;//全曲标清版
    private Integer songHigh;//全曲高清版
    private Integer songDubi;//全曲杜比高清版

    public Integer getVibrateStandard() {
        return vibrateStandard;
    }

    public void setVibrateStandard(Integer vibrateStandard) {
        this.vibrateStandard = vibrateStandard;
    }

    public Integer getVibrateHigh() {
        return vibrateHigh;
    }

    public void setVibrateHigh(Integer vibrateHigh) {
        this.vibrateHigh = vibrateHigh;
    }

    public Integer getSongStandard() {
        return songStandard;
    }

    public void setSongStandard(Integer songStandard) {
        this.songStandard = songStandard;
    }

    public Integer getSongHigh() {
        return songHigh;
    }

    public void setSongHigh(Integer songHigh) {
        this.songHigh = songHigh;
    }

    public Integer getSongDubi() {
        return songDubi;
    }

    public void setSongDubi(Integer songDubi) {
        this.songDubi = songDubi;
    }
}
