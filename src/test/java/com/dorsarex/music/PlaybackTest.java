/*
 * Tests playback end to end against the stub server: the play bar driving PlayerService, songs
 * ending with or without continuous play, streams that fail or arrive late, audio focus loss, the
 * notification's buttons reaching the service through StatusBarReceiver, the ring player's
 * broadcast control, and PlayActivity over the stored history. The catalogue is fetched once per
 * class; setUp gives each catalogue stream 60 s of media info, resets loop play and login, and
 * binds a fresh PlayerService through RingHost, which tearDown stops before destroying. Activities
 * come from start, which grants permissions and records each controller for teardown. Work from
 * other threads is awaited with waitUntil, awaitReply and waitPlaying, while main-looper work runs
 * only when a helper idles it.
 */
package com.dorsarex.music;

import static com.dorsarex.music.RingHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.constant.Actions;
import com.dorsarex.music.constant.RingTypeConstants;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.service.PlayerService;
import com.dorsarex.music.ui.activity.MainActivity;
import com.dorsarex.music.ui.activity.PlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 4, 5 and 6: playback through PlayerService and the play bar, the notification's buttons
 * through StatusBarReceiver, and the play screen (PlayActivity) over the "播放记录" history.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Duration given to every catalogue stream; finishSong runs the clock 100 ms past it.
     */
    private static final int SONG_MS = 60000;
    /**
     * Filled once in server() and only read after that; songs() hands out copies, so a test's
     * edits to a song do not reach it.
     */
    private static List<MusicAndAdInfo> catalogue;

    private Application app;
    private ServiceController<PlayerService> serviceController;
    private PlayerService service;
    /**
     * Every activity started through start, destroyed in tearDown.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        TestServer.url();
        // the home list's songs as the server gives them: no musicUrl, so the SDK's stream is used
        catalogue = JSON.parseArray(TestServer.post("/api/song/tag-song", "tagId=1").getString("data"), MusicAndAdInfo.class);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resets the EventBus through RingHost before this test's activities and service
        // subscribe.
        RingHost.clearEventBus();
        // the host's part: Robolectric's MediaPlayer decodes nothing, so the stub server's audio gets media info
        for (MusicAndAdInfo song : catalogue) {
            // Keyed by the exact URL streamUrl builds, so the player's source must match it for
            // the media info to apply.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(streamUrl(song)), new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        }
        // Continuous play is the default; tests that turn it off rely on tearDown setting it back.
        RingTypeConstants.isLoopPlay = true;
        MyApplication.getInstance().saveUserInfo(null);
        // A fresh PlayerService for each test, bound through RingHost; tearDown stops it before
        // destroying it.
        serviceController = RingHost.playerService();
        service = serviceController.get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : activities) c.pause().stop().destroy();
        // as quit() does before the service goes: stop() ends the progress updates
        service.stop();
        serviceController.destroy();
        RingTypeConstants.isLoopPlay = true;
    }

    // ---- job 4: playback and the play bar ----

    @Test
    public void playEventPlaysTheSongAndThePlayBarShowsIt() {
        MainActivity main = start(MainActivity.class);
        // Plays the first catalogue song from a one-song list.
        main.play(songs(0, 1), 0);
        waitUntil("playing", service::isPlaying);

        MusicAndAdInfo song = catalogue.get(0);
        assertEquals(song.getSongId(), service.getPlayingId());
        // The catalogue song had no musicUrl, so the URL the service holds is the one fetched for
        // it, which must be the stub server's audio path.
        assertEquals(streamUrl(song), service.getPlayingMusic().getMusicUrl());
        assertTrue(main.findViewById(R.id.tv_play_bar_title).isShown());
        assertEquals(song.getSongName(), text(main, R.id.tv_play_bar_title));
        assertEquals(song.getSingerName(), text(main, R.id.tv_play_bar_artist));
        // Playing also writes the song to the history at index 0.
        assertEquals(song.getSongId(), history().get(0).getSongId());
    }

    @Test
    public void playBarPausesResumesAndStepsThroughTheQueue() {
        MainActivity main = start(MainActivity.class);
        playQueue(main, 3, 0);

        // The play button toggles: the first press pauses, the second resumes.
        main.findViewById(R.id.iv_play_bar_play).performClick();
        assertTrue(service.isPausing());
        main.findViewById(R.id.iv_play_bar_play).performClick();
        assertTrue(service.isPlaying());

        main.findViewById(R.id.iv_play_bar_next).performClick();
        waitPlaying(1);
        assertEquals(catalogue.get(1).getSongName(), text(main, R.id.tv_play_bar_title));

        main.findViewById(R.id.iv_play_bar_prev).performClick();
        waitPlaying(0);
        assertEquals(catalogue.get(0).getSongName(), text(main, R.id.tv_play_bar_title));
        // At index 0 prev plays nothing and only shows the toast.
        main.findViewById(R.id.iv_play_bar_prev).performClick();
        assertEquals("已经是第一首了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishedSongGoesOnToTheNextOnlyWithContinuousPlay() {
        MainActivity main = start(MainActivity.class);
        playQueue(main, 2, 0);
        // Song 0 ends and continuous play moves on to song 1.
        finishSong();
        waitPlaying(1);
        // the last song ends: playback stops there
        finishSong();
        assertTrue(service.isIdle());

        // With continuous play off, the first song ending leaves the service idle and still at
        // position 0.
        RingTypeConstants.isLoopPlay = false;
        main.play(history(), 0);
        waitUntil("playing", service::isPlaying);
        finishSong();
        assertTrue(service.isIdle());
        assertEquals(0, service.getPlayingPosition());
    }

    @Test
    public void aSongTheSdkHasNoStreamForIsReportedAndNotPlayed() {
        MainActivity main = start(MainActivity.class);
        // An id with no stream behind it and no musicUrl, so fetching its stream fails.
        MusicAndAdInfo unknown = new MusicAndAdInfo();
        unknown.setId("999");
        unknown.setSongId("600902000009999999");
        unknown.setSongName("无此歌");
        List<MusicAndAdInfo> list = new ArrayList<>();
        list.add(unknown);
        main.play(list, 0);
        waitUntil("the error", () -> "试听地址错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(service.isIdle());
        // The play bar still names the song even though it never played.
        assertEquals("无此歌", text(main, R.id.tv_play_bar_title));
    }

    @Test
    public void aStreamThatArrivesAfterTheUserMovedOnIsNotPlayedForTheNextSong() throws Exception {
        // This copy has no URL and must wait for the SDK's stream.
        MusicAndAdInfo fetched = songs(0, 1).get(0);
        // a song that comes with its URL (e.g. a downloaded one) plays at once
        MusicAndAdInfo ready = songs(1, 2).get(0);
        ready.setMusicUrl(streamUrl(ready));
        // Runs pending main-looper work so that only the coming stream reply is left for
        // awaitReply to detect.
        idle();
        RingHost.play(fetched);
        // The reply for fetched is queued but not run before ready is played, so when it is
        // finally processed it must not replace ready.
        awaitReply();
        RingHost.play(ready);
        waitUntil("playing", service::isPlaying);
        assertEquals(ready.getSongId(), service.getPlayingId());
        assertEquals(streamUrl(ready), service.getPlayingMusic().getMusicUrl());
    }

    @Test
    public void deletingTheStoppedSongLeavesThePlaceholderAndPlayStartsNothing() {
        MainActivity main = start(MainActivity.class);
        RingTypeConstants.isLoopPlay = false;
        // A two-song queue playing its second song with continuous play off; when it ends the
        // service goes idle.
        playQueue(main, 2, 1);
        finishSong();
        assertTrue(service.isIdle());
        // as My downloads posts it after deleting a download
        EventBus.getDefault().post("下载-删除歌曲");
        // After the delete the bar shows the placeholder title, the play button starts nothing,
        // and the deleted song has left the queue, 2 down to 1.
        assertEquals("Guts Music", text(main, R.id.tv_play_bar_title));
        main.findViewById(R.id.iv_play_bar_play).performClick();
        assertTrue(service.isIdle());
        assertEquals(1, service.getMusicListSize());
    }

    @Test
    public void anotherAppTakingTheAudioFocusForGoodPausesPlayback() {
        MainActivity main = start(MainActivity.class);
        playQueue(main, 1, 0);
        // e.g. another music app starts playing
        shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A permanent loss pauses playback rather than stopping it.
        assertTrue(service.isPausing());
    }

    @Test
    public void withAnEmptyQueueTheControlsDoNothing() {
        MainActivity main = start(MainActivity.class);
        // Next from the activity and each notification command in turn, with nothing ever queued;
        // none of them may start a song.
        main.next();
        command(Actions.ACTION_MEDIA_NEXT);
        command(Actions.ACTION_MEDIA_PREVIOUS);
        command(Actions.ACTION_MEDIA_PLAY_PAUSE);
        idle();
        assertTrue(service.isIdle());
        assertNull(service.getPlayingMusic());
        assertEquals(0, service.getMusicListSize());
    }

    // ---- job 5: the notification's buttons ----

    @Test
    public void notificationShowsTheSongAndItsButtonsDrivePlayback() {
        MainActivity main = start(MainActivity.class);
        // Three songs playing the middle one, so both prev and next have somewhere to go.
        playQueue(main, 3, 1);
        View notification = notificationView();
        assertEquals(catalogue.get(1).getSongName(), ((TextView) notification.findViewById(R.id.notify_tv_songname)).getText().toString());
        assertEquals(catalogue.get(1).getSingerName(), ((TextView) notification.findViewById(R.id.notify_tv_singername)).getText().toString());

        tap(notification, R.id.notify_iv_prev);
        waitPlaying(0);
        assertEquals(catalogue.get(0).getSongName(), text(main, R.id.tv_play_bar_title));

        // The notification is rebuilt on each change, so its view is taken again from the latest
        // foreground notification.
        tap(notificationView(), R.id.notify_iv_next);
        waitPlaying(1);

        tap(notificationView(), R.id.notify_iv_play);
        assertTrue(service.isPausing());

        // Close stops playback, stops the service itself and finishes the open activity.
        tap(notificationView(), R.id.notify_iv_close);
        assertTrue(service.isIdle());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(main.isFinishing());
    }

    @Test
    public void musicControlBroadcastsReachTheBoundRingPlayer() {
        // The ring's URL is given media info separately, since it is not one of the catalogue
        // streams set up in setUp.
        String ring = TestServer.url() + "/file/ring/" + catalogue.get(0).getSongId() + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring), new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        // The assertion right after shows this start, with a path and play_msg 0, plays the ring
        // at once.
        ServiceController<MusicPlayService> player = Robolectric.buildService(MusicPlayService.class,
                new Intent().putExtra("path", ring).putExtra("play_msg", 0)).create().startCommand(0, 1);
        // as LoadingActivity binds it
        MyApplication.getInstance().music = player.get().getControl();
        try {
            // MusicPlayService keeps its player in a static field, read here directly.
            assertTrue(MusicPlayService.player.isPlaying());
            // Each PlayOrPause broadcast toggles the player; idle delivers it to the registered
            // receiver.
            app.sendBroadcast(new Intent("PlayOrPause"));
            idle();
            assertFalse(MusicPlayService.player.isPlaying());
            app.sendBroadcast(new Intent("PlayOrPause"));
            idle();
            assertTrue(MusicPlayService.player.isPlaying());
        } finally {
            // Runs even when an assertion fails, so the static control and the service do not
            // reach other tests.
            MyApplication.getInstance().music = null;
            player.destroy();
        }
    }

    // ---- job 6: the play screen ----

    @Test
    public void playScreenListsTheHistoryAndCollectsTheSelectionOnTheServer() throws Exception {
        // A user logged in on the stub server; its id and token are used below to read the
        // collection back.
        UserInfo user = TestServer.login("13900050001");
        MainActivity main = start(MainActivity.class);
        playQueue(main, 3, 0);
        // An empty ad list in the cache, so the play screen's list holds just the three history
        // songs.
        MyApplication.mCache.put("广告数据", new ArrayList<MusicAndAdInfo>());
        PlayActivity play = start(PlayActivity.class);
        RecyclerView list = play.findViewById(R.id.play_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(catalogue.get(2).getSongName(), rowTitle(list, 2));
        // The top title is "song name(singer)" for the playing song 0.
        assertEquals(catalogue.get(0).getSongName() + "(" + catalogue.get(0).getSingerName() + ")", text(play, R.id.top_tv_title));

        // Edit mode, select all, then collect the selection.
        play.findViewById(R.id.top_tv_right).performClick();
        play.findViewById(R.id.top_tv_choose_all).performClick();
        play.findViewById(R.id.play_rl_collect).performClick();
        waitUntil("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // Reads the collection back from the server rather than trusting the toast.
        JSONObject mine = TestServer.post("/api/collect/my-collect", "userId=" + user.getId() + "&sysToken=" + user.getSysToken());
        List<MusicAndAdInfo> collected = JSON.parseArray(mine.getString("data"), MusicAndAdInfo.class);
        assertEquals(3, collected.size());
        // the playing song is flagged in the service too, so the play bar shows it collected
        assertEquals(Integer.valueOf(1), service.getPlayingMusic().getIsCollected());
    }

    @Test
    public void playScreenStepsAndDeletesFromTheHistory() {
        MainActivity main = start(MainActivity.class);
        playQueue(main, 3, 0);
        MyApplication.mCache.put("广告数据", new ArrayList<MusicAndAdInfo>());
        PlayActivity play = start(PlayActivity.class);
        RecyclerView list = play.findViewById(R.id.play_list);

        play.findViewById(R.id.iv_play_next).performClick();
        waitPlaying(1);

        // select the third row and delete it; back keeps the shortened history
        play.findViewById(R.id.top_tv_right).performClick();
        // Rows are laid out only after a frame passes; findViewHolderForAdapterPosition returns
        // null for rows not laid out.
        frame();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_tabhome_ll_part1).performClick();
        play.findViewById(R.id.play_rl_del).performClick();
        frame();
        assertEquals(2, list.getAdapter().getItemCount());
        // Back keeps the shortened list: two songs left, with song 1 still second.
        play.onBackPressed();
        assertEquals(2, history().size());
        assertEquals(catalogue.get(1).getSongId(), history().get(1).getSongId());
    }

    @Test
    public void playScreenPrevAfterTheLastSongEndedStaysPut() {
        MainActivity main = start(MainActivity.class);
        playQueue(main, 2, 1);
        MyApplication.mCache.put("广告数据", new ArrayList<MusicAndAdInfo>());
        PlayActivity play = start(PlayActivity.class);
        // Song 1, the last, ends while the play screen is open; prev then shows the same toast as
        // at index 0 instead of going back to song 0.
        finishSong();
        assertTrue(service.isIdle());
        play.findViewById(R.id.iv_play_prev).performClick();
        assertEquals("已经是第一首了", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Plays song `at` of the first n catalogue songs, with those n kept as the history. */
    private void playQueue(MainActivity main, int n, int at) {
        // Stores the first n songs as the history, then plays from it, so queue and history are
        // the same list; n 3 with at 1 plays the second song from a queue of 3.
        MyApplication.mCache.put("播放记录", songs(0, n));
        main.play(history(), at);
        waitUntil("playing", service::isPlaying);
        assertEquals(n, service.getMusicListSize());
    }

    /** The host's part: the player's clock runs to the song's end. */
    private void finishSong() {
        // Runs the main looper's clock 100 ms past the 60 s song, so the player's completion
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SONG_MS + 100));
    }

    private View notificationView() {
        Notification n = shadowOf(service).getLastForegroundNotification();
        // Inflates the RemoteViews into a throwaway parent so its buttons can be clicked; their
        // click intents then go through the shadow app.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * A tap on a notification button sends its broadcast; StatusBarReceiver (from the manifest)
     * turns it into a service command, which the test hands to the running service as Android would.
     */
    private void tap(View notification, int id) {
        // Drains earlier started-service intents, so the one read after the click is the button's.
        while (shadowOf(app).getNextStartedService() != null) { }
        notification.findViewById(id).performClick();
        idle();
        Intent command = shadowOf(app).getNextStartedService();
        assertNotNull("the button started no service command", command);
        assertEquals(PlayerService.class.getName(), command.getComponent().getClassName());
        // Robolectric records the started service but does not deliver it, so the command is
        // handed to the live service by hand.
        service.onStartCommand(command, 0, 1);
        idle();
    }

    private void command(String action) {
        // Delivers a bare action to the service as a notification command would.
        service.onStartCommand(new Intent(app, PlayerService.class).setAction(action), 0, 1);
    }

    private <T extends android.app.Activity> T start(Class<T> type) {
        // Granted on each start so MainActivity does not open the permission screen.
        shadowOf(app).grantPermissions(LaunchTest.PERMISSIONS);
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        activities.add(c);
        // Lets a frame pass so the new activity's lists have laid out their rows.
        frame();
        return c.get();
    }

    private static List<MusicAndAdInfo> songs(int from, int to) {
        // A JSON round trip gives fresh copies; from is inclusive and to exclusive, as in subList.
        return JSON.parseArray(JSON.toJSONString(catalogue.subList(from, to)), MusicAndAdInfo.class);
    }

    private static List<MusicAndAdInfo> history() {
        // Read back from the app's cache, so it reflects what the app saved last.
        return MyApplication.mCache.getAsObjectList("播放记录", MusicAndAdInfo.class);
    }

    private static String streamUrl(MusicAndAdInfo song) {
        return TestServer.url() + "/file/audio/" + song.getSongId() + ".mp3";
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowTitle(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_tabhome_tv_title)).getText().toString();
    }

    /** Lets a frame pass, so lists lay out their rows. */
    private static void frame() {
        // Runs 100 ms of main-looper time, enough for posted layout work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, without running it, until a reply from another thread (the SDK's stream) is queued on the main looper. */
    private static void awaitReply() throws InterruptedException {
        // Sleeps 20 ms at a time, up to 500 times (10 s), while the main looper has nothing
        // queued; isIdle only reads the queue, so the reply stays pending.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        assertFalse("no reply came", shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits (the SDK's stream and the app's HTTP reply from other threads) until song `position` of the queue plays. */
    private void waitPlaying(int position) {
        // Both conditions together, so a song that is queued but not yet playing does not end the
        // wait.
        waitUntil("song " + position + " playing", () -> service.getPlayingPosition() == position && service.isPlaying());
    }
}
