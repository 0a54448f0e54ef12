package com.dorsarex.music.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.TestServer;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.network.base.ZsOkHttpCallBack;
import com.dorsarex.music.network.base.ZsOkHttpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.Consumer;

import okhttp3.Call;

/**
 * The real NetworkUtils calls against the in-process stub server: each reply reaches the
 * Handler it was given, as the app's screens receive it (msg.what = the request code, the JSON
 * text under "result").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {

    private static final int CODE = 77;
    private static Context context;

    @BeforeClass
    public static void startServer() {
        TestServer.url();
    }

    /** Runs one call with a Handler on the main looper and waits (bounded) for its message. */
    private static JSONObject call(Consumer<Handler> request) throws InterruptedException {
        context = RuntimeEnvironment.getApplication();
        final Message[] got = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        };
        request.accept(handler);
        for (int i = 0; i < 1000 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply reached the handler", got[0]);
        assertEquals(CODE, got[0].what);
        return JSON.parseObject(got[0].getData().getString("result"));
    }

    private static void assertFails(JSONObject reply, String info) {
        assertFalse(reply.getBoolean("success"));
        assertEquals(info, reply.getString("info"));
    }

    /** Logs a phone in through sendCode and login, with the code the server printed. */
    private static JSONObject login(String phone) throws Exception {
        assertTrue(call(h -> NetworkUtils.user_sendCode(context, phone, CODE, h)).getBoolean("success"));
        String code = TestServer.server().smsCode(phone);
        JSONObject reply = call(h -> NetworkUtils.user_login(context, phone, code, CODE, h));
        assertTrue(reply.getBoolean("success"));
        return reply.getJSONObject("data");
    }

    @Test
    public void everyAddressPointsAtTheStubServer() throws Exception {
        String url = TestServer.url();
        assertEquals(url, Constants.BaseUrl);
        assertEquals(url, Constants.Base);
        for (Class<?> type : new Class<?>[]{Constants.ServerUrl.class, Constants.ServerURL_blu.class}) {
            for (Field f : type.getDeclaredFields()) {
                String value = (String) f.get(null);
                if (value.startsWith("http") && !f.getName().equals("url_go")) {
                    assertTrue(f.getName() + "=" + value, value.startsWith(url + "/"));
                }
            }
        }
    }

    @Test
    public void loginRefusesBadPhoneAndCodeThenAnswersTheUser() throws Exception {
        assertFails(call(h -> NetworkUtils.user_sendCode(context, "1390003", CODE, h)), "手机号格式不正确");
        assertFails(call(h -> NetworkUtils.user_login(context, "13900030001", "123456", CODE, h)), "请先获取验证码");
        call(h -> NetworkUtils.user_sendCode(context, "13900030001", CODE, h));
        assertFails(call(h -> NetworkUtils.user_login(context, "13900030001", "", CODE, h)), "请输入验证码");
        assertFails(call(h -> NetworkUtils.user_login(context, "13900030001", "x", CODE, h)), "验证码错误");

        JSONObject user = login("13900030001");
        for (String key : new String[]{"id", "sysToken", "phone", "name", "sex", "pic", "bgPic", "sinature", "isMember", "isOpenRingback"}) {
            assertTrue(key, user.containsKey(key));
        }
        assertEquals("13900030001", user.getString("phone"));
        assertEquals(user.getString("id"), login("13900030001").getString("id"));
    }

    @Test
    public void profileAndMembershipNeedAKnownUserAndItsToken() throws Exception {
        JSONObject user = login("13900030002");
        String id = user.getString("id");
        String token = user.getString("sysToken");
        assertFails(call(h -> NetworkUtils.user_be_member(context, "999999", token, CODE, h)), "用户不存在");
        assertFails(call(h -> NetworkUtils.user_be_member(context, id, "old", CODE, h)), "登录已失效，请重新登录");

        JSONObject modified = call(h -> NetworkUtils.user_modify(context, id, "小齐", 1, "p.png", "b.png", "你好", token, CODE, h));
        assertEquals("小齐", modified.getJSONObject("user").getString("name"));
        assertEquals(1, modified.getJSONObject("user").getIntValue("sex"));
        assertEquals("你好", modified.getJSONObject("user").getString("sinature"));

        assertEquals(1, call(h -> NetworkUtils.user_be_member(context, id, token, CODE, h)).getJSONObject("user").getIntValue("isMember"));
        assertEquals(0, call(h -> NetworkUtils.user_cancel_member(context, id, token, CODE, h)).getJSONObject("user").getIntValue("isMember"));
        JSONObject about = call(h -> NetworkUtils.user_aboutus(context, CODE, h)).getJSONObject("aboutUs");
        assertTrue(about.getLongValue("updatetime") > 0);
        assertNotNull(about.getString("servicQq"));

        assertTrue(call(h -> NetworkUtils.new_complaint(context, "0", "很好用", "qq", CODE, h)).getBoolean("success"));
        assertFails(call(h -> NetworkUtils.new_complaint(context, id, "", "", CODE, h)), "请填写反馈内容");
    }

    @Test
    public void collectionsAreKeptPerUserAndShowInSongLists() throws Exception {
        JSONObject user = login("13900030003");
        String id = user.getString("id");
        String token = user.getString("sysToken");
        assertTrue(call(h -> NetworkUtils.my_collect_new(context, id, token, ",1,4", CODE, h)).getBoolean("success"));
        JSONArray mine = call(h -> NetworkUtils.my_collect(context, id, token, 1, 200, CODE, h)).getJSONArray("data");
        assertEquals(2, mine.size());
        assertEquals("1", mine.getJSONObject(0).getString("id"));

        JSONObject hot = call(h -> NetworkUtils.song_tag_song(context, id, 1, 1, 1, 30, CODE, h));
        assertEquals(1, hot.getJSONArray("data").getJSONObject(0).getIntValue("isCollected"));
        assertEquals(2, hot.getJSONArray("adList").size());

        assertTrue(call(h -> NetworkUtils.my_collect_delete(context, id, token, "1", CODE, h)).getBoolean("success"));
        assertFails(call(h -> NetworkUtils.my_collect_delete(context, id, token, "1", CODE, h)), "该歌曲未收藏");
        assertFails(call(h -> NetworkUtils.my_collect_new(context, id, token, "404", CODE, h)), "歌曲不存在");
        assertEquals(1, call(h -> NetworkUtils.my_collect(context, id, token, 1, 200, CODE, h)).getJSONArray("data").size());
    }

    @Test
    public void downloadsAreRecordedByTypeAndQuality() throws Exception {
        JSONObject user = login("13900030004");
        String id = user.getString("id");
        String token = user.getString("sysToken");
        assertTrue(call(h -> NetworkUtils.download_new(context, id, token, "5", 1, 4, CODE, h)).getBoolean("success"));
        assertTrue(call(h -> NetworkUtils.download_new(context, id, token, "5", 0, 1, CODE, h)).getBoolean("success"));
        assertFails(call(h -> NetworkUtils.download_new(context, id, token, "5", 0, 4, CODE, h)), "下载类型错误");

        JSONObject flags = call(h -> NetworkUtils.download_isdownload(context, id, token, "5", CODE, h)).getJSONObject("downloadSong");
        assertEquals(1, flags.getIntValue("vibrateStandard"));
        assertEquals(0, flags.getIntValue("vibrateHigh"));
        assertEquals(1, flags.getIntValue("songHigh"));

        assertTrue(call(h -> NetworkUtils.download_delete(context, id, token, "5", 1, CODE, h)).getBoolean("success"));
        assertEquals(0, call(h -> NetworkUtils.my_download(context, id, token, 1, 1, 10, CODE, h)).getJSONArray("data").size());
        JSONArray rings = call(h -> NetworkUtils.my_download(context, id, token, 0, 1, 10, CODE, h)).getJSONArray("data");
        assertEquals("城市灯火", rings.getJSONObject(0).getString("songName"));
    }

    @Test
    public void catalogueSearchSheetsAndKeywords() throws Exception {
        // Tag 2 (最新) holds 8 songs: page 2 of 5 is the last 3, without ads when withAd is 0.
        JSONObject page2 = call(h -> NetworkUtils.song_tag_song(context, null, 2, 0, 2, 5, CODE, h));
        assertEquals(3, page2.getJSONArray("data").size());
        assertEquals(0, page2.getJSONArray("adList").size());

        JSONObject found = call(h -> NetworkUtils.song_search(context, null, "林小雨", 1, 10, CODE, h));
        assertEquals(3, found.getJSONArray("data").size());
        assertNotNull(found.getJSONObject("headAd").getString("url"));
        assertEquals(2, found.getJSONArray("adList").size());
        // The search screen opens with " ": no songs, but its ads.
        JSONObject blank = call(h -> NetworkUtils.song_search(context, null, " ", 1, 10, CODE, h));
        assertTrue(blank.getBoolean("success"));
        assertEquals(0, blank.getJSONArray("data").size());
        assertNotNull(blank.getJSONObject("headAd"));

        JSONArray recommended = call(h -> NetworkUtils.music_sheet(context, 0, 1, CODE, h)).getJSONArray("list");
        assertEquals(2, recommended.size());
        assertFalse(recommended.getJSONObject(0).getJSONArray("list").isEmpty());
        JSONArray tags = call(h -> NetworkUtils.sheet_tag(context, CODE, h)).getJSONArray("list");
        int tag = tags.getJSONObject(0).getIntValue("id");
        assertFalse(call(h -> NetworkUtils.music_sheet(context, tag, null, CODE, h)).getJSONArray("list").isEmpty());
        JSONArray models = call(h -> NetworkUtils.sheet_bluetooth(context, CODE, h)).getJSONArray("list");
        assertEquals(Constants.DEVICE_TYPE.MS, models.getJSONObject(0).getString("name"));
        assertEquals(4, models.size());

        assertTrue(call(h -> NetworkUtils.keyword_new(context, "齐秦", CODE, h)).getBoolean("success"));
        JSONArray words = call(h -> NetworkUtils.keyword_search(context, 1, 100, CODE, h)).getJSONArray("data");
        assertTrue(words.toJSONString(), words.toJSONString().contains("\"keyword\":\"齐秦\""));
    }

    @Test
    public void uploadAnswersTheAddressThatServesTheFile() throws Exception {
        File png = File.createTempFile("head", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        HashMap<String, File> files = new HashMap<>();
        files.put("image", png);
        final JSONObject[] got = new JSONObject[1];
        ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage, files, new ZsOkHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                got[0] = result;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                got[0] = new JSONObject();
            }
        });
        for (int i = 0; i < 1000 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(got[0]), got[0].getBooleanValue("success"));
        try (InputStream in = new URL(got[0].getString("url")).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), readAll(in));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
