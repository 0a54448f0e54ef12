/*
 * Robolectric tests that drive the ring and song download flow, the My downloads screen and the
 * local music list through real activities, checking results against a test server. Each test logs
 * a phone number in on the server and opens screens with open(), which records their controllers.
 * Asynchronous work is waited on with await. Before each test, device() gives every media player a
 * fixed duration and starts both playback services. After each test, close() destroys the screens,
 * then the services, and resets the paid flag.
 */
package com.dorsarex.music;

import static com.dorsarex.music.RingHost.app;
import static com.dorsarex.music.RingHost.await;
import static com.dorsarex.music.RingHost.page;
import static com.dorsarex.music.RingHost.row;
import static com.dorsarex.music.RingHost.text;
import static com.dorsarex.music.RingHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.cmsc.cmmusic.common.BillingStandIn;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.service.PlayerService;
import com.dorsarex.music.ui.activity.LocalMusicActivity;
import com.dorsarex.music.ui.activity.MyDownloadActivity;
import com.dorsarex.music.ui.activity.PlayActivity;
import com.dorsarex.music.ui.activity.SettingRingActivity;
import com.dorsarex.music.ui.fragment.MyDownloadFragment;
import com.dorsarex.music.ui.fragment.TabSettingRingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 20 (download a ring or song), 21 (My downloads) and 22 (Local music). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneEnvironment.class, PhoneDownloadRequest.class})
public class DownloadTest {

    // Created fresh in device() and destroyed in close(); the paid test reads player.get() to see
    // which file is playing.
    private ServiceController<MusicPlayService> music;
    private ServiceController<PlayerService> player;
    // Every activity opened through open(), in opening order; close() tears each one down, except
    // any a test removes first.
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void server() {
        // Runs once before all tests; the returned URL is not used here.
        TestServer.url();
    }

