/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): song search through the stub
 * server's /cmsc/search (catalogue songs whose name or singer contains the key).
 * The key comes URL-encoded from the app and goes on as it is.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;

import java.util.ArrayList;
import java.util.List;

public class MusicQueryInterface {

    /** null when the server can't be reached; resCode "999002" when nothing matches. */
    public static MusicListRsp getMusicsByKey(Context context, String key, String searchType, int pageNumber, int numberPerPage) {
        JSONObject reply = CmmHttp.post("/cmsc/search", "key=" + key + "&page=" + pageNumber + "&size=" + numberPerPage);
        if (reply == null) {
            return null;
        }
        List<MusicInfo> musics = new ArrayList<>();
        JSONArray array = reply.getJSONArray("musics");
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject m = array.getJSONObject(i);
            musics.add(new MusicInfo(m.getString("musicId"), m.getString("songName"), m.getString("singerName"), m.getString("picUrl")));
        }
        return new MusicListRsp(reply.getString("resCode"), CmmHttp.msg(reply), musics);
    }
}
