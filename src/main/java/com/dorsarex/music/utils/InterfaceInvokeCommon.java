/*
 * Posts activation status to a given URL through one shared AsyncHttpClient and only logs the
 * outcome. Callers get no callback, so they cannot learn whether the upload succeeded.
 */
package com.dorsarex.music.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 激活服务器接口调用
 */
public class InterfaceInvokeCommon {

    private static final String TAG = "InterfaceInvokeCommon";
    /**
     * One client instance is shared by every call.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * 上传激活状态 (POST)，结果只记录日志
     */
    public static void newActive(final String url, RequestParams params, Context context) {
        client.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                Log.i(TAG, "上传激活状态: " + new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Logs the URL and status code together with the exception.
                Log.e(TAG, "上传激活状态失败: " + url + " " + statusCode, error);
            }
        });
    }
}
