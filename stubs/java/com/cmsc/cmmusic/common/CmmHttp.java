/*
 * Stand-in for the China Mobile music SDK (com.cmsc.cmmusic): its link to the stub server.
 * POSTs a form to Constants.BaseUrl + /cmsc/... and reads the JSON reply (null when the server
 * can't be reached); keeps the phone found by InitCmmInterface.initCmmEnv; every resMsg the SDK
 * hands out starts with the 6-character tag 【中国移动】 (callers cut it with substring(6));
 * order callbacks run on the main thread.
 */
package com.cmsc.cmmusic.common;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.constant.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CmmHttp {

    /** The phone the SDK works for (the SIM's number), set by initCmmEnv. */
    public static String phone;

    static final String TAG = "【中国移动】";

    /** POSTs the form body (already URL-encoded) to path; null when the server can't be reached. */
    static JSONObject post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Constants.BaseUrl + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return JSON.parseObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    static String enc(String v) {
        try {
            return URLEncoder.encode(v == null ? "" : v, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String msg(JSONObject reply) {
        return TAG + reply.getString("resMsg");
    }

    static <T> void callback(final CMMusicCallback<T> callback, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.operationResult(result);
            }
        });
    }
}
