package com.dorsarex.music.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cjj.MaterialRefreshLayout;
import com.dorsarex.music.network.base.JSONAnalysisUtils;
import com.dorsarex.music.network.base.ZsOkHttpCallBack;
import com.dorsarex.music.network.base.ZsOkHttpUtils;

import java.util.HashMap;

import okhttp3.Call;

public class NetworkUtils2 {
    private static HashMap<String, String> params=new HashMap<>();

    /**
     * 封装一个请求数据的方法
     * @param context
     * @param params
     * @param handler
     * @param resultCode
     */
    private  static void doPost(final Context context, String url, final HashMap<String,String> params, final Handler handler, final int resultCode, final MaterialRefreshLayout materialRefreshLayout){
        Log.i("test", "有请求");
        ZsOkHttpUtils.doPost(url, params, new ZsOkHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                    JSONAnalysisUtils.jsonUtils(result, context, handler, resultCode);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("test", e.toString() );
                if(materialRefreshLayout!=null){
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                JSONAnalysisUtils.jsonUtilsError(context,handler,resultCode);
            }
        });
    }

}
