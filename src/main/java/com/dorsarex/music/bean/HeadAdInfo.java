/*
 * A holder for the title, content, picture and url of the ad shown above search results.
 */
package com.dorsarex.music.bean;

/**
 * 搜索结果顶部广告 (/api/song/search 的 headAd)
 */
public class HeadAdInfo {

    private String title;
    private String content;
    private String pic;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
