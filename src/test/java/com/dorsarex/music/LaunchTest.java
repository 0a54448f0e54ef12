/*
 * Drives the app's launch path: LoadingActivity starting and binding its services, the
 * first-install guide or a direct jump to MainActivity, a screen with no bound player falling back
 * to LoadingActivity, and MainActivity's permission request leading into the SDK initialisation.
 * Every test starts from freshProcess, which waits out in-flight HTTP calls, empties the main
 * looper queue and clears the statics the app keeps between activities, so an earlier test's
 * player or replies do not reach the next one. setUp turns on real service binding and tearDown
 * clears it again. Started activities are read from Robolectric's shadow queue through
 * nextStarted, and the paused main looper only runs when a test idles it.
 */
package com.dorsarex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.permission.PermissionsActivity;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.ui.activity.LoadingActivity;
import com.dorsarex.music.ui.activity.MainActivity;
import com.dorsarex.music.ui.activity.SettingActivity;
import com.dorsarex.music.ui.fragment.BoxAlbumFragment;
import com.dorsarex.music.utils.AppCache;
import com.dorsarex.music.utils.SharedDataTool;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

/**
 * Job 1: launch. LoadingActivity starts and binds both services, shows the guide on a first
 * install (its start button opens MainActivity) or goes straight on; MainActivity's permission
 * screen and China Mobile SDK init. Phone 139 0004 xxxx.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The five permissions the permission screen is expected to ask for in one request; tests
     * compare the request's length with this array and grant the whole set to skip the question.
     * MainScreenTest and PlaybackTest reuse it to put the app in its post-launch state.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Called once before any test so TestServer's stub server is ready; the returned URL is not
     * used here.
     */
    @BeforeClass
    public static void server() {
        TestServer.url();
    }

    @Before
    public void setUp() {
        // Must come first so no message, cached player or static left by an earlier test is still
        // around when the activities are built.
        freshProcess();
        // Robolectric then creates the services the app binds, as a phone does
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        // Clearing the property gives other test classes in the same JVM Robolectric's default
        // binding again.
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Each test is a new start of the app: what the app keeps in statics goes. */
    static void freshProcess() {
        // replies to an earlier test's requests still arriving would run in this one: let them land, then drop them
        // (a real wait: Robolectric's SystemClock.sleep only moves the looper's clock)
        Dispatcher http = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // Waits at most 100 × 50 ms = 5 s for the dispatcher's running calls to finish; if some
        // are still running the loop gives up and the reset below happens anyway.
        for (int i = 0; i < 100 && http.runningCallsCount() > 0; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed, so a cut-short wait is
                // not taken for a drained dispatcher.
                throw new AssertionError(e);
            }
        }
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        // Clears the state a real process restart would lose: the PlayerService in AppCache, the
        // MusicPlayService control in MyApplication, and BoxAlbumFragment's static "fragment"
        // field, which is set by name through reflection.
        AppCache.setPlayService(null);
        MyApplication.getInstance().music = null;
        ReflectionHelpers.setStaticField(BoxAlbumFragment.class, "fragment", null);
    }

    /** The next activity a started (skipping others, e.g. the Bluetooth request), or null. */
    static Intent nextStarted(Activity a, Class<?> type) {
        // Consumes the shadow's started-activity queue in order, so every intent before the match
        // and the match itself are gone afterwards; a second call for the same type returns null
        // unless another one was started.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            // Intents with no component, such as implicit system requests, are skipped instead of
            // compared.
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        // The queue ran out with no intent for the wanted class.
        return null;
    }

    private static void idle() {
        // Runs every main-looper message that is due now; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The start button on the guide page showing picture type. */
    private static View startButton(LoadingActivity loading, int type) {
        // Pages are matched by the picture type in their arguments, not by pager position, and
        // only pages whose view exists count, so a page the pager has not created yet counts as
        // not shown.
        for (Fragment page : loading.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("type") == type && page.getView() != null) {
                return page.getView().findViewById(R.id.toStartBtn);
            }
        }
        // Fails the test when no created page carries that type.
        throw new AssertionError("guide page not shown: " + type);
    }

    @Test
    public void firstInstallShowsGuideWhoseStartButtonOpensMain() {
        // No isNotFirstInstall flag is stored after freshProcess, so this launch counts as a first
        // install; idle then runs what the launch posted, including the bind callbacks checked
        // below.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idle();

        // both services started (MusicPlayService with its start-only path) and bound
        Application app = RuntimeEnvironment.getApplication();
        // Each started service is keyed as short class name plus its "path" extra, so one check
        // covers which service started and with what extra; PlayerService is started without the
        // extra, hence "null".
        Set<String> started = new HashSet<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getComponent().getShortClassName() + " " + i.getStringExtra("path"));
        }
        assertTrue(started.toString(), started.contains(".service.PlayerService null"));
        assertTrue(started.toString(), started.contains(".service.MusicPlayService 初始化,不播放"));
        // These two are only filled once the bindings connect, which needs the bindRealServices
        // property set in setUp.
        assertNotNull(AppCache.getPlayService());
        assertTrue(MyApplication.getInstance().music instanceof MusicPlayService.MusicControlListener);

        ViewPager guide = loading.findViewById(R.id.loading_vp_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(3, guide.getAdapter().getCount());
        // Nothing may start while the guide is up; MainActivity waits for the start button.
        assertNull(shadowOf(loading).getNextStartedActivity());
        assertEquals(View.GONE, startButton(loading, R.mipmap.loading1).getVisibility());

        // Jumps to the last page without smooth scrolling, so one idle settles the pager and the
        // third page's view exists.
        guide.setCurrentItem(2, false);
        idle();
        View start = startButton(loading, R.mipmap.loading3);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        assertNotNull(nextStarted(loading, MainActivity.class));
        assertTrue(loading.isFinishing());
        // The click also stores the flag that secondLaunchGoesStraightToMainOnceThePlayerIsBound
        // sets by hand.
        assertTrue(SharedDataTool.getBoolean(loading, "isNotFirstInstall", false));
    }

    @Test
    public void secondLaunchGoesStraightToMainOnceThePlayerIsBound() {
        // Marks the guide as already seen, so LoadingActivity skips it and keeps it GONE.
        SharedDataTool.setBoolean(RuntimeEnvironment.getApplication(), "isNotFirstInstall", true);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idle();

        assertNotNull(AppCache.getPlayService());
        // MainActivity is started only after the bound player is in AppCache, hence the check just
        // before.
        assertNotNull(nextStarted(loading, MainActivity.class));
        assertTrue(loading.isFinishing());
        assertEquals(View.GONE, loading.findViewById(R.id.loading_vp_guide).getVisibility());
    }

    @Test
    public void screenWithoutBoundPlayerGoesBackToLoading() {
        // BaseActivity.getPlayService with nothing in AppCache: the screen closes and the launcher
        // opens again to bind the player.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // No RingHost.playerService() here, so AppCache is still empty after freshProcess.
        assertNull(setting.getPlayService());
        assertTrue(setting.isFinishing());
        assertNotNull(nextStarted(setting, LoadingActivity.class));
    }

    @Test
    public void mainAsksForPermissionsThenInitsTheSdk() {
        // Puts a bound PlayerService in AppCache first; without it MainActivity would close itself
        // and reopen LoadingActivity.
        RingHost.playerService();
        Application app = RuntimeEnvironment.getApplication();
        // Gives the shadow TelephonyManager a line number for the SDK to use; without one the SDK
        // answers code 4, as mainWithAllPermissionsInitsTheSdkAtOnce checks.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13900040001");
        // An empty code marks the SDK as not yet answered, so the wait below can tell when init
        // has finished.
        Constants.SDKResultCode.initCmmEnv_code = "";

        // No permissions are granted yet, so MainActivity opens the permission screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent ask = nextStarted(main, PermissionsActivity.class);
        assertNotNull(ask);

        // the permission screen asks, the user grants all, it answers 0
        PermissionsActivity perm = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(perm).getLastRequestedPermission();
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);
        // Granting in the shadow app first means checks made after the callback also see the
        // permissions; the all-zero array is PERMISSION_GRANTED for each of the five.
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        perm.onRequestPermissionsResult(request.requestCode, PERMISSIONS, granted);
        assertTrue(perm.isFinishing());
        assertEquals(PermissionsActivity.PERMISSIONS_GRANTED, shadowOf(perm).getResultCode());
        // The SDK is still untouched here: init waits for MainActivity to get the answer, not for
        // the grant itself.
        assertEquals("", Constants.SDKResultCode.initCmmEnv_code);

        // Hands the permission screen's result code to MainActivity as Android would for
        // startActivityForResult.
        shadowOf(main).receiveResult(ask, shadowOf(perm).getResultCode(), null);
        // Init answers from another thread, so the test polls; with the line number set above the
        // answer is "0".
        RingHost.waitUntil("SDK init", () -> "0".equals(Constants.SDKResultCode.initCmmEnv_code));
    }

    @Test
    public void deniedPermissionAnswersOneAndGrantedOnesSkipTheQuestion() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsActivity.startActivityForResult(host, 10, Manifest.permission.CAMERA);
        // The intent carries the CAMERA request and is reused below to build the screen twice.
        Intent ask = shadowOf(host).getNextStartedActivity();

        PermissionsActivity perm = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // Answers the screen's own request code with CAMERA denied, so the screen finishes with
        // PERMISSIONS_DENIED.
        perm.onRequestPermissionsResult(shadowOf(perm).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(PermissionsActivity.PERMISSIONS_DENIED, shadowOf(perm).getResultCode());

        // Once CAMERA is granted, a new screen from the same intent asks nothing, finishes at once
        // and reports PERMISSIONS_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionsActivity again = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertTrue(again.isFinishing());
        assertEquals(PermissionsActivity.PERMISSIONS_GRANTED, shadowOf(again).getResultCode());
    }

    @Test
    public void mainWithAllPermissionsInitsTheSdkAtOnce() {
        RingHost.playerService();
        Application app = RuntimeEnvironment.getApplication();
        // All five granted up front, so MainActivity must not open the permission screen.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // no SIM number: the SDK answers code 4
        Constants.SDKResultCode.initCmmEnv_code = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(nextStarted(main, PermissionsActivity.class));
        // Waits for any answer, since the expected code here is not "0".
        RingHost.waitUntil("SDK init", () -> !Constants.SDKResultCode.initCmmEnv_code.isEmpty());
        assertEquals("4", Constants.SDKResultCode.initCmmEnv_code);
        // The failed SDK init does not close the main screen.
        assertFalse(main.isFinishing());
    }
}
