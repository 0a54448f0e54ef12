/*
 * Robolectric tests for the ring screens: the current-rings screen, the system and hot ring pages
 * of SettingRingActivity with its set-ring dialog, and ordering and setting CaiLing tones. Before
 * each test a fake media store is installed, every MediaPlayer source is made to report 27500 ms,
 * and MusicPlayService is created so taps reach its static player. Screens opened through open are
 * recorded and torn down after the test. The tests drive the main looper with RingHost's await,
 * which also hands startService intents to the service, and use finishDownloads to complete
 * DownloadManager requests from the stub server before checking what MusicPlayService.player is
 * playing.
 */
package com.dorsarex.music;

import static com.dorsarex.music.RingHost.app;
import static com.dorsarex.music.RingHost.await;
import static com.dorsarex.music.RingHost.page;
import static com.dorsarex.music.RingHost.row;
import static com.dorsarex.music.RingHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmsc.cmmusic.common.BillingStandIn;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.ui.activity.MyCurrentRingActivity;
import com.dorsarex.music.ui.activity.SettingCaiLingActivity;
import com.dorsarex.music.ui.activity.SettingRingActivity;
import com.dorsarex.music.ui.fragment.TabSettingCaiLingFragment;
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
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs 17 (current rings), 18 (system and hot rings, SettingRingDialog) and 19 (CaiLing). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneEnvironment.class, PhoneDownloadRequest.class})
public class RingTest {

    // Fresh per test; tests add sounds through it and query the resulting content URIs.
    private FakeMediaStore store;
    private ServiceController<MusicPlayService> service;
    // Every screen opened by open, so close can tear each one down whatever the test did.
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void server() {
        // Called once before any test in the class; the returned URL is not kept here.
        TestServer.url();
    }

    @Before
    public void device() {
        store = FakeMediaStore.install();
        // Every data source reports a duration of 27500 ms with no preparation delay. The
        // current-rings test expects 时长:27秒 for the alarm even though its store entry says 5000,
        // so the lengths that screen shows follow this value: 27500 ms gives 27 whole seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(27500, 0));
        // The same service instance is reused across all screens of a test and destroyed in close.
        service = RingHost.musicService();
    }

    @After
    public void close() {
        for (ActivityController<?> screen : screens) {
            // Runs the full teardown sequence so receivers, animators and bus registrations from
            // this test's screens do not outlive it.
            screen.pause().stop().destroy();
        }
        service.destroy();
        // Billing is static state; resetting it leaves each following test unpaid unless it opts
        // in.
        BillingStandIn.setPaid(false);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its fragments
        // exist once this returns.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private String dataOf(Uri uri) {
        // Reads only the file path column; moveToFirst false, i.e. no row for the URI, gives null.
        try (Cursor c = app().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The sound MusicPlayService plays now. */
    private static DataSource playing() {
        // Asserting here makes playing() fail outright rather than hand back the source of a
        // player that was stopped or paused.
        assertTrue(MusicPlayService.player.isPlaying());
        return shadowOf(MusicPlayService.player).getDataSource();
    }

    private static DataSource sound(String source) {
        return DataSource.toDataSource(source);
    }

    @Test
    public void currentRingsShowWithLengthsDefaultCaiLingAndPreview() throws Exception {
        // One sound for each kind, each made the system default just below.
        Uri ring = store.add("internal", "/system/media/audio/ringtones/Bell.ogg", "Bell", null, 27500, true, false, false, false);
        Uri notification = store.add("internal", "/system/media/audio/notifications/Ding.ogg", "Ding", null, 900, false, true, false, false);
        Uri alarm = store.add("internal", "/system/media/audio/alarms/Wake.ogg", "Wake", null, 5000, false, false, true, false);
        Settings.System.putString(app().getContentResolver(), Settings.System.RINGTONE, ring.toString());
        Settings.System.putString(app().getContentResolver(), Settings.System.NOTIFICATION_SOUND, notification.toString());
        Settings.System.putString(app().getContentResolver(), Settings.System.ALARM_ALERT, alarm.toString());
        RingHost.phone("13900008101");

        MyCurrentRingActivity screen = open(MyCurrentRingActivity.class, null);
        View root = screen.getWindow().getDecorView();
        // The CaiLing line fills in only after the server replies on another thread, so the wait
        // keys on it becoming non-empty.
        await(() -> text(root, R.id.mycurrentring_tv_setring_name).length() > 0);
        assertEquals("Bell", text(root, R.id.mycurrentring_tv_ringtone_name));
        // 27500 ms from the media player info, shown as whole seconds.
        assertEquals("时长:27秒", text(root, R.id.mycurrentring_tv_ringtone_time));
        assertEquals("Ding", text(root, R.id.mycurrentring_tv_notification_name));
        assertEquals("Wake", text(root, R.id.mycurrentring_tv_alarm_name));
        assertEquals("时长:27秒", text(root, R.id.mycurrentring_tv_alarm_time));
        // A fresh number has no default CaiLing, so the screen shows its prompt instead of a tone
        // name.
        assertEquals("暂无默认彩铃，请先设置默认彩铃", text(root, R.id.mycurrentring_tv_setring_name));

        // Kept to check that starting the preview ended this player rather than reusing it.
        MediaPlayer before = MusicPlayService.player;
        root.findViewById(R.id.mycurrentring_iv_ringtone_play).performClick();
        // A check that holds at once runs the looper to idle and delivers pending startService
        // calls one round, then returns.
        RingHost.await(() -> true);
        assertEquals(sound(ring.toString()), playing());
        // the player the preview replaced is released
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());

        // Leaving for the alarm list stops the preview and opens SettingRingActivity with type 4,
        // the alarm variant the next test opens directly.
        root.findViewById(R.id.mycurrentring_rl_alarm).performClick();
        assertFalse(MusicPlayService.player.isPlaying());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingRingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("type", 0));
    }

