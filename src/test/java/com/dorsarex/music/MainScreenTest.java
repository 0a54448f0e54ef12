/*
 * Exercises MainActivity after launch: its three bottom tabs and ViewPager, a swipe between pages,
 * the play bar following the playing song, the two-press back to quit, and a login result routed
 * back to the Mine tab. setUp rebuilds the post-launch state by hand (fresh statics, a bound
 * PlayerService from RingHost, all permissions granted, no saved user), then runs MainActivity
 * through setup and idles the looper. tearDown drives the same controller through pause, stop and
 * destroy. assertSelected checks the pager position and that only the matching tab text carries
 * the theme color.
 */
package com.dorsarex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.ui.activity.LoginActivity;
import com.dorsarex.music.ui.activity.MainActivity;
import com.dorsarex.music.ui.activity.MyCollectRingActivity;
import com.dorsarex.music.ui.activity.SettingActivity;
import com.dorsarex.music.utils.AppCache;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Job 2: the main screen's three bottom tabs, swipe, the play bar and double back to quit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so tearDown can take the same activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ViewPager pager;

    @BeforeClass
    public static void server() {
        TestServer.url();
    }

    @Before
    public void setUp() {
        // as LoadingActivity leaves it: the player bound, permissions granted
        LaunchTest.freshProcess();
        RingHost.playerService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchTest.PERMISSIONS);
        // A null user means logged out, which loginResultReachesTheMineTab needs to be sent to
        // login.
        MyApplication.getInstance().saveUserInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Runs what creating the activity posted, so the pager and tabs are in their first state
        // before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        pager = main.findViewById(R.id.main_vp);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private int tabColor(int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    private void assertSelected(int page) {
        // Index in this array equals pager page: bottom1 is page 0, bottom2 page 1, bottom4 page
        // 2.
        int[] tabs = {R.id.actionBar_tv_bottom1, R.id.actionBar_tv_bottom2, R.id.actionBar_tv_bottom4};
        assertEquals(page, pager.getCurrentItem());
        for (int i = 0; i < tabs.length; i++) {
            // Only the selected index should be theme-colored and the rest gray; for page 2 the
            // expected colors are gray, gray, theme.
            int want = main.getResources().getColor(i == page ? R.color.colorTheme : R.color.colorGray);
            assertEquals("tab " + i, want, tabColor(tabs[i]));
        }
    }

    @Test
    public void bottomTabsSwitchPages() {
        assertEquals(3, pager.getAdapter().getCount());
        assertSelected(0);
        // The fourth tab's container selects page 2, the last of the three.
        main.findViewById(R.id.bottom_tab_4).performClick();
        assertSelected(2);
        main.findViewById(R.id.bottom_tab_2).performClick();
        assertSelected(1);
        main.findViewById(R.id.bottom_tab_1).performClick();
        assertSelected(0);
    }

    @Test
    public void swipeLeftSelectsTheNextTab() {
        // Width and height come from the layout pass done by setup; a zero width would put every
        // touch at x 0 and no swipe could happen.
        int w = pager.getWidth();
        int y = pager.getHeight() / 2;
        assertTrue(w > 0);
        long t = SystemClock.uptimeMillis();
        // Down at 90% of the width, then ten moves 8% apart every 50 ms reach 10%, and up at 600
        // ms: a leftward drag of 80% of the page, more than half of it.
        pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.onTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
        }
        pager.onTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Lets the pager's settle scroll finish before the page is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertSelected(1);
    }

    @Test
    public void playBarShowsTheSongThatPlays() {
        // the activity's own bar (the Box Album page keeps a placeholder under the same id)
        View bar = (View) main.findViewById(R.id.tv_play_bar_title).getParent().getParent();
        assertEquals(R.id.all_play_bar, bar.getId());
        assertEquals(View.GONE, bar.getVisibility());
        // Robolectric's MediaPlayer decodes nothing, so every source is given 30 s of media info
        // and preparing it succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        MusicAndAdInfo song = new MusicAndAdInfo();
        song.setId("1");
        song.setSongId("600902000009000001");
        song.setSongName("晴空");
        song.setSingerName("林小雨");
        // A song that carries its URL is played directly.
        song.setMusicUrl(TestServer.url() + "/file/audio/600902000009000001.mp3");
        RingHost.play(song);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("晴空", ((TextView) main.findViewById(R.id.tv_play_bar_title)).getText().toString());
        assertEquals("林小雨", ((TextView) main.findViewById(R.id.tv_play_bar_artist)).getText().toString());
        assertTrue(AppCache.getPlayService().isPlaying());
    }

    @Test
    public void doubleBackQuitsOnlyWithinTwoSeconds() {
        // A second open activity, to show that quitting closes it along with MainActivity.
        Activity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // after 2 s the first press is forgotten
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The window is 2 s, so 2100 ms puts the first press just outside it; resetting toasts
        // makes sure the toast read next comes from the second press.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // This press falls within 2 s of the previous one, so the app quits and finishes every
        // open activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void loginResultReachesTheMineTab() {
        // logged out, MineFragment starts LoginActivity for 888 (my collection); the result must come back to it
        main.findViewById(R.id.bottom_tab_4).performClick();
        // Logged out, so the collection entry shows a toast and starts LoginActivity instead of
        // the collection.
        main.findViewById(R.id.mine_rl_sc).performClick();
        assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
        Intent login = LaunchTest.nextStarted(main, LoginActivity.class);
        assertNotNull(login);

        // Saves a user before delivering RESULT_OK, standing in for what a successful login leaves
        // behind.
        UserInfo user = new UserInfo();
        user.setId("core-1");
        user.setSysToken("t");
        user.setPhone("13900040002");
        user.setIsMember(0);
        user.setSex(0);
        MyApplication.getInstance().saveUserInfo(user);
        // The result goes to MainActivity; the collection screen opening shows it is passed on to
        // the fragment that asked for it.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());

        assertEquals(MyCollectRingActivity.class.getName(),
                LaunchTest.nextStarted(main, MyCollectRingActivity.class).getComponent().getClassName());
        // Logs out again so the saved user does not reach other tests.
        MyApplication.getInstance().saveUserInfo(null);
    }
}
