/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): the stream URL of a whole song from
 * the stub server's /cmsc/stream ("999001" for an unknown song).
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.cmsc.cmmusic.common.data.StreamRsp;

public class OnlineListenerMusicInterface {

    /** null when the server can't be reached. */
    public static StreamRsp getStream(Context context, String musicId, String codeRate) {
        JSONObject reply = CmmHttp.post("/cmsc/stream", "musicId=" + CmmHttp.enc(musicId));
        return reply == null ? null : new StreamRsp(reply.getString("resCode"), CmmHttp.msg(reply), reply.getString("streamUrl"));
    }
}
