/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic), initialisation part.
 * initSDK has nothing to set up (the stub server needs no keys). initCmmEnv finds the phone the
 * SDK works for, the SIM's number (TelephonyManager.getLine1Number; the app gets READ_PHONE_STATE
 * before it runs the init), and keeps it in CmmHttp.phone: the ringback box on the stub server
 * (/cmsc/crbt-*) is keyed by it. Codes: "0" when the number is there, "4" (no SIM) when not.
 * initCheck answers the code of the last initCmmEnv ("-1" before any).
 * Under Robolectric, grant READ_PHONE_STATE and set the number before the init, e.g.
 * shadowOf(ctx.getSystemService(TelephonyManager.class)).setLine1Number("13900001234").
 */
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.cmsc.cmmusic.common.CmmHttp;

import java.util.Hashtable;

public class InitCmmInterface {

    private static String code = "-1";

    public static void initSDK(Context context) {
    }

    public static Hashtable<String, String> initCmmEnv(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phone = tm.getLine1Number();
        Hashtable<String, String> result = new Hashtable<>();
        if (phone == null || phone.isEmpty()) {
            CmmHttp.phone = null;
            code = "4";
            result.put("desc", "无SIM卡");
        } else {
            CmmHttp.phone = phone;
            code = "0";
            result.put("desc", "初始化成功，号码" + phone);
        }
        result.put("code", code);
        return result;
    }

    public static String initCheck(Context context) {
        return code;
    }
}