    @Test
    public void ringPlayerRestartedByTheSystemWithoutAnIntentPlaysNothing() {
        // START_STICKY: once its process was killed, Android starts the service again with no intent
        service.get().onStartCommand(null, 0, 1);
        // With a null intent the service must not start playback on its own.
        assertFalse(MusicPlayService.player.isPlaying());
    }

    @Test
    public void systemSoundPreviewsAndBecomesTheAlarm() throws Exception {
        // Two alarms and one ringtone; the alarm screen is expected to list only the two alarms.
        store.add("internal", "/system/media/audio/alarms/Wake.ogg", "Wake", null, 5000, false, false, true, false);
        store.add("internal", "/system/media/audio/alarms/Argon.ogg", "Argon", null, 5000, false, false, true, false);
        store.add("internal", "/system/media/audio/ringtones/Bell.ogg", "Bell", null, 5000, true, false, false, false);
        RingHost.phone("13900008102");

        SettingRingActivity screen = open(SettingRingActivity.class,
                new Intent(app(), SettingRingActivity.class).putExtra("type", 4));
        assertEquals("设置闹钟铃声", text(screen.getWindow().getDecorView(), R.id.top_tv_title));
        // Both tabs are TabSettingRingFragment; the system sounds page is the one whose system
        // adapter is set.
        TabSettingRingFragment sounds = page(screen, TabSettingRingFragment.class, f -> f.adapter_system != null);
        RecyclerView list = sounds.getView().findViewById(R.id.tab_settingring_rv);
        assertEquals(2, list.getAdapter().getItemCount());
        // Argon is listed first although it was added after Wake.
        assertEquals("Argon", text(row(list, 0), R.id.item_systemring_tv_title));

        // Tapping the row body previews; the set area below makes it the default.
        row(list, 0).findViewById(R.id.item_systemring_ll_all).performClick();
        RingHost.await(() -> true);
        assertEquals(sound("/system/media/audio/alarms/Argon.ogg"), playing());

        row(list, 0).findViewById(R.id.item_systemring_rl_set).performClick();
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_ALARM);
        assertEquals("/system/media/audio/alarms/Argon.ogg", dataOf(alarm));
        // The alarm default now resolves to the Argon file, and the success toast confirms it.
        assertEquals("设置闹钟铃声成功~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedHotRingBecomesTheNotificationThroughTheDialog() throws Exception {
        TestServer.login("13900008103");
        // The set dialog is expected to find a ring only where a download would have left it, so
        // an empty file is created at that path first.
        TabSettingRingFragment hot = hotRings("13900008103", 2);
        MusicAndAdInfo song = hot.adapter.list.get(0);
        // What a ring download from the rows leaves on the phone.
        File ring = new File(Environment.getExternalStoragePublicDirectory("/GutsMusic/振铃/"),
                "GutsMusic_" + song.getSongName() + "_" + song.getSingerName() + "_振铃高清版.mp3");
        // Creates the folder and an empty file; only its presence matters to the set path, not its
        // content.
        ring.getParentFile().mkdirs();
        new FileOutputStream(ring).close();

        RecyclerView list = hot.getView().findViewById(R.id.tab_settingring_rv);
        row(list, 0).findViewById(R.id.item_tabhome_rl_set).performClick();
        // The row's set button opens the ring dialog; ShadowDialog keeps the most recent one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_settingring_rl_notification).performClick();
        dialog.findViewById(R.id.dialog_settingring_tv_confirm).performClick();

        assertEquals("设置短信铃声成功~", ShadowToast.getTextOfLatestToast());
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_NOTIFICATION);
        // The notification default now points at the downloaded file's absolute path.
        assertEquals(ring.getAbsolutePath(), dataOf(notification));
    }

    @Test
    public void ringMissingOnThePhoneAsksForTheDownload() throws Exception {
        TestServer.login("13900008104");
        TabSettingRingFragment hot = hotRings("13900008104", 1);
        RecyclerView list = hot.getView().findViewById(R.id.tab_settingring_rv);
        // Row 1 has no file on the phone, so confirming must prompt for the download.
        row(list, 1).findViewById(R.id.item_tabhome_rl_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_settingring_tv_confirm).performClick();

        assertEquals("请先下载振铃~", ShadowToast.getTextOfLatestToast());
        // Nothing was inserted into the media store, so no default could have been changed.
        try (Cursor rows = app().getContentResolver().query(Uri.parse("content://media/internal/audio/media"), null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void hotRingPreviewsTheStubServersClip() throws Exception {
        TabSettingRingFragment hot = hotRings("13900008105", 1);
        MusicAndAdInfo song = hot.adapter.list.get(0);
        RecyclerView list = hot.getView().findViewById(R.id.tab_settingring_rv);
        row(list, 0).findViewById(R.id.item_tabhome_ll_part1).performClick();

        // finishDownloads may throw, which Check allows; the wait ends once at least one clip has
        // been fetched and announced.
        await(() -> RingHost.finishDownloads() > 0);
        RingHost.await(() -> true);
        File clip = clipOf(song);
        assertEquals(sound(clip.getPath()), playing());
        // More than 1024 bytes shows the clip holds the stub server's content, not an empty
        // placeholder.
        assertTrue(clip.length() > 1024);
    }

    @Test
    public void hotRingTappedRightAfterAnotherPlaysItsOwnClip() throws Exception {
        TabSettingRingFragment hot = hotRings("13900008108", 1);
        MusicAndAdInfo second = hot.adapter.list.get(1);
        RecyclerView list = hot.getView().findViewById(R.id.tab_settingring_rv);
        row(list, 0).findViewById(R.id.item_tabhome_ll_part1).performClick();
        // The second tap comes before the first row's clip address is back, so the first reply
        // arrives late.
        row(list, 1).findViewById(R.id.item_tabhome_ll_part1).performClick();

        await(() -> RingHost.finishDownloads() > 0);
        RingHost.await(() -> true);
        // the first row's late answer asks for no download into the second row's file
        assertEquals(1, downloads().getRequestCount());
        assertEquals(sound(clipOf(second).getPath()), playing());
    }

    @Test
    public void systemSoundTappedWhileAHotRingLoadsPlays() throws Exception {
        store.add("internal", "/system/media/audio/ringtones/Bell.ogg", "Bell", null, 5000, true, false, false, false);
        store.add("internal", "/system/media/audio/ringtones/Chime.ogg", "Chime", null, 5000, true, false, false, false);
        TabSettingRingFragment hot = hotRings("13900008111", 1);
        RecyclerView sounds = page(hot.getActivity(), TabSettingRingFragment.class, f -> f.adapter_system != null)
                .getView().findViewById(R.id.tab_settingring_rv);
        row(sounds, 0).findViewById(R.id.item_systemring_ll_all).performClick();
        RingHost.await(() -> true);

        row(hot.getView().findViewById(R.id.tab_settingring_rv), 0).findViewById(R.id.item_tabhome_ll_part1).performClick();
        // before the hot ring's clip address is back
        row(sounds, 1).findViewById(R.id.item_systemring_ll_all).performClick();
        RingHost.await(() -> true);
        assertEquals(sound("/system/media/audio/ringtones/Chime.ogg"), playing());
    }

    @Test
    public void hotRingStoppedByASystemSoundAndTappedAgainBeforeItsClipIsBackPlaysIt() throws Exception {
        // One system sound, one hot ring; the system sound is played first so the service already
        // has a player.
        store.add("internal", "/system/media/audio/ringtones/Bell.ogg", "Bell", null, 5000, true, false, false, false);
        TabSettingRingFragment hot = hotRings("13900008112", 1);
        RecyclerView sounds = page(hot.getActivity(), TabSettingRingFragment.class, f -> f.adapter_system != null)
                .getView().findViewById(R.id.tab_settingring_rv);
        MusicAndAdInfo first = hot.adapter.list.get(0);
        RecyclerView list = hot.getView().findViewById(R.id.tab_settingring_rv);
        row(sounds, 0).findViewById(R.id.item_systemring_ll_all).performClick();
        RingHost.await(() -> true);

        // Hot ring tapped, stopped by the system sound, then tapped again, all before any download
        // is finished.
        row(list, 0).findViewById(R.id.item_tabhome_ll_part1).performClick();
        row(sounds, 0).findViewById(R.id.item_systemring_ll_all).performClick();
        row(list, 0).findViewById(R.id.item_tabhome_ll_part1).performClick();
        await(() -> RingHost.finishDownloads() > 0);
        RingHost.await(() -> true);
        assertEquals(sound(clipOf(first).getPath()), playing());
    }

    /** The ring screen of this type for this SIM, at its hot rings page once the server's rings are listed. */
    private TabSettingRingFragment hotRings(String phone, int type) throws Exception {
        RingHost.phone(phone);
        SettingRingActivity screen = open(SettingRingActivity.class,
                new Intent(app(), SettingRingActivity.class).putExtra("type", type));
        TabSettingRingFragment hot = page(screen, TabSettingRingFragment.class, f -> f.adapter != null);
        // More than one row, because callers use rows 0 and 1.
        await(() -> hot.adapter.getItemCount() > 1);
        return hot;
    }

    /** Where a hot ring row saves the song's preview clip. */
    private static File clipOf(MusicAndAdInfo song) {
        // The same path is built inline at the end of the paid CaiLing test.
        return new File(app().getExternalFilesDir("song"), song.getSongName() + "-试听片段.mp3");
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Taps the list's first row; the phone's DownloadManager fails its clip; the row leaves its loading state. */
    private static void clipFails(RecyclerView list) throws Exception {
        row(list, 0).findViewById(R.id.item_tabhome_ll_part1).performClick();
        // The row's clip is fetched through DownloadManager; the first request made here has id 0.
        await(() -> downloads().getRequestCount() > 0);
        DownloadManager.Request request = downloads().getRequest(0);
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        // The id extra is put as a long, 0L; DownloadManager's id extra is read as a long, so an
        // int 0 would not be found.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        RingHost.await(() -> true);
        // The loading animation is hidden again once the failure broadcast is handled.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_tabhome_iv_gif).getVisibility());
        assertEquals("资源有误，请反馈给我们~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotRingWhoseClipFailsToDownloadStopsLoading() throws Exception {
        TabSettingRingFragment hot = hotRings("13900008109", 1);
        clipFails(hot.getView().findViewById(R.id.tab_settingring_rv));
    }

    @Test
    public void caiLingWhoseClipFailsToDownloadStopsLoading() throws Exception {
        RingHost.phone("13900008110");
        SettingCaiLingActivity screen = open(SettingCaiLingActivity.class, null);
        TabSettingCaiLingFragment hot = page(screen, TabSettingCaiLingFragment.class, f -> f.adapter != null);
        // Only row 0 is needed here, so one listed song is enough.
        await(() -> hot.adapter.getItemCount() > 0);
        clipFails(hot.getView().findViewById(R.id.tab_settingcailing_rv));
    }

    /** The hot tab's "设铃声" -> 彩铃 -> 确定 for the row: the CaiLing order. */
    private void orderCaiLing(SettingCaiLingActivity screen, int position) throws Exception {
        TabSettingCaiLingFragment hot = page(screen, TabSettingCaiLingFragment.class, f -> f.adapter != null);
        // More rows than position, so the row to tap exists.
        await(() -> hot.adapter.getItemCount() > position);
        RecyclerView list = hot.getView().findViewById(R.id.tab_settingcailing_rv);
        row(list, position).findViewById(R.id.item_tabhome_rl_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks the CaiLing option in the dialog before confirming, which places the order.
        dialog.findViewById(R.id.dialog_settingring_rl_setring).performClick();
        dialog.findViewById(R.id.dialog_settingring_tv_confirm).performClick();
    }

    @Test
    public void caiLingOrderAnswersUnpaidAndAddsNothing() throws Exception {
        TestServer.login("13900008106");
        RingHost.phone("13900008106");
        SettingCaiLingActivity screen = open(SettingCaiLingActivity.class, null);
        orderCaiLing(screen, 0);

        // String.valueOf turns a missing toast, null, into text, so contains cannot throw while
        // the reply is pending.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("未支付"));
        // The unpaid order is expected to leave the server's box for this number unchanged,
        // answering with this result code.
        assertEquals("999016", TestServer.post("/cmsc/crbt-box", "phone=13900008106").getString("resCode"));
    }

    @Test
    public void paidCaiLingIsListedPreviewsAndBecomesTheDefault() throws Exception {
        TestServer.login("13900008107");
        RingHost.phone("13900008107");
        // Makes the billing layer report every order as paid, so the server records the tone.
        BillingStandIn.setPaid(true);
        SettingCaiLingActivity first = open(SettingCaiLingActivity.class, null);
        orderCaiLing(first, 0);
        await(() -> "订购成功，已为您设置彩铃".equals(ShadowToast.getTextOfLatestToast()));
        orderCaiLing(first, 1);
        // Both orders end with the same toast, so the box count of 2 is also awaited to know the
        // second order has landed.
        await(() -> "订购成功，已为您设置彩铃".equals(ShadowToast.getTextOfLatestToast())
                && TestServer.post("/cmsc/crbt-box", "phone=13900008107").getJSONArray("toneInfos").size() == 2);
        // The second hot row's song, which the box list should show at position 1.
        MusicAndAdInfo second = page(first, TabSettingCaiLingFragment.class, f -> f.adapter != null).adapter.list.get(1);

        // A fresh screen loads the box list from the server with both ordered tones.
        SettingCaiLingActivity screen = open(SettingCaiLingActivity.class, null);
        TabSettingCaiLingFragment box = page(screen, TabSettingCaiLingFragment.class, f -> f.adapter_cailing != null);
        await(() -> box.adapter_cailing.getItemCount() == 2);
        RecyclerView list = box.getView().findViewById(R.id.tab_settingcailing_rv);
        assertEquals(second.getSongName(), text(row(list, 1), R.id.item_systemring_tv_title));

        row(list, 1).findViewById(R.id.item_systemring_ll_all).performClick();
        RingHost.await(() -> true);
        // A box tone is previewed straight from the stub server's ring URL, not from a downloaded
        // clip.
        assertEquals(sound(TestServer.url() + "/file/ring/" + second.getSongId() + ".mp3"), playing());

        row(list, 1).findViewById(R.id.item_systemring_rl_set).performClick();
        await(() -> "设置彩铃成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's default for this number is now the second tone.
        assertEquals(second.getSongName(), TestServer.post("/cmsc/crbt-default", "phone=13900008107")
                .getJSONArray("toneInfos").getJSONObject(0).getString("toneName"));

        // after the box tone, a hot row is tapped, its 设铃声 opened and closed while it loads, then another row
        TabSettingCaiLingFragment hot = page(screen, TabSettingCaiLingFragment.class, f -> f.adapter != null);
        // Rows 0 and 1 are tapped below, so at least two are needed.
        await(() -> hot.adapter.getItemCount() > 1);
        RecyclerView rows = hot.getView().findViewById(R.id.tab_settingcailing_rv);
        row(rows, 0).findViewById(R.id.item_tabhome_ll_part1).performClick();
        row(rows, 0).findViewById(R.id.item_tabhome_rl_set).performClick();
        // Cancelling the dialog while row 0 loads must not stop the later tap on row 1 from
        // playing.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_settingring_tv_cancel).performClick();
        row(rows, 1).findViewById(R.id.item_tabhome_ll_part1).performClick();
        await(() -> RingHost.finishDownloads() > 0);
        RingHost.await(() -> true);
        // Same location as clipOf builds, for the second hot row's song.
        File clip = new File(app().getExternalFilesDir("song"), hot.adapter.list.get(1).getSongName() + "-试听片段.mp3");
        assertEquals(sound(clip.getPath()), playing());
    }
}
