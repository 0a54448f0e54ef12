package com.dorsarex.music.bean;

/**
 * 搜索热词 (/api/keyword/search 的 data 条目)
 */
public class HotWordsInfo {

    private String keyword;//热词
    private int hot;//0:热搜 1:新词

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }
}
