package com.dorsarex.music.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.cmsc.cmmusic.common.BillingStandIn;
import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.FullSongManagerInterface;
import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.OnlineListenerMusicInterface;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.VibrateRingManagerInterface;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.StreamRsp;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.dorsarex.music.TestServer;
import com.dorsarex.music.utils.XmlTool;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.Hashtable;

/** The China Mobile SDK stand-in's rules that search, playback, rings, CaiLing, downloads and VIP rest on. */
@RunWith(RobolectricTestRunner.class)
public class CmmSdkTest {

    private static final String SONG = "600902000009000001"; // 晴空 - 林小雨
    private static String url;

    @BeforeClass
    public static void server() {
        url = TestServer.url();
    }

    @After
    public void unpaid() {
        BillingStandIn.setPaid(false);
    }

    /** Puts a SIM with this number in the phone and runs the SDK init as MainActivity does. */
    private static Hashtable<String, String> sim(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(phone);
        InitCmmInterface.initSDK(app);
        return InitCmmInterface.initCmmEnv(app);
    }

    private static class Answer<T> implements CMMusicCallback<T> {
        volatile boolean got, onMain;
        volatile T result;

        @Override
        public void operationResult(T r) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            result = r;
            got = true;
        }

        T await() throws InterruptedException {
            for (int i = 0; i < 250 && !got; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no answer", got);
            assertTrue("answered off the main thread", onMain);
            return result;
        }
    }

    @Test
    public void initNeedsTheSimNumber() {
        assertEquals("4", sim(null).get("code"));
        assertEquals("4", InitCmmInterface.initCheck(RuntimeEnvironment.getApplication()));
        assertEquals("0", sim("13900007300").get("code"));
        assertEquals("0", InitCmmInterface.initCheck(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void searchFindsCatalogueSongsByNameOrSinger() throws Exception {
        MusicListRsp bySinger = MusicQueryInterface.getMusicsByKey(null, URLEncoder.encode("林小雨", "UTF-8"), "0", 1, 20);
        assertEquals("000000", bySinger.getResCode());
        assertEquals(3, bySinger.getMusics().size());
        MusicListRsp byName = MusicQueryInterface.getMusicsByKey(null, URLEncoder.encode("晴空", "UTF-8"), "0", 1, 20);
        assertEquals(SONG, byName.getMusics().get(0).getMusicId());
        assertEquals("林小雨", byName.getMusics().get(0).getSingerName());

        MusicListRsp none = MusicQueryInterface.getMusicsByKey(null, URLEncoder.encode("无此歌曲", "UTF-8"), "0", 1, 20);
        assertEquals("999002", none.getResCode());
    }

    @Test
    public void streamAndClipOfASongAndErrorForAnUnknownOne() {
        StreamRsp stream = OnlineListenerMusicInterface.getStream(null, SONG, "0");
        assertEquals(url + "/file/audio/" + SONG + ".mp3", stream.getStreamUrl());
        assertEquals(url + "/file/ring/" + SONG + ".mp3", VibrateRingManagerInterface.getRingPrelisten(null, SONG).getDownUrl());
        assertEquals("999001", OnlineListenerMusicInterface.getStream(null, "999", "0").getResCode());
    }

    @Test
    public void policiesQuoteAKnownSongOnly() {
        JSONObject ring = XmlTool.documentToJSONObject(VibrateRingManagerInterface.getVibrateRingPolicy(null, SONG));
        assertEquals("000000", ring.getString("resCode"));
        assertEquals("100", ring.getJSONArray("BizInfo").getJSONObject(0).getString("salePrice"));
        JSONObject unknown = XmlTool.documentToJSONObject(FullSongManagerInterface.getFullSongPolicy(null, "999"));
        assertEquals("999001", unknown.getString("resCode"));
        assertNull(unknown.get("BizInfo"));
        JSONObject vip = XmlTool.documentToJSONObject(UserManagerInterface.queryBjhyPolicy(null));
        assertEquals("600", vip.getJSONArray("bizInfoMon").getJSONObject(0).getString("salePrice"));
    }

    @Test
    public void ordersAnswerUnpaidAndChangeNothing() throws Exception {
        sim("13900007301");
        Answer<OrderResult> buy = new Answer<>();
        RingbackManagerInterface.buyRingback(null, SONG, "crbt_" + SONG, "crbt", "200", "0", SONG, buy);
        assertEquals(2, buy.await().getResultCode());
        assertTrue(buy.result.getResMsg().contains("未支付"));
        assertEquals("999016", RingbackManagerInterface.getCrbtBox(null).getResCode());

        Answer<OrderResult> ring = new Answer<>();
        VibrateRingManagerInterface.getVibrateRingDownloadUrl(null, SONG, "ring_" + SONG, "ring", "0", "100", "0", SONG, ring);
        assertNull(ring.await().getDownUrl());
        assertEquals(2, ring.result.getResultCode());
        assertEquals("300002", UserManagerInterface.qureyBjhy(null).getResCode());
    }

    @Test
    public void paidRingbackLandsInTheBoxAndBecomesDefault() throws Exception {
        sim("13900007302");
        assertEquals("999016", RingbackManagerInterface.getDefaultCrbt(null, null).getResCode());
        BillingStandIn.setPaid(true);
        Answer<OrderResult> open = new Answer<>();
        RingbackManagerInterface.openRingback(null, "crbt_open", "500", open);
        assertEquals(1, open.await().getResultCode());
        assertEquals("000000", RingbackManagerInterface.crbtOpenCheck(null, null).getResCode());
        Answer<OrderResult> buy = new Answer<>();
        RingbackManagerInterface.buyRingback(null, SONG, "crbt_" + SONG, "crbt", "200", "1", SONG, buy);
        assertEquals(1, buy.await().getResultCode());

        CrbtListRsp box = RingbackManagerInterface.getCrbtBox(null);
        assertEquals("000000", box.getResCode());
        assertEquals(SONG, box.getToneInfos().get(0).getToneID());
        assertEquals("999017", RingbackManagerInterface.setDefaultCrbt(null, "600902000009000002", "0", "", "", "").getResCode());
        assertEquals("000000", RingbackManagerInterface.setDefaultCrbt(null, SONG, "0", "", "", "").getResCode());
        assertEquals("晴空", RingbackManagerInterface.getDefaultCrbt(null, null).getToneInfos().get(0).getToneName());
        assertEquals("000000", UserManagerInterface.qureyBjhy(null).getResCode());
    }

    @Test
    public void paidDownloadGivesTheServersFile() throws Exception {
        BillingStandIn.setPaid(true);
        Answer<OrderResult> song = new Answer<>();
        FullSongManagerInterface.getFullSongDownloadUrl(null, SONG, "song_" + SONG, "song", "1", "200", "1", SONG, song);
        assertEquals(1, song.await().getResultCode());
        assertTrue(song.result.getDownUrl().startsWith(url + "/file/"));
        assertTrue(song.result.getDownUrl().contains(SONG));
    }
}