    @Before
    public void device() {
        // Every data source reports a 30000 ms duration with no preparation delay, so any file or
        // URL the app hands the player can be prepared, downloaded files included.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        music = RingHost.musicService();
        player = RingHost.playerService();
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            // Pause, stop and destroy run each screen's teardown callbacks while the services are
            // still alive.
            screen.pause().stop().destroy();
        }
        player.destroy();
        music.destroy();
        // Without this reset, the paid state of one test would carry into the next, and a later
        // unpaid download could succeed.
        BillingStandIn.setPaid(false);
    }

    private <T extends Activity> T open(Class<T> type) {
        // Every screen gets the extra type=1 and passes through create, start and resume before it
        // is returned.
        ActivityController<T> screen = Robolectric.buildActivity(type, new Intent(app(), type).putExtra("type", 1)).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Taps the item with this text on the sheet or dialog showing now. */
    private static void tap(String text) {
        // Only the latest dialog's views are searched, so the sheet must already be showing; the
        // assert message is the missing text.
        View item = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue(text, item != null);
        item.performClick();
    }

    private static File saved(String folder, MusicAndAdInfo song, String version) {
        // Expected path of a saved download: the public folder plus the kind folder, with the file
        // name built from song name, singer name and version, such as folder 振铃 with version
        // 振铃高清版.
        return new File(Environment.getExternalStoragePublicDirectory("/GutsMusic/" + folder + "/"),
                "GutsMusic_" + song.getSongName() + "_" + song.getSingerName() + "_" + version + ".mp3");
    }

    /** Opens the download sheet of the first hot ring of SettingRingActivity and picks kind and quality. */
    private MusicAndAdInfo download(String kind, String quality) throws Exception {
        SettingRingActivity screen = open(SettingRingActivity.class);
        // Waits for the hot tab to get an adapter, and then for at least one ring, before tapping
        // the download button of the first row.
        TabSettingRingFragment hot = page(screen, TabSettingRingFragment.class, f -> f.adapter != null);
        await(() -> hot.adapter.getItemCount() > 0);
        RecyclerView list = hot.getView().findViewById(R.id.tab_settingring_rv);
        row(list, 0).findViewById(R.id.item_tabhome_rl_download).performClick();
        pick(kind, quality);
        // Callers use this first ring's names to find the saved file and to match the listed row.
        return hot.adapter.list.get(0);
    }

    /** On the download sheet: the kind, then on the sheet of its policy the quality. */
    private static void pick(String kind, String quality) throws Exception {
        tap(kind);
        // The quality sheet only appears after the policy for the chosen kind arrives, so waiting
        // for its text keeps tap() from searching the previous sheet.
        await(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), quality) != null);
        tap(quality);
    }

    private static int downloads(UserInfo user, int type) throws Exception {
        // Queries the server directly for the user's download records of one type (0 for rings and
        // 1 for whole songs below) and counts the first page, which holds at most 10.
        return TestServer.post("/api/download/my-download", "userId=" + user.getId() + "&sysToken=" + user.getSysToken()
                + "&type=" + type + "&pageNo=1&pageSize=10").getJSONArray("data").size();
    }

    @Test
    public void unpaidRingDownloadSavesNothing() throws Exception {
        UserInfo user = TestServer.login("13900008111");
        RingHost.phone("13900008111");
        MusicAndAdInfo song = download("下载振铃", "高清版(128kbps)");

        // String.valueOf turns a null text, which is what is seen before any toast has appeared,
        // into "null", so the check does not throw while waiting.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("购买失败，"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未支付"));
        // An unpaid purchase must not reach DownloadManager, must write no file and must add no
        // server record.
        assertEquals(0, shadowOf((DownloadManager) app().getSystemService(Activity.DOWNLOAD_SERVICE)).getRequestCount());
        assertFalse(saved("振铃", song, "振铃高清版").exists());
        assertEquals(0, downloads(user, 0));
    }

    @Test
    public void paidRingAndSongAreSavedListedPlayedAndDeleted() throws Exception {
        UserInfo user = TestServer.login("13900008112");
        RingHost.phone("13900008112");
        // With the paid flag set, the purchase succeeds and the download is queued.
        BillingStandIn.setPaid(true);
        MusicAndAdInfo song = download("下载振铃", "高清版(128kbps)");
        // Each download is finished before the next is started, and its server record of the
        // matching type is awaited.
        await(() -> RingHost.finishDownloads() == 1);
        await(() -> downloads(user, 0) == 1);
        // The whole song from the play screen, with the song playing.
        song.setMusicUrl(TestServer.url() + "/file/audio/" + song.getSongId() + ".mp3");
        RingHost.play(song);
        // The home page caches its ad rows before the play screen can be reached.
        MyApplication.mCache.put("广告数据", new ArrayList<MusicAndAdInfo>());
        open(PlayActivity.class).findViewById(R.id.play_rl_download).performClick();
        pick("下载全曲", "标清版(40kbps)");
        await(() -> RingHost.finishDownloads() == 1);
        await(() -> downloads(user, 1) == 1);
        // each download's completion receiver goes once its download is done
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        File ring = saved("振铃", song, "振铃高清版");
        File whole = saved("全曲", song, "全曲标清版");
        // A real ring file is larger than 1024 bytes, and the whole song must be larger than the
        // ring.
        assertTrue(ring.length() > 1024);
        assertTrue(whole.length() > ring.length());

        MyDownloadActivity screen = open(MyDownloadActivity.class);
        // The first page lists rings (type 0) and the second lists whole songs (type 1); rows are
        // read only after both have loaded their one record.
        MyDownloadFragment ringPage = (MyDownloadFragment) screen.fragmentList.get(0);
        MyDownloadFragment songPage = (MyDownloadFragment) screen.fragmentList.get(1);
        await(() -> ringPage.adapter.getItemCount() == 1 && songPage.adapter.getItemCount() == 1);
        RecyclerView ringList = ringPage.getView().findViewById(R.id.fragment_mydownload_rv);
        assertEquals(song.getSongName(), text(row(ringList, 0), R.id.item_tabhome_tv_title));

        row(ringList, 0).findViewById(R.id.item_tabhome_ll_part1).performClick();
        await(() -> player.get().getPlayingMusic() != null);
        // A downloaded ring plays from disk, so the playing URL is the absolute path of the saved
        // file.
        assertEquals(ring.getAbsolutePath(), player.get().getPlayingMusic().getMusicUrl());

        RecyclerView songList = songPage.getView().findViewById(R.id.fragment_mydownload_rv);
        row(songList, 0).findViewById(R.id.item_tabhome_rl_download).performClick();
        // On a My downloads row, the download button asks for a delete confirmation.
        tap("确定");
        // The ring that plays ends while the delete is on its way.
        shadowOf((MediaPlayer) ReflectionHelpers.getField(player.get(), "mPlayer")).invokeCompletionListener();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only the whole song goes: its file, its row and its server record; the ring file stays.
        assertFalse(whole.exists());
        assertTrue(ring.exists());
        assertEquals(0, songPage.adapter.getItemCount());
        assertEquals(0, downloads(user, 1));
        // The My downloads screen is taken out of screens and handed to coverSpinsOnce, so close()
        // no longer tears it down.
        RingHost.coverSpinsOnce(screens.remove(screens.size() - 1));
    }

    @Test
    public void localMusicListsTheDevicesAudio() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        // The columns after the path are title, artist, duration in ms and the ringtone,
        // notification, alarm and music flags; the first file has no title, and the internal file
        // is a ringtone not flagged as music.
        store.add("external", "/storage/emulated/0/GutsMusic/全曲/GutsMusic_晴空_林小雨_全曲高清版.mp3", null, "<unknown>", 236000, false, false, false, true);
        store.add("external", "/storage/emulated/0/Music/Summer.mp3", "Summer", "Band", 200000, false, false, false, true);
        store.add("internal", "/system/media/audio/ringtones/Bell.ogg", "Bell", null, 5000, true, false, false, false);

        LocalMusicActivity screen = open(LocalMusicActivity.class);
        RecyclerView list = screen.findViewById(R.id.local_music_rv_list);
        // The internal ringtone is not listed. The titles shown come from file names rather than
        // the title column: "Summer.mp3" although the title is "Summer", and 晴空 from the
        // downloaded file's name.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("晴空", text(row(list, 0), R.id.item_tabhome_tv_title));
        assertEquals("Summer.mp3", text(row(list, 1), R.id.item_tabhome_tv_title));
        assertEquals("Band", text(row(list, 1), R.id.item_tabhome_tv_singername));

        // A tap plays the row's file, a second tap pauses it, a tap on another row switches to it.
        row(list, 0).findViewById(R.id.item_tabhome_ll_part1).performClick();
        // MusicPlayService.player is the static player that the local list plays through.
        await(() -> MusicPlayService.player.isPlaying());
        assertEquals(DataSource.toDataSource("/storage/emulated/0/GutsMusic/全曲/GutsMusic_晴空_林小雨_全曲高清版.mp3"),
                shadowOf(MusicPlayService.player).getDataSource());
        row(list, 0).findViewById(R.id.item_tabhome_ll_part1).performClick();
        assertFalse(MusicPlayService.player.isPlaying());
        // while paused, the row's progress ring stands still
        ProgressBar ring = row(list, 0).findViewById(R.id.item_tabhome_iv_play);
        int paused = ring.getProgress();
        // Advancing the main looper by 3 seconds would move the ring if progress updates were
        // still scheduled while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, ring.getProgress());
        row(list, 1).findViewById(R.id.item_tabhome_ll_part1).performClick();
        await(() -> MusicPlayService.player.isPlaying());
        assertEquals(DataSource.toDataSource("/storage/emulated/0/Music/Summer.mp3"), shadowOf(MusicPlayService.player).getDataSource());
    }
}
