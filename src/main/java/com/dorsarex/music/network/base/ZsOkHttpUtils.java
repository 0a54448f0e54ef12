/*
 * Sends form or file POST requests through OkHttpUtils and reports the outcome to a
 * ZsOkHttpCallBack. Both request methods execute asynchronously and pass any received text to
 * deliver, which parses it as JSON and chooses between onSuccess and onError.
 */
package com.dorsarex.music.network.base;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ZsOkHttpUtils {

    /**
     * Static, so setContext on any instance from myInstant changes the value every instance
     * returns from getContext.
     */
    private static Context context;

    /**
     * Returns a new instance on each call, not a shared one; only the static context is common to
     * them.
     */
    public static ZsOkHttpUtils myInstant() {
        ZsOkHttpUtils zsOkHttpUtils = new ZsOkHttpUtils();
        return zsOkHttpUtils;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        ZsOkHttpUtils.context = context;
    }


    /**
     * * 网路请求
     *
     * @param url       url
     * @param hashMap   请求参数集合 <String, String>
     * @param zsOk      请求结果回调
     */
    public static void doPost(String url, HashMap<String, String> hashMap, final ZsOkHttpCallBack zsOk) {
        PostFormBuilder okb = OkHttpUtils.post().url(url);
        // Each map entry becomes one form field, added before execute, so the request carries the
        // map as it stood at this call.
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            okb.addParams(entry.getKey(), entry.getValue());
        }
        okb.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                zsOk.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                deliver(response, id, zsOk);
            }
        });

    }

    /**
     * 上传文件
     *
     * @param url                url
     * @param zsOkHttpCallBack   请求结果回调
     * @param fileHashMap        请求参数集合 <String, File>
     */
    public static void upFileLoad(String url, HashMap<String, File> fileHashMap, final ZsOkHttpCallBack zsOkHttpCallBack) {
        PostFormBuilder post = OkHttpUtils.post()
                .url(url);
        for (Map.Entry<String, File> entry : fileHashMap.entrySet()) {
            // Every file is sent under the same part name file, with String.valueOf of the File,
            // its path, as the filename.
            post.addFile("file", String.valueOf(entry.getValue()), entry.getValue());
        }

        post.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                zsOkHttpCallBack.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                deliver(response, id, zsOkHttpCallBack);
            }
        });
    }

    /**
     * 把返回文本交给回调: 是 JSON 则 onSuccess；不是 JSON（如 HTML 或纯文本错误页）按请求失败处理，交给 onError
     */
    private static void deliver(String response, int id, ZsOkHttpCallBack callBack) {
        JSONObject JSresult;
        try {
            JSresult = JSON.parseObject(response);
        } catch (JSONException e) {
            // Call is null here because the request itself completed; the JSONException is passed
            // on as the error, and the return keeps onSuccess from also running.
            callBack.onError(null, e, id);
            return;
        }
        callBack.onSuccess(JSresult);
    }
}
