/*
 * An id and name pair for one playlist tag.
 */
package com.dorsarex.music.bean;

/**
 * 歌单标签 (/api/sheet/tag-list 的 list 条目)
 */
public class GeDanTagInfo {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
