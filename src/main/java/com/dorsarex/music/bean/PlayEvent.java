/*
 * Data object posted through EventBus to ask for a playback action: an Action plus whichever song,
 * playing ID, queue, queue index, location and flags the sender sets.
 */
package com.dorsarex.music.bean;

import java.util.List;

public class PlayEvent {
    private int mQueueIndex;
    private String mPlayingId;
    private List<MusicAndAdInfo> mQueue;
    private MusicAndAdInfo mSong;
    private Action mAction;
    /**
     * An Integer, so null means not set and stays distinct from location 0; the other reference
     * fields and mAction also start null, mQueueIndex at 0 and both flags false.
     */
    private Integer playing_location;
    private boolean isGeDan=false;
    private boolean isDelete=false; //判断是否是删除歌曲后

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isGeDan() {
        return isGeDan;
    }

    public void setGeDan(boolean geDan) {
        isGeDan = geDan;
    }

    public String getPlayingId() {
        return mPlayingId;
    }

    public void setPlayingId(String mPlayingId) {
        this.mPlayingId = mPlayingId;
    }

    public Integer getPlaying_location() {
        return playing_location;
    }

    public void setPlaying_location(Integer playing_location) {
        this.playing_location = playing_location;
    }

    public int getQueueIndex() {
        return mQueueIndex;
    }

    public void setQueueIndex(int mQueueIndex) {
        this.mQueueIndex = mQueueIndex;
    }

    public MusicAndAdInfo getSong() {
        return mSong;
    }

    public void setSong(MusicAndAdInfo song) {
        this.mSong = song;
    }


    public enum Action {
        PLAY,
        STOP,
        RESUME,
        NEXT,
        PREVIOES,
        SEEK,
        ERROR,
        IDLE
    }

    public Action getAction() {
        return mAction;
    }

    public void setAction(Action action) {
        this.mAction = action;
    }

    public List<MusicAndAdInfo> getQueue() {
        return mQueue;
    }

    public void setQueue(List<MusicAndAdInfo> queue) {
        // Stores the caller's list itself, so later changes to that list show through getQueue.
        this.mQueue = queue;
    }


}
