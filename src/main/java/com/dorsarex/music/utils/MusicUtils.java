/*
 * Reads audio entries from the MediaStore through a ContentResolver and maps each row into a bean
 * list. getMusicData uses the caller's URI and selection, sorted by title_key. getAllMusicData
 * reads all external audio in provider order. Both methods rewrite song and singer from the
 * display name when it follows a naming pattern. formatTime turns milliseconds into a Chinese
 * minutes-and-seconds label.
 */
package com.dorsarex.music.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dorsarex.music.bean.LocalMusicInfo;
import com.dorsarex.music.bean.SystemRingInfo;

import java.util.ArrayList;
import java.util.List;

public class MusicUtils {

    /**
     * @param context
     * @param uri
     * @param selection
     * @return
     */
    public static List<SystemRingInfo> getMusicData(Context context, Uri uri, String selection) {
        List<SystemRingInfo> list = new ArrayList<>();
        // 媒体库查询语句
        ContentResolver resolver = context.getContentResolver();
        // The selection has no argument array, so any values must be written into it; rows are
        // sorted by the title_key column.
        Cursor cursor = resolver.query(uri, null, selection, null,"title_key");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SystemRingInfo info = new SystemRingInfo();
                info.song = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                info.singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                info.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                info.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                info.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                // "Artist-Title.mp3" gives singer "Artist" and song "Title.mp3", since the display
                // name keeps its extension; with "A-B-C" only "A" and "B" are used.
                if(info.song.contains("-")){
                    String[] array = info.song.split("-");
                    info.singer = array[0];
                    info.song = array[1];
                }
                list.add(info);
            }
            // The cursor is closed only after every row has been read.
            cursor.close();
        }
        return list;
    }


    public static List<LocalMusicInfo> getAllMusicData(Context context) {
        List<LocalMusicInfo> list = new ArrayList<>();
        // 媒体库查询语句
        ContentResolver resolver = context.getContentResolver();
        // No selection and no sort order, so every external audio row comes back in the provider's
        // default order.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LocalMusicInfo info = new LocalMusicInfo();
                info.song = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                info.singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                info.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                info.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                info.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                // "GutsMusic_Song_Singer.mp3" gives song "Song" and singer "Singer.mp3", the
                // reverse order of getMusicData; other underscored names keep the MediaStore
                // artist.
                if(info.song.contains("_")){
                    String[] array = info.song.split("_");
                    if("GutsMusic".equals(array[0])){
                        info.song = array[1];
                        info.singer = array[2];
                    }
                }
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }

    public static String formatTime(int duration){
        Log.i("hong", "time="+duration);
        String timeStr = "";
        // Whole seconds are truncated: 59999 gives "59秒" and 125000 gives "2分5秒".
        if(duration/1000/60 < 1){
            timeStr = (duration/1000)%60+"秒";
        }else {
            timeStr = (duration/1000)/60+"分"+(duration/1000)%60+"秒";
        }
        return  timeStr;

    }

}
