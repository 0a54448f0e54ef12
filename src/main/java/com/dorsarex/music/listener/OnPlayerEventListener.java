package com.dorsarex.music.listener;

import com.dorsarex.music.bean.MusicAndAdInfo;

import java.util.List;

/**
 * 播放器事件回调接口
 */
public interface OnPlayerEventListener {

    /**
     * 切换歌曲
     *
     * @param music
     */
    void onChange(MusicAndAdInfo music);

    /**
     * 开始播放
     */
    void onPlayerStart();

    /**
     * 播放暂停
     */
    void onPlayerPause();

    /**
     * 更新进度
     *
     * @param progress
     */
    void onPublish(int progress, int duration);

    /**
     * 更新歌曲列表
     *
     * @param list
     */
    void onMusicListUpdate(List<MusicAndAdInfo> list);

}
