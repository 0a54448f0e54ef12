/*
 * Turns a request outcome into an Android Message for a Handler: what is the caller's resultCode,
 * and the data Bundle holds the JSON text under the key result.
 */
package com.dorsarex.music.network.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;


public class JSONAnalysisUtils {

    public static void jsonUtils(JSONObject result, Context context, Handler handler, Integer resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("result", result.toString());
        Message message = new Message();
        message.what = resultCode;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public static void jsonUtilsError(Context context, Handler handler, Integer resultCode) {
        Bundle bundle = new Bundle();

        // The failure is shaped like a server reply, so the same parsing code sees success false
        // and the info text.
        HashMap mhashMap=new HashMap<>();
        mhashMap.put("success",false);
        mhashMap.put("info","错误，请检查网络");

        bundle.putString("result", JSONObject.toJSONString(mhashMap));
        Message message = new Message();
        message.what = resultCode;
        message.setData(bundle);
        handler.sendMessage(message);
    }

}
