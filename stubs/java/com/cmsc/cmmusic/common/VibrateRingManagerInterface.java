/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): rings (振铃). getRingPrelisten gives
 * the stub server's clip of a song (/cmsc/prelisten); getVibrateRingPolicy quotes the ring's
 * price (XML); getVibrateRingDownloadUrl is an order: unpaid unless test code set
 * BillingStandIn.setPaid(true), then the download URL of /cmsc/download-url (kind ring).
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.OrderResult;

public class VibrateRingManagerInterface {

    /** null when the server can't be reached. */
    public static DownloadResult getRingPrelisten(Context context, String musicId) {
        JSONObject reply = CmmHttp.post("/cmsc/prelisten", "musicId=" + CmmHttp.enc(musicId));
        return reply == null ? null : new DownloadResult(reply.getString("resCode"), CmmHttp.msg(reply), reply.getString("downUrl"));
    }

    public static String getVibrateRingPolicy(Context context, String musicId) {
        return BillingStandIn.songPolicy(musicId, "ring", BillingStandIn.PRICE_RING);
    }

    public static void getVibrateRingDownloadUrl(Context context, String musicId, String bizCode, String bizType,
                                                 String codeRate, String price, String memberType, String hold2,
                                                 CMMusicCallback<OrderResult> callback) {
        BillingStandIn.downloadOrder(callback, musicId, "ring", codeRate);
    }
}
