package com.dorsarex.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.service.MusicPlayService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * What the phone and the user do around the ring and download screens in tests: the SIM, the
 * running MusicPlayService, finishing DownloadManager downloads from the stub server, logging in.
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

    /** The SIM with this number, the permissions granted, the SDK initialised as MainActivity does. */
    static void phone(String number) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS);
        shadowOf(app().getSystemService(TelephonyManager.class)).setLine1Number(number);
        Constants.SDKResultCode.initCmmEnv_code = InitCmmInterface.initCmmEnv(app()).get("code");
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
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                }
            }
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            done++;
        }
        return done;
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

    /** Lays the list out and returns the row at position (null when there is none). */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
