/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): one song of a search answer.
 */
package com.cmsc.cmmusic.common.data;

public class MusicInfo {
    private final String musicId;
    private final String songName;
    private final String singerName;
    private final String albumPicDir;

    public MusicInfo(String musicId, String songName, String singerName, String albumPicDir) {
        this.musicId = musicId;
        this.songName = songName;
        this.singerName = singerName;
        this.albumPicDir = albumPicDir;
    }

    public String getMusicId() {
        return musicId;
    }

    public String getSongName() {
        return songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getAlbumPicDir() {
        return albumPicDir;
    }
}
