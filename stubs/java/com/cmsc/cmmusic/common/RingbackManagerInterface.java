/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): ringback tones (彩铃).
 * The box and its default tone are kept per phone by the stub server (/cmsc/crbt-box,
 * /cmsc/crbt-default, /cmsc/crbt-set-default, /cmsc/crbt-add); the phone is the one that
 * InitCmmInterface.initCmmEnv found (a null phone argument means that one). The ringback service
 * is open for the phones that ordered it here (openRingback) since the process started.
 * openRingback and buyRingback are orders: unpaid unless test code set BillingStandIn.setPaid(true);
 * paid, openRingback opens the service and buyRingback puts the tone in the box.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ToneInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RingbackManagerInterface {

    private static final Set<String> opened = Collections.synchronizedSet(new HashSet<String>());

    /** null when the server can't be reached; "999016" when the box is empty. */
    public static CrbtListRsp getCrbtBox(Context context) {
        return tones(CmmHttp.post("/cmsc/crbt-box", "phone=" + CmmHttp.enc(CmmHttp.phone)));
    }

    /** null when the server can't be reached; "999016" when no default is set. */
    public static CrbtListRsp getDefaultCrbt(Context context, String phone) {
        return tones(CmmHttp.post("/cmsc/crbt-default", "phone=" + CmmHttp.enc(phone == null ? CmmHttp.phone : phone)));
    }

    /** "999017" when the tone is not in the box. */
    public static Result setDefaultCrbt(Context context, String crbtId, String setType, String timeType, String startTime, String endTime) {
        JSONObject reply = CmmHttp.post("/cmsc/crbt-set-default", "phone=" + CmmHttp.enc(CmmHttp.phone) + "&toneId=" + CmmHttp.enc(crbtId));
        return reply == null ? null : new Result(reply.getString("resCode"), CmmHttp.msg(reply));
    }

    public static CrbtOpenCheckRsp crbtOpenCheck(Context context, String phone) {
        return opened.contains(phone == null ? CmmHttp.phone : phone) ? new CrbtOpenCheckRsp("000000", CmmHttp.TAG + "已开通彩铃功能")
                : new CrbtOpenCheckRsp("999018", CmmHttp.TAG + "尚未开通彩铃功能");
    }

    public static String getRingbackPolicy(Context context, String musicId) {
        return BillingStandIn.songPolicy(musicId, "crbt", BillingStandIn.PRICE_CRBT);
    }

    public static String getOpenRingbackPolicy(Context context) {
        return BillingStandIn.monthlyPolicy("crbt_open", BillingStandIn.PRICE_CRBT_OPEN);
    }

    public static void openRingback(Context context, String bizCode, String price, CMMusicCallback<OrderResult> callback) {
        BillingStandIn.order(callback, new BillingStandIn.PaidOrder() {
            @Override
            public OrderResult run() {
                opened.add(CmmHttp.phone);
                return new OrderResult(1, "000000", CmmHttp.TAG + "彩铃功能开通成功", null);
            }
        });
    }

    public static void buyRingback(Context context, final String musicId, String bizCode, String bizType, String price,
                                   String memberType, String hold2, CMMusicCallback<OrderResult> callback) {
        BillingStandIn.order(callback, new BillingStandIn.PaidOrder() {
            @Override
            public OrderResult run() {
                return BillingStandIn.answer(CmmHttp.post("/cmsc/crbt-add",
                        "phone=" + CmmHttp.enc(CmmHttp.phone) + "&toneId=" + CmmHttp.enc(musicId)));
            }
        });
    }

    private static CrbtListRsp tones(JSONObject reply) {
        if (reply == null) {
            return null;
        }
        JSONArray array = reply.getJSONArray("toneInfos");
        return new CrbtListRsp(reply.getString("resCode"), CmmHttp.msg(reply),
                array == null ? null : array.toJavaList(ToneInfo.class));
    }
}
