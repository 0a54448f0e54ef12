package com.dorsarex.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

/**
 * The README's start command: launches the launcher activity that the manifest names, under
 * Robolectric (the host), against the stub server given by -Dmusic.server, follows the activities
 * the app starts by itself and saves a screenshot of each under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("music.server") == null) {
            throw new IllegalStateException("start the stub server and pass -Dmusic.server=http://127.0.0.1:PORT");
        }
        // The host's part: a phone creates the services the app binds, has a SIM number, and its
        // user grants the permissions the app asks for; Robolectric's MediaPlayer decodes nothing,
        // so every source gets media info.
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setLine1Number(System.getProperty("start.phone", "13900000001"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchTest.PERMISSIONS);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        Intent next = launcher;
        for (int step = 1; next != null && next.getComponent() != null && step <= 5; step++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
            File shot = new File(out, step + "-" + type.getSimpleName() + ".png");
            screenshot(activity, shot);
            System.out.println("shows " + type.getName() + " -> " + shot.getPath());
            next = shadowOf(activity).getNextStartedActivity();
            View decor = activity.getWindow().getDecorView();
            if (next == null && find(decor, v -> v.getId() == R.id.toStartBtn) != null) {
                // the first-install guide: the user swipes to its last page and taps the start button
                ViewPager pager = (ViewPager) find(decor, v -> v instanceof ViewPager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                settle();
                find(decor, v -> v.getId() == R.id.toStartBtn && v.isShown()).performClick();
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /** Lets the app's network replies, which arrive on other threads, reach the main looper. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
