/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): the billing side of its order calls
 * and the policies (price lists) they quote.
 * No payment can be made here, so every order answers unpaid (resultCode 2, resCode "999020",
 * "【中国移动】未支付，订购未完成") and changes nothing, unless test code calls setPaid(true): then
 * the order does its work (box, download URL) on a worker thread and answers resultCode 1.
 * The app never calls setPaid. Membership (qureyBjhy) and monLevel follow the same switch.
 * Policies are XML (read by the app with XmlTool): resCode, resMsg, monLevel and one BizInfo
 * (songs: bizCode, bizType, salePrice, hold2, after the stub server knows the song) or bizInfoMon
 * (monthly services: bizCode, salePrice); prices in fen from the tariff below.
 */
package com.cmsc.cmmusic.common;

import com.alibaba.fastjson.JSONObject;
import com.cmsc.cmmusic.common.data.OrderResult;

public class BillingStandIn {

    /** Tariff, in fen: membership and ringback service per month, one ringback tone, ring, song. */
    static final String PRICE_BJHY = "600", PRICE_CRBT_OPEN = "500", PRICE_CRBT = "200", PRICE_RING = "100",
            PRICE_SONG = "200";

    private static volatile boolean paid;

    /** Test code only: true makes the orders paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    static boolean isPaid() {
        return paid;
    }

    interface PaidOrder {
        OrderResult run();
    }

    /** Unpaid: answers at once. Paid: runs the order's work off the main thread. */
    static void order(final CMMusicCallback<OrderResult> callback, final PaidOrder work) {
        if (!paid) {
            CmmHttp.callback(callback, new OrderResult(2, "999020", CmmHttp.TAG + "未支付，订购未完成", null));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                CmmHttp.callback(callback, work.run());
            }
        }.start();
    }

    /** A download order: paid, the URL of /cmsc/download-url for the song's ring or song (kind) in that quality. */
    static void downloadOrder(CMMusicCallback<OrderResult> callback, final String musicId, final String kind,
                              final String quality) {
        order(callback, new PaidOrder() {
            @Override
            public OrderResult run() {
                return answer(CmmHttp.post("/cmsc/download-url",
                        "musicId=" + CmmHttp.enc(musicId) + "&kind=" + kind + "&quality=" + CmmHttp.enc(quality)));
            }
        });
    }

    /** A paid order's answer from the stub server's reply (null when it can't be reached). */
    static OrderResult answer(JSONObject reply) {
        if (reply == null) {
            return null;
        }
        String code = reply.getString("resCode");
        return new OrderResult("000000".equals(code) ? 1 : 2, code, CmmHttp.msg(reply), reply.getString("downUrl"));
    }

    /** Policy of a song's business (kind "crbt", "ring" or "song"); null when the server can't be reached. */
    static String songPolicy(String musicId, String kind, String price) {
        JSONObject song = CmmHttp.post("/cmsc/stream", "musicId=" + CmmHttp.enc(musicId));
        if (song == null) {
            return null;
        }
        String code = song.getString("resCode");
        StringBuilder xml = head(code, CmmHttp.msg(song));
        if ("000000".equals(code)) {
            xml.append("<BizInfo><bizCode>").append(kind).append('_').append(musicId).append("</bizCode><bizType>")
                    .append(kind).append("</bizType><salePrice>").append(price).append("</salePrice><hold2>")
                    .append(musicId).append("</hold2></BizInfo>");
        }
        return xml.append("</QueryResult>").toString();
    }

    /** Policy of a monthly service (membership "bjhy", ringback service "crbt_open"). */
    static String monthlyPolicy(String bizCode, String price) {
        return head("000000", CmmHttp.TAG + "查询成功").append("<bizInfoMon><bizCode>").append(bizCode)
                .append("</bizCode><salePrice>").append(price).append("</salePrice></bizInfoMon></QueryResult>")
                .toString();
    }

    private static StringBuilder head(String code, String msg) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><QueryResult><resCode>").append(code)
                .append("</resCode><resMsg>").append(msg).append("</resMsg><monLevel>").append(paid ? "1" : "0")
                .append("</monLevel>");
    }
}
