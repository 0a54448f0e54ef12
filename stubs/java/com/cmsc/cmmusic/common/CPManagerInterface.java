/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): the content provider's ring order.
 * queryCPVibrateRingTimeDownloadUrl is an order: unpaid unless test code set
 * BillingStandIn.setPaid(true), then the URL of the standard ring of /cmsc/download-url.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.OrderResult;

public class CPManagerInterface {

    public static void queryCPVibrateRingTimeDownloadUrl(Context context, String musicId, CMMusicCallback<OrderResult> callback) {
        BillingStandIn.downloadOrder(callback, musicId, "ring", "0");
    }
}
