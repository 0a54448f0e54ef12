package com.dorsarex.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.AnimationHandler;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.service.PlayerService;
import com.dorsarex.music.utils.AppCache;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What the phone, the host and the user do around the app's screens in tests: the SIM, the running
 * services, the event bus, waiting for replies from other threads, finishing DownloadManager
 * downloads from the stub server, finding what a screen shows.
 */
final class RingHost {

    private RingHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Runs the main looper until done holds (at most 10 s), for replies from other threads. As on
     * the phone, MusicPlayService gets each startService right after the task that made it.
     */
    static void await(Check done) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200; i++) {
            deliverStarts();
            for (int n = 0; n < 10000 && !main.isIdle(); n++) {
                main.runOneTask();
                deliverStarts();
            }
            if (done.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper until done holds (at most about 10 s), for replies from other threads. */
    static void waitUntil(String what, BooleanSupplier done) {
        waitUntil(what, Duration.ZERO, done);
    }

    /** The same, with the main looper's clock moved on by tick each round (timers, toasts, dialogs). */
    static void waitUntil(String what, Duration tick, BooleanSupplier done) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500; i++) {
            if (tick.isZero()) {
                main.idle();
            } else {
                main.idleFor(tick);
            }
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** A fresh EventBus: screens and services left registered by earlier tests would take the events. */
    static void clearEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Posts a PLAY PlayEvent for this one song, as the app's screens do. */
    static void play(MusicAndAdInfo song) {
        PlayEvent event = new PlayEvent();
        event.setAction(PlayEvent.Action.PLAY);
        event.setSong(song);
        event.setPlayingId(song.getSongId());
        EventBus.getDefault().post(event);
    }

    /** The SIM with this number, the permissions granted, the SDK initialised as MainActivity does. */
    static void phone(String number) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS);
        shadowOf(app().getSystemService(TelephonyManager.class)).setLine1Number(number);
        Constants.SDKResultCode.initCmmEnv_code = InitCmmInterface.initCmmEnv(app()).get("code");
    }

    /** PlayerService created and bound into AppCache, as LoadingActivity leaves it. */
    static ServiceController<PlayerService> playerService() {
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class).create();
        AppCache.setPlayService(player.get());
        return player;
    }

    private static ServiceController<MusicPlayService> running;

    /** MusicPlayService created and bound as MyApplication.music, as LoadingActivity does. */
    static ServiceController<MusicPlayService> musicService() {
        running = Robolectric.buildService(MusicPlayService.class).create();
        MyApplication.getInstance().music = running.get().getControl();
        return running;
    }

    /** Delivers the app's startService calls for MusicPlayService to the running service. */
    static void deliverStarts() {
        Intent intent;
        while (running != null && (intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(MusicPlayService.class.getName())) {
                running.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** The phone's DownloadManager: fetches each enqueued URL into its destination and says so. */
    static int finishDownloads() throws Exception {
        ShadowDownloadManager manager = shadowOf((DownloadManager) app().getSystemService(Application.DOWNLOAD_SERVICE));
        int done = 0;
        for (long id = 0; id < 100; id++) {
            DownloadManager.Request request = manager.getRequest(id);
            if (request == null || shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            File file = new File(shadowOf(request).getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            done++;
        }
        return done;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page (fragment of this type) that which picks, e.g. by the adapter it has. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F page(FragmentActivity activity, Class<F> type, Predicate<F> which) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && which.test((F) f)) {
                return (F) f;
            }
        }
        throw new AssertionError("no such page");
    }

    /** The view under root that shows this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The user leaves the screen and comes back twice (each return refreshes its play bar), then
     * closes it: its play bar cover spins with one animator, and with none once the screen is gone.
     * Robolectric plays an endless animator for a while only, so this looks right after the returns.
     */
    static void coverSpinsOnce(ActivityController<?> screen) {
        View cover = screen.get().findViewById(R.id.iv_play_bar_pic);
        screen.pause().resume().pause().resume();
        Assert.assertEquals(1, animators(cover));
        screen.pause().stop().destroy();
        Assert.assertEquals(0, animators(cover));
    }

    private static int animators(View view) {
        int n = 0;
        for (Object running : ReflectionHelpers.<List<?>>getField(AnimationHandler.getInstance(), "mAnimationCallbacks")) {
            if (running instanceof ObjectAnimator && ((ObjectAnimator) running).getTarget() == view) {
                n++;
            }
        }
        return n;
    }

    /** Lays the list out and returns the row at position (null when there is none). */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
