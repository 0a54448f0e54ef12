/*
 * Builds form parameters for each server endpoint and sends them as a POST whose outcome is
 * delivered to a caller-supplied Handler. Every public method clears the one static params map,
 * fills it with string values, and passes it with a Constants.ServerUrl address to doPost. doPost
 * hands the map to ZsOkHttpUtils.doPost. A parsed JSON reply goes to JSONAnalysisUtils.jsonUtils
 * and a failure goes to jsonUtilsError, and both post a Message whose what is the caller's
 * resultCode. Because every method shares params, building one request wipes whatever the previous
 * call left in it.
 */
package com.dorsarex.music.network;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cjj.MaterialRefreshLayout;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.network.base.JSONAnalysisUtils;
import com.dorsarex.music.network.base.ZsOkHttpCallBack;
import com.dorsarex.music.network.base.ZsOkHttpUtils;
import com.dorsarex.music.utils.StringUtils;

import java.util.HashMap;

import okhttp3.Call;

public class NetworkUtils {
    /**
     * Shared by every request method, and each call clears it first, so it holds only the fields
     * of the request being built. ZsOkHttpUtils.doPost adds its entries to the form builder before
     * the request is executed.
     */
    private static HashMap<String, String> params = new HashMap<>();

    /**
     * 封装一个请求数据的方法
     *
     * @param context
     * @param params
     * @param handler
     * @param resultCode
     */
    private static void doPost(final Context context, String url, final HashMap<String, String> params, final Handler handler,
                               final int resultCode, final MaterialRefreshLayout materialRefreshLayout) {
        // Only the parameter names are logged, not their values, so the log shows which fields
        // were sent without the phone, code or sysToken text.
        Log.i("test", "有请求");
        Log.i("test_doPost", "params=" + params.keySet());
        ZsOkHttpUtils.doPost(url, params, new ZsOkHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                // A parsed JSON reply is forwarded as a string; whether the server reports success
                // is left to the Handler to read from it.
                JSONAnalysisUtils.jsonUtils(result, context, handler, resultCode);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("test", e.toString());
                // The layout may be null, and every method in this class passes null; when one is
                // given, both its refresh and load-more indicators are stopped before the error is
                // reported.
                if (materialRefreshLayout != null) {
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }
                // Network errors and non-JSON replies both end here, so the Handler gets a message
                // with the same what as on success, carrying success false.
                JSONAnalysisUtils.jsonUtilsError(context, handler, resultCode);
            }
        });
    }

    /**
     * Posts phone and code to the login address; the reply reaches handler as a Message whose what
     * is resultCode.
     */
    public static void user_login(Context context, String phone, String code, int resultCode, Handler handler) {
        // Clearing first removes fields left by the previous request, such as sysToken, which
        // would otherwise be sent along with this form.
        params.clear();
        params.put("phone", phone);
        params.put("code", code);
        doPost(context, Constants.ServerUrl.user_login, params, handler, resultCode, null);
    }

    public static void user_sendCode(Context context, String phone, int resultCode, Handler handler) {
        params.clear();
        params.put("phone", phone);
        doPost(context, Constants.ServerUrl.user_sendCode, params, handler, resultCode, null);
    }

    /**
     * The Integer sex is turned into text with "" + sex, so 1 is sent as "1" and a null value as
     * the text "null"; the String fields are put as given.
     */
    public static void user_modify(Context context, String id, String name, Integer sex, String pic, String bgPic, String sinature, String sysToken, int resultCode, Handler handler) {
        params.clear();
        params.put("id", id);
        params.put("name", name);
        params.put("sex", "" + sex);
        params.put("pic", pic);
        params.put("bgPic", bgPic);
        params.put("sinature", sinature);
        params.put("sysToken", sysToken);
        doPost(context, Constants.ServerUrl.user_modify, params, handler, resultCode, null);
    }

    /**
     * user_be_member and user_cancel_member send the same two fields and differ only in the
     * address they post to.
     */
    public static void user_be_member(Context context, String userId, String sysToken, int resultCode, Handler handler) {
        params.clear();
        params.put("userId", userId);
        params.put("sysToken", sysToken);
        doPost(context, Constants.ServerUrl.user_be_member, params, handler, resultCode, null);
    }

    public static void user_cancel_member(Context context, String userId, String sysToken, int resultCode, Handler handler) {
        params.clear();
        params.put("userId", userId);
        params.put("sysToken", sysToken);
        doPost(context, Constants.ServerUrl.user_cancel_member, params, handler, resultCode, null);
    }

    /**
     * No fields are sent; the clear still matters because the shared map would otherwise repeat
     * the previous request's parameters.
     */
    public static void user_aboutus(Context context, int resultCode, Handler handler) {
        params.clear();
        doPost(context, Constants.ServerUrl.user_aboutus, params, handler, resultCode, null);
    }

    public static void new_complaint(Context context, String userId, String suggestion, String contact, int resultCode, Handler handler) {
        params.clear();
        params.put("userId", userId);
        params.put("suggestion", suggestion);
        params.put("contact", contact);
        // state is always sent as "0"; the caller cannot choose it.
        params.put("state", "0");
        doPost(context, Constants.ServerUrl.new_complaint, params, handler, resultCode, null);
    }

    /**
     * All numeric arguments become decimal text, so type 1, pageNo 2 and pageSize 20 are posted as
     * "1", "2" and "20".
     */
    public static void my_download(Context context, String userId, String sysToken, Integer type, Integer pageNo, Integer pageSize, int resultCode, Handler handler) {
        params.clear();
        params.put("userId", userId);
        params.put("sysToken", sysToken);
        params.put("type", "" + type);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, Constants.ServerUrl.my_download, params, handler, resultCode, null);
    }

    public static void my_collect(Context context, String userId, String sysToken, Integer pageNo, Integer pageSize, int resultCode, Handler handler) {
        params.clear();
        params.put("userId", userId);
        params.put("sysToken", sysToken);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, Constants.ServerUrl.my_collect, params, handler, resultCode, null);
    }

    public static void my_collect_new(Context context, String userId, String sysToken, String songId, int resultCode, Handler handler) {
        params.clear();
        params.put("userId", userId);
        params.put("sysToken", sysToken);
        // The single song id is posted under the key songIds, while my_collect_delete uses songId.
        params.put("songIds", songId);
        doPost(context, Constants.ServerUrl.my_collect_new, params, handler, resultCode, null);
    }

    public static void my_collect_delete(Context context, String userId, String sysToken, String songId, int resultCode, Handler handler) {
        params.clear();
        params.put("userId", userId);
        params.put("sysToken", sysToken);
        params.put("songId", songId);
        doPost(context, Constants.ServerUrl.my_collect_delete, params, handler, resultCode, null);
    }

    public static void song_tag_song(Context context, String userId, Integer tagId, Integer withAd, Integer pageNo, Integer pageSize, int resultCode, Handler handler) {
        params.clear();
        // userId is sent only when StringUtils.isNotEmpty accepts it; without it the form holds
        // just tagId, withAd, pageNo and pageSize.
        if (StringUtils.isNotEmpty(userId)) params.put("userId", userId);
        params.put("tagId", "" + tagId);
        params.put("withAd", "" + withAd);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, Constants.ServerUrl.song_tag_song, params, handler, resultCode, null);
    }

    public static void song_search(Context context, String userId, String keyword, Integer pageNo, Integer pageSize, int resultCode, Handler handler) {
        params.clear();
        // As in song_tag_song, userId is left out of the form when empty.
        if (StringUtils.isNotEmpty(userId)) params.put("userId", userId);
        params.put("keyword", keyword);
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, Constants.ServerUrl.song_search, params, handler, resultCode, null);
    }

    public static void keyword_search(Context context, Integer pageNo, Integer pageSize, int resultCode, Handler handler) {
        params.clear();
        params.put("pageNo", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        doPost(context, Constants.ServerUrl.keyword_search, params, handler, resultCode, null);
    }

    public static void keyword_new(Context context, String keyword, int resultCode, Handler handler) {
        params.clear();
        params.put("keyword", keyword);
        doPost(context, Constants.ServerUrl.keyword_new, params, handler, resultCode, null);
    }

    /**
     * type and bit are stringified the same way, so a null for either is posted as the text
     * "null".
     */
    public static void download_new(Context context, String userId, String sysToken, String songId, Integer type, Integer bit, int resultCode, Handler handler) {
        params.clear();
        params.put("userId", userId);
        params.put("sysToken", sysToken);
        params.put("songId", songId);
        params.put("type", "" + type);
        params.put("bit", "" + bit);
        doPost(context, Constants.ServerUrl.download_new, params, handler, resultCode, null);
    }

    public static void download_delete(Context context, String userId, String sysToken, String songId, Integer type, int resultCode, Handler handler) {
        params.clear();
        params.put("userId", userId);
        params.put("sysToken", sysToken);
        params.put("songId", songId);
        params.put("type", "" + type);
        doPost(context, Constants.ServerUrl.download_delete, params, handler, resultCode, null);
    }

    public static void download_isdownload(Context context, String userId, String sysToken, String songId, int resultCode, Handler handler) {
        params.clear();
        params.put("userId", userId);
        params.put("sysToken", sysToken);
        params.put("songId", songId);
        doPost(context, Constants.ServerUrl.download_isdownload, params, handler, resultCode, null);
    }

    public static void music_sheet(Context context, Integer type, Integer isRecommended, int resultCode, Handler handler) {
        params.clear();
        params.put("type", "" + type);
        // type is always sent, but isRecommended is added only when non-null, so a call with type
        // 2 and isRecommended null posts the single field type=2.
        if (isRecommended != null) params.put("isRecommended", "" + isRecommended);
        doPost(context, Constants.ServerUrl.music_sheet, params, handler, resultCode, null);
    }

    /**
     * sheet_tag and sheet_bluetooth post an empty form, so the endpoint alone selects the data
     * returned.
     */
    public static void sheet_tag(Context context, int resultCode, Handler handler) {
        params.clear();
        doPost(context, Constants.ServerUrl.sheet_tag, params, handler, resultCode, null);
    }

    public static void sheet_bluetooth(Context context, int resultCode, Handler handler) {
        params.clear();
        doPost(context, Constants.ServerUrl.sheet_bluetooth, params, handler, resultCode, null);
    }


}
