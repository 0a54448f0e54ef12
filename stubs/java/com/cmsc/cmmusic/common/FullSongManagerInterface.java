/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): whole songs (全曲).
 * getFullSongPolicy quotes the song's price (XML); getFullSongDownloadUrl is an order: unpaid
 * unless test code set BillingStandIn.setPaid(true), then the URL of /cmsc/download-url (kind song).
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.OrderResult;

public class FullSongManagerInterface {

    public static String getFullSongPolicy(Context context, String musicId) {
        return BillingStandIn.songPolicy(musicId, "song", BillingStandIn.PRICE_SONG);
    }

    public static void getFullSongDownloadUrl(Context context, String musicId, String bizCode, String bizType,
                                              String codeRate, String price, String memberType, String hold2,
                                              CMMusicCallback<OrderResult> callback) {
        BillingStandIn.downloadOrder(callback, musicId, "song", codeRate);
    }
}
