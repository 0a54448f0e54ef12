/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): a page of songs found by a search.
 */
package com.cmsc.cmmusic.common.data;

import java.util.List;

public class MusicListRsp extends Result {
    private final List<MusicInfo> musics;

    public MusicListRsp(String resCode, String resMsg, List<MusicInfo> musics) {
        super(resCode, resMsg);
        this.musics = musics;
    }

    public List<MusicInfo> getMusics() {
        return musics;
    }

    @Override
    public String toString() {
        return super.toString() + " musics=" + (musics == null ? 0 : musics.size());
    }
}
