/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): the monthly membership (包月会员).
 * queryBjhyPolicy quotes its price (XML, bizInfoMon); openBJHY is an order: unpaid unless test code
 * set BillingStandIn.setPaid(true); qureyBjhy answers "000000" for a member, "300002" when not,
 * from the same switch.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.Result;

public class UserManagerInterface {

    public static String queryBjhyPolicy(Context context) {
        return BillingStandIn.monthlyPolicy("bjhy", BillingStandIn.PRICE_BJHY);
    }

    public static void openBJHY(Context context, String bizCode, String price, CMMusicCallback<OrderResult> callback) {
        BillingStandIn.order(callback, new BillingStandIn.PaidOrder() {
            @Override
            public OrderResult run() {
                return new OrderResult(1, "000000", CmmHttp.TAG + "开通会员成功", null);
            }
        });
    }

    public static Result qureyBjhy(Context context) {
        return BillingStandIn.isPaid() ? new Result("000000", CmmHttp.TAG + "已开通会员")
                : new Result("300002", CmmHttp.TAG + "尚未开通会员");
    }
}
