/*
 * Receives a parsed JSON reply on success, or the failing call and exception.
 */
package com.dorsarex.music.network.base;

import com.alibaba.fastjson.JSONObject;

import okhttp3.Call;

public interface ZsOkHttpCallBack {
    void onSuccess(JSONObject result);//请求成功调用的方法

    void onError(Call call, Exception e, int id);//请求错误调用的方法
}
