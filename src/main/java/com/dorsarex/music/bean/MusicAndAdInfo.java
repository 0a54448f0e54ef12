/*
 * One type serves both song rows and ad rows, so the fields of the other kind stay null. It is
 * Serializable, so rows can travel through Java serialization, for example as Intent extras.
 * BaseActivity plays and matches rows by songId, not id.
 */
package com.dorsarex.music.bean;

import java.io.Serializable;

/**
 * One row of the song lists: a song (id, songId, names, picture, stream url, collected state) or an
 * ad row (title, content, pic, url). chooseState (1 unselected, 2 selected) and click are the list
 * screens' own row states; fromSDK marks songs found through the China Mobile SDK.
 */
public class MusicAndAdInfo implements Serializable {

    private String id;
    /**
     * BaseActivity.play sends this value as the playing id, and findPlayingPosition compares
     * against it.
     */
    private String songId;
    private String songName;
    private String singerName;
    private String picUrl;
    private String musicUrl;
    /**
     * An Integer, so it is null when the source gives no collected state.
     */
    private Integer isCollected;
    private String title;
    private String content;
    private String pic;
    private String url;
    /**
     * This defaults to 0, which is neither of the two documented states until a screen sets it.
     */
    private int chooseState;
    /**
     * The row starts clickable.
     */
    private boolean click = true;
    /**
     * This is false unless set, so rows default to not coming from the SDK.
     */
    private boolean fromSDK;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public Integer getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(Integer isCollected) {
        this.isCollected = isCollected;
    }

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

    public int getChooseState() {
        return chooseState;
    }

    public void setChooseState(int chooseState) {
        this.chooseState = chooseState;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public boolean isFromSDK() {
        return fromSDK;
    }

    public void setFromSDK(boolean fromSDK) {
        this.fromSDK = fromSDK;
    }
}
