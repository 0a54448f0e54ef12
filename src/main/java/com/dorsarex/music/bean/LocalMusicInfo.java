/*
 * A local file's song, singer, path, duration and size, held as public fields, plus a clickable
 * flag.
 */
package com.dorsarex.music.bean;

/**
 * 本地音乐
 */
public class LocalMusicInfo {
    public String song;//歌名
    public String singer;//歌手
    public String path;//文件位置
    public int duration;//时长
    public long size;//大小
    /**
     * The row starts clickable and changes only through setClick or direct assignment.
     */
    public boolean isClick = true;//是否可点击

    public String getSong() {
        return song;
    }

    public String getSinger() {
        return singer;
    }

    public void setClick(boolean click) {
        isClick = click;
    }
}
