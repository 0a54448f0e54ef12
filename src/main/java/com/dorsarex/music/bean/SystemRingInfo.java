/*
 * A system sound's file name, singer, path, duration and size, held as public fields with a few
 * getters and a clickable flag.
 */
package com.dorsarex.music.bean;

/**
 * 系统铃声（媒体库中的铃声、提示音、闹钟）
 */
public class SystemRingInfo {
    public String song;//歌名（文件名）
    public String singer;//歌手
    public String path;//文件位置
    public int duration;//时长
    public long size;//大小
    /**
     * The row starts clickable and has only a setter for the flag.
     */
    public boolean isClick = true;//是否可点击

    public String getSong() {
        return song;
    }

    public String getSinger() {
        return singer;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public void setClick(boolean click) {
        isClick = click;
    }
}
