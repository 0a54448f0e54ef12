/*
 * A playlist with a name, a cover picture and its songs as MusicAndAdInfo rows.
 */
package com.dorsarex.music.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌单 (/api/sheet/index 的 list 条目)，list 为歌单中的歌曲
 */
public class GeDanListInfo {

    private String name;
    private String pic;
    /**
     * The list starts empty, so getList is non-null unless setList(null) is called. setList
     * replaces the reference instead of copying the list.
     */
    private List<MusicAndAdInfo> list = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<MusicAndAdInfo> getList() {
        return list;
    }

    public void setList(List<MusicAndAdInfo> list) {
        this.list = list;
    }
}
