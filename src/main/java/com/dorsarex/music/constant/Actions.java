/*
 * Intent action strings for media buttons and app closing; VOLUME_CHANGED_ACTION reuses the
 * platform's own volume broadcast name.
 */
package com.dorsarex.music.constant;

public interface Actions {

    String ACTION_MEDIA_PLAY_PAUSE = "com.dorsarex.music.ACTION_MEDIA_PLAY_PAUSE";
    String ACTION_MEDIA_NEXT = "com.dorsarex.music.ACTION_MEDIA_NEXT";
    String ACTION_MEDIA_PREVIOUS = "com.dorsarex.music.ACTION_MEDIA_PREVIOUS";
    String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    String ACTION_CLOSE_APP = "com.dorsarex.music.ACTION_CLOSE_APP";
}
