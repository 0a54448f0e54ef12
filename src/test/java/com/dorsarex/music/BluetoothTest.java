/*
 * Drives the Bluetooth speaker screens under Robolectric. Each test fakes an enabled adapter, an
 * A2DP proxy and shadow devices, then replays the system broadcasts of a scan or a bond change on
 * the main looper. It checks what the list rows, dialogs, toasts and started screens show. Steps
 * follow a fixed order: build the screen, wait until the test server's speaker models have
 * arrived, answer the screen's request to switch Bluetooth on, and only then broadcast devices.
 * The activation tests then read back the reports the test server logged for a model, a mac and
 * the app's phone number.
 */
package com.dorsarex.music;

import static com.dorsarex.music.RingHost.app;
import static com.dorsarex.music.RingHost.row;
import static com.dorsarex.music.RingHost.text;
import static com.dorsarex.music.RingHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsarex.music.bean.GeDanListInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.permission.PermissionsActivity;
import com.dorsarex.music.ui.activity.BluetoothActivity;
import com.dorsarex.music.ui.activity.MainActivity;
import com.dorsarex.music.ui.activity.bluetooth.BluelistActivity;
import com.dorsarex.music.ui.activity.bluetooth.ClinePhoneActivity;
import com.dorsarex.music.ui.activity.bluetooth.FalureActivateActivity;
import com.dorsarex.music.ui.activity.bluetooth.IsSingleSuccessActivity;
import com.dorsarex.music.ui.activity.bluetooth.IsUnlockSuccessActivity;
import com.dorsarex.music.ui.activity.bluetooth.SuccessActivateActivity;
import com.dorsarex.music.ui.adapter.GeDanListAdapter;
import com.dorsarex.music.ui.fragment.BoxAlbumFragment;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import pl.droidsonroids.gif.GifDrawable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Jobs 23 and 24: speakers found by a scan (shadow devices made here), filtered by the stub
 * server's models, bonded, connected and disconnected; speaker activation through the ibluz
 * stand-in and through BluetoothChatService, with the reports reaching the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * Robolectric's default adapter, switched on again in every setUp. speaker() makes its remote
     * devices, and calling closeProfileProxy on it is how tests take the A2DP service away.
     */
    private BluetoothAdapter adapter;
    /**
     * A real BluetoothA2dp built by reflection and registered as the adapter's A2DP proxy. Tests
     * add already-connected devices to its shadow.
     */
    private BluetoothA2dp a2dp;
    /**
     * Every BluelistActivity built through bluelist(). They are kept so that tearDown can take
     * each one through pause, stop and destroy.
     */
    private final List<ActivityController<BluelistActivity>> bluelists = new ArrayList<>();

    @BeforeClass
    public static void server() {
        // Starts the test server once for the class. Its returned address is not used here; it
        // only has to be up before any screen asks for speaker models.
        TestServer.url();
    }

    @Before
    public void setUp() {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // ClassParameter fixes the constructor's parameter types, a Context and a
        // BluetoothAdapter, so reflection picks that constructor.
        a2dp = ReflectionHelpers.callConstructor(BluetoothA2dp.class,
                ClassParameter.from(Context.class, app()), ClassParameter.from(BluetoothAdapter.class, adapter));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // This static flag is shared across tests and is reset so that a connection marked in an
        // earlier test does not carry over.
        Constants.Bluetooth_isConneted = false;
        // a fresh start: no speaker panel left over from an earlier test's main screen
        ReflectionHelpers.setStaticField(BoxAlbumFragment.class, "fragment", null);
    }

    @After
    public void tearDown() {
        // onDestroy stops each screen's serial service
        for (ActivityController<BluelistActivity> screen : bluelists) {
            // Each controller goes through pause and stop first, so destroy runs in the normal
            // lifecycle order.
            screen.pause().stop().destroy();
        }
    }

    /**
     * Builds and fully sets up a new list screen and records its controller for tearDown. The last
     * controller added is the one just built, so its instance is returned.
     */
    private BluelistActivity bluelist() {
        bluelists.add(Robolectric.buildActivity(BluelistActivity.class).setup());
        return bluelists.get(bluelists.size() - 1).get();
    }

    /**
     * Makes a shadow device at the address with the given name and bond state.
     * setCreatedBond(true) makes the shadow's createBond report success, so a pairing request from
     * a screen is accepted.
     */
    private BluetoothDevice speaker(String name, String address, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        shadowOf(device).setCreatedBond(true);
        return device;
    }

    /**
     * Sends the intent app-wide with the device and a BOND_BONDED bond-state extra, whatever the
     * action. It then idles the main looper so every receiver has run before the caller asserts.
     * Because the extra is always BONDED, the refused-pairing test builds its own intent with
     * BOND_NONE.
     */
    private static void broadcast(String action, BluetoothDevice device) {
        app().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the request to switch Bluetooth on that the screen made. */
    private static void allowBluetooth(Activity activity, int resultCode) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request;
        // Pops started-for-result requests one at a time and answers the first enable request
        // found. Any other requests before it are consumed and lost. If the queue runs empty
        // first, the test fails.
        while ((request = shadow.getNextStartedActivityForResult()) != null) {
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(request.intent.getAction())) {
                shadow.receiveResult(request.intent, resultCode, null);
                // Idling lets whatever the screen does in answer to the result run before the test
                // broadcasts devices.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no request to switch Bluetooth on");
    }

    /**
     * Reads the name text at every adapter position through RingHost.row, so each row must be
     * bound. It returns the List.toString form, for example "[MIII, Mini]", which the assertions
     * compare as a string.
     */
    private static String rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.item_bluetooth_tv_products_name));
        }
        return names.toString();
    }

    /**
     * A row counts as connected only when its icon drawable was created from
     * icon_bluetooth_connected. Any other drawable, including one with no resource id, reads as
     * not connected.
     */
    private static boolean shownConnected(RecyclerView list, int position) {
        ImageView icon = row(list, position).findViewById(R.id.item_bluetooth_iv_bluetooth_pic);
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_bluetooth_connected;
    }

    /**
     * Clicks the row's item_bluetooth_ll_parent view, then idles so the dialog, toasts and list
     * changes the click causes are visible to the next assertion.
     */
    private static void tapRow(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.item_bluetooth_ll_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the most recent dialog. The tests expect that dialog to be
     * the disconnect prompt opened by tapping a connected row.
     */
    private static void confirmDisconnect() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_tv_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A scan as the system reports it: found devices, then the end of the scan. */
    private void scan(BluetoothDevice... found) {
        for (BluetoothDevice device : found) {
            broadcast(BluetoothDevice.ACTION_FOUND, device);
        }
        // Because broadcast idles after each intent, every found device is handled before the
        // DISCOVERY_FINISHED broadcast, which carries a null device.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
    }

    @Test
    public void boxAlbumListsTheServersSpeakersConnectsOneAndShowsItsSheets() throws Exception {
        RingHost.playerService();
        shadowOf(app()).grantPermissions(LaunchTest.PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setUp cleared BoxAlbumFragment's static fragment field, so this call cannot hand back a
        // panel from an earlier test's main screen.
        BoxAlbumFragment box = BoxAlbumFragment.newInstance();
        // The speaker models arrive from the test server on another thread, and filtering found
        // devices depends on them, so the scan waits until devicemap has entries.
        waitUntil("speaker models", () -> !ReflectionHelpers.<Map<?, ?>>getField(box, "devicemap").isEmpty());
        // RESULT_OK answers the main screen's enable request so its Bluetooth flow goes on.
        allowBluetooth(main, Activity.RESULT_OK);

        BluetoothDevice miii = speaker("MIII", "00:11:22:33:23:01", BluetoothDevice.BOND_BONDED);
        BluetoothDevice mini = speaker("Mini", "00:11:22:33:23:03", BluetoothDevice.BOND_BONDED);
        // Phone X is not among the server's models and is dropped, which leaves the two bonded
        // speakers in scan order.
        scan(speaker("Phone X", "00:11:22:33:23:02", BluetoothDevice.BOND_NONE), miii, mini);
        RecyclerView list = main.findViewById(R.id.bluetooth_rv_list);
        assertEquals("[MIII, Mini]", rowNames(list));
        assertEquals(View.VISIBLE, main.findViewById(R.id.box_album_ll_part_bluetooth).getVisibility());

        // Tapping the bonded first row connects it. The icon switches, and the section title
        // becomes the speaker's name followed by 专属.
        tapRow(list, 0);
        assertTrue(shownConnected(list, 0));
        TextView title = main.findViewById(R.id.box_album_gedan_tv_title);
        assertEquals("MIII 专属", title.getText().toString());
        RecyclerView sheets = main.findViewById(R.id.box_album_rv_gedan);
        // The speaker's sheets come from the server asynchronously. The adapter must end up with
        // exactly one sheet, named after the model.
        waitUntil("the speaker's sheets", () -> {
            List<GeDanListInfo> shown = ((GeDanListAdapter) sheets.getAdapter()).list;
            return shown.size() == 1 && shown.get(0).getName().equals("MIII 精选");
        });
        // That reply brought the ads once more: still one banner page per ad.
        Banner banner = main.findViewById(R.id.box_album_banner);
        // The expected count comes from a fresh request for the same index, so it follows whatever
        // ads the server holds. A banner that added pages on every reply would exceed it.
        assertEquals(TestServer.post("/api/sheet/index", "type=0&isRecommended=1").getJSONArray("adList").size(),
                ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        // Only one speaker is kept: connecting the second unpairs the first.
        tapRow(list, 1);
        assertEquals(BluetoothDevice.BOND_NONE, miii.getBondState());
        assertTrue(shownConnected(list, 1));
        assertFalse(shownConnected(list, 0));
        assertEquals("Mini 专属", title.getText().toString());

        // Tapping the connected row again opens a disconnect prompt instead of connecting.
        tapRow(list, 1);
        confirmDisconnect();
        assertFalse(shownConnected(list, 1));
        // Disconnecting also removes the bond, and the title falls back to the default recommended
        // heading.
        assertEquals(BluetoothDevice.BOND_NONE, mini.getBondState());
        assertEquals("歌 单 推 荐", title.getText().toString());

        // The refresh button scans again: each speaker is listed once, as it is now (unpaired).
        main.findViewById(R.id.box_album_rl_bluetooth_refresh).performClick();
        allowBluetooth(main, Activity.RESULT_OK);
        // The started broadcast is sent before the new found events, in the order the system uses.
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        scan(miii, mini);
        assertEquals("[MIII, Mini]", rowNames(list));
    }

    @Test
    public void boxAlbumIgnoresOtherPairingsAndSaysWhenConnectingFails() throws Exception {
        RingHost.playerService();
        shadowOf(app()).grantPermissions(LaunchTest.PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BoxAlbumFragment box = (BoxAlbumFragment) main.mFragment.get(0);
        waitUntil("speaker models", () -> !ReflectionHelpers.<Map<?, ?>>getField(box, "devicemap").isEmpty());
        allowBluetooth(main, Activity.RESULT_OK);
        // Headphones paired in the phone's settings, with no speaker listed yet, connect nothing.
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, speaker("Headset", "00:11:22:33:23:22", BluetoothDevice.BOND_BONDED));
        scan(speaker("MIII", "00:11:22:33:23:21", BluetoothDevice.BOND_BONDED));
        RecyclerView list = main.findViewById(R.id.bluetooth_rv_list);
        assertEquals("[MIII]", rowNames(list));

        // The phone's A2DP service is gone: the tap ends its "正在连接..." and says it failed.
        adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
        tapRow(list, 0);
        // The progress dialog opened by the tap must be closed, not left spinning, once the
        // connect attempt fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothActivityBondsAndConnectsANewSpeakerAndDisconnectsIt() throws Exception {
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        // BluetoothActivity loads its own speaker models, so the wait reads devicemap on the
        // activity itself.
        waitUntil("speaker models", () -> !ReflectionHelpers.<Map<?, ?>>getField(activity, "devicemap").isEmpty());
        allowBluetooth(activity, Activity.RESULT_OK);
        // a speaker paired elsewhere, while the list is still empty, changes nothing here
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, speaker("Mini", "00:11:22:33:23:14", BluetoothDevice.BOND_BONDED));

        BluetoothDevice boom = speaker("Boom Box", "00:11:22:33:23:11", BluetoothDevice.BOND_NONE);
        BluetoothDevice mini = speaker("Mini", "00:11:22:33:23:12", BluetoothDevice.BOND_BONDED);
        // Mini is registered as connected on the A2DP proxy and is never in the scan, yet it is
        // listed, and listed first.
        shadowOf(a2dp).addDevice(mini, BluetoothProfile.STATE_CONNECTED);
        scan(speaker("Phone X", "00:11:22:33:23:13", BluetoothDevice.BOND_NONE), boom);
        RecyclerView list = activity.findViewById(R.id.bluetooth_rv_list);
        // connected first, then paired, then new ones
        assertEquals("[Mini, Boom Box]", rowNames(list));
        assertTrue(shownConnected(list, 0));

        // Tapping the unpaired Boom Box requests a bond. The connection only follows once the
        // bond-state broadcast below arrives.
        tapRow(list, 1);
        assertEquals("bonding asked for", BluetoothDevice.BOND_BONDED, boom.getBondState());
        // broadcast sends BOND_BONDED, which completes the pairing; the success toast and the icon
        // change follow from it.
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, boom);
        assertEquals("连接成功，开始享受音乐吧~", ShadowToast.getTextOfLatestToast());
        assertTrue(shownConnected(list, 1));
        // Only one row shows connected: connecting Boom Box takes the mark off Mini.
        assertFalse(shownConnected(list, 0));

        tapRow(list, 1);
        confirmDisconnect();
        assertFalse(shownConnected(list, 1));
        // As on the main screen, disconnecting drops the bond as well.
        assertEquals(BluetoothDevice.BOND_NONE, boom.getBondState());
    }

    @Test
    public void bluetoothActivityDropsItsProgressWhenPairingIsRefusedOrConnectingFails() {
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        waitUntil("speaker models", () -> !ReflectionHelpers.<Map<?, ?>>getField(activity, "devicemap").isEmpty());
        allowBluetooth(activity, Activity.RESULT_OK);
        BluetoothDevice boom = speaker("Boom Box", "00:11:22:33:23:21", BluetoothDevice.BOND_NONE);
        scan(speaker("Mini", "00:11:22:33:23:22", BluetoothDevice.BOND_BONDED), boom);
        RecyclerView list = activity.findViewById(R.id.bluetooth_rv_list);

        tapRow(list, 1);
        // Tapping the unbonded speaker shows a progress dialog while the pairing is pending.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the user refuses the pairing request
        shadowOf(boom).setBondState(BluetoothDevice.BOND_NONE);
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, boom)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        shadowOf(Looper.getMainLooper()).idle();
        // A refused pairing must close the progress dialog rather than leave it waiting.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the A2DP service goes away; connecting the paired speaker fails and says so
        adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
        // Row 0 is Mini, the bonded speaker, because paired rows are listed before new ones.
        tapRow(list, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothActivityClosesWhenBluetoothIsRefused() {
        BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        // Answering the enable request with RESULT_CANCELED must make the screen finish, with a
        // toast saying the phone lacks Bluetooth support.
        allowBluetooth(activity, Activity.RESULT_CANCELED);
        assertTrue(activity.isFinishing());
        assertEquals("该手机不支持蓝牙功能", ShadowToast.getTextOfLatestToast());
    }

    private static GridView grid(Activity activity) {
        // Takes child index 1 of the devicelv container; the tests rely on the grid being at that
        // position.
        return (GridView) ((ViewGroup) activity.findViewById(R.id.devicelv)).getChildAt(1);
    }

    private static String gridNames(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built with getView on a null convertView instead of reading laid-out
            // children, so every adapter position is read whether or not it is on screen.
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(text(cell, R.id.deviceName));
        }
        return names.toString();
    }

    /** Selects the cell and taps 激活; returns the screen that opens. */
    private static Intent activate(Activity activity, int cell) {
        GridView grid = grid(activity);
        // performItemClick with a null view selects by position only, and the 激活 button then acts
        // on that selection. peekNextStartedActivity leaves the intent queued, so
        // getNextStartedActivity can still return it after the wait.
        grid.performItemClick(null, cell, cell);
        activity.findViewById(R.id.jihuo).performClick();
        waitUntil("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The results of the activation reports the stub server got for this model and mac. */
    private static List<String> reports(String model, String mac) {
        List<String> results = new ArrayList<>();
        for (Map<String, String> log : TestServer.server().activeLogs()) {
            // The phone must also equal Constants.phoneNo, so reports logged for another user are
            // not counted. With no match the list is empty.
            if (model.equals(log.get("model")) && mac.equals(log.get("mac"))
                    && Constants.phoneNo.equals(log.get("phone"))) {
                results.add(log.get("result"));
            }
        }
        return results;
    }

    private static void waitForReports(String model, String mac, String expected) {
        // Compares the whole ordered list in toString form, for example "[1, 0]" for a success
        // followed by a failure. An extra or a missing report keeps it waiting.
        waitUntil(model + " reports " + expected, () -> reports(model, mac).toString().equals(expected));
    }

    @Test
    public void bluelistActivatesASpeakerOnceThroughTheSpeakerSdk() throws Exception {
        String mac = "00:11:22:33:24:01";
        BluetoothDevice mini = speaker("Mini", mac, BluetoothDevice.BOND_BONDED);
        BluelistActivity first = bluelist();
        broadcast(BluetoothDevice.ACTION_FOUND, speaker("Phone X", "00:11:22:33:24:02", BluetoothDevice.BOND_NONE));
        broadcast(BluetoothDevice.ACTION_FOUND, mini);
        // In these tests Guts Singer is the first cell even without a scan. Phone X is filtered
        // out, so the found speaker is cell 1.
        assertEquals("[Guts Singer, Mini]", gridNames(grid(first)));

        Intent next = activate(first, 1);
        assertEquals(SuccessActivateActivity.class.getName(), next.getComponent().getClassName());
        // A successful activation finishes the list screen, and the server logs result 1.
        assertTrue(first.isFinishing());
        waitForReports("Mini", mac, "[1]");

        // the speaker is unlocked already: a second activation fails
        BluelistActivity again = bluelist();
        broadcast(BluetoothDevice.ACTION_FOUND, mini);
        next = activate(again, 1);
        assertEquals(FalureActivateActivity.class.getName(), next.getComponent().getClassName());
        // A second activation of the same speaker leads to the failure screen, leaves the list
        // screen open and appends a 0 report.
        assertFalse(again.isFinishing());
        waitForReports("Mini", mac, "[1, 0]");
    }

    @Test
    public void bluelistUnlocksAMiiiSpeakerOverTheSerialService() throws Exception {
        String mac = "00:11:22:33:24:11";
        BluetoothDevice miii = speaker("MIII", mac, BluetoothDevice.BOND_BONDED);
        BluelistActivity activity = bluelist();
        broadcast(BluetoothDevice.ACTION_FOUND, miii);

        // For MIII the flow opens IsUnlockSuccessActivity with the mac as an extra, after writing
        // to the serial link.
        Intent asked = activate(activity, 1);
        assertEquals(IsUnlockSuccessActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(mac, asked.getStringExtra("mac"));
        // what the speaker got over the serial link
        Object link = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mChatService"), "mConnectedThread");
        InputStream sent = shadowOf((BluetoothSocket) ReflectionHelpers.getField(link, "mmSocket")).getOutputStreamSink();
        // available() covers everything written so far; the bytes must spell exactly Unlock.
        byte[] got = new byte[sent.available()];
        sent.read(got);
        assertEquals("Unlock", new String(got, "UTF-8"));

        IsUnlockSuccessActivity unlock = Robolectric.buildActivity(IsUnlockSuccessActivity.class, asked).setup().get();
        // Confirming on the question screen leads to the success screen and to a 1 report for this
        // model and mac.
        unlock.findViewById(R.id.yestv).performClick();
        assertEquals(SuccessActivateActivity.class.getName(),
                shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        waitForReports("MIII", mac, "[1]");
    }

    @Test
    public void bluelistGutsSingerShowsTheStepsAndReportsTheAnswer() throws Exception {
        BluelistActivity activity = bluelist();
        // Cell 0, Guts Singer, opens a steps screen instead of activating directly.
        Intent steps = activate(activity, 0);
        assertEquals(IsSingleSuccessActivity.class.getName(), steps.getComponent().getClassName());

        IsSingleSuccessActivity single = Robolectric.buildActivity(IsSingleSuccessActivity.class, steps).setup().get();
        View gif = single.findViewById(R.id.gifprogress);
        // The steps GIF is set as the view's background asynchronously, so the test waits for it.
        waitUntil("the steps GIF", () -> gif.getBackground() instanceof GifDrawable);
        // Guts Singer reports carry an empty mac and can build up across tests, so the count
        // before the tap serves as the baseline.
        int before = reports("Guts Singer", "").size();
        // notv answers no: the failure screen opens and a 0 report is appended after the baseline.
        single.findViewById(R.id.notv).performClick();
        assertEquals(FalureActivateActivity.class.getName(),
                shadowOf(single).getNextStartedActivity().getComponent().getClassName());
        waitUntil("the report", () -> reports("Guts Singer", "").size() == before + 1);
        assertEquals("0", reports("Guts Singer", "").get(before));
    }

    @Test
    public void bluelistAsksForBluetoothAndForASelection() {
        // With Bluetooth off, the list screen asks to enable it when created, using request code
        // 100.
        shadowOf(adapter).setEnabled(false);
        BluelistActivity activity = bluelist();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(100, request.requestCode);
        // The queue is cleared so that the later null check sees only what the 激活 tap started.
        shadowOf(activity).clearNextStartedActivities();

        // With nothing selected, 激活 only shows a toast and starts no screen.
        activity.findViewById(R.id.jihuo).performClick();
        assertEquals("请先选择设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bluelistListsAConnectedSpeakerWhoseNameIsNotKnownYet() {
        // A connected device whose name is null still gets a cell with empty text, which shows as
        // a trailing empty entry in the bracket form.
        shadowOf(a2dp).addDevice(speaker(null, "00:11:22:33:24:31", BluetoothDevice.BOND_BONDED),
                BluetoothProfile.STATE_CONNECTED);
        assertEquals("[Guts Singer, ]", gridNames(grid(bluelist())));
    }

    @Test
    public void bluelistPullDownSearchesAgain() {
        BluelistActivity activity = bluelist();
        broadcast(BluetoothDevice.ACTION_FOUND, speaker("Boom Box", "00:11:22:33:24:21", BluetoothDevice.BOND_NONE));
        assertEquals("[Guts Singer, Boom Box]", gridNames(grid(activity)));
        // Discovery is cancelled so that isDiscovering afterwards can only be true if the
        // pull-down started a new search.
        adapter.cancelDiscovery();

        View devices = activity.findViewById(R.id.devicelv);
        long t = SystemClock.uptimeMillis();
        // A downward drag from y 10 to 400, 390 pixels in all: one down, three moves and a release
        // at the same height.
        float[] ys = {10, 60, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Each event is 20 ms after the previous one, with x fixed at 50 and no meta state.
            devices.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The pull-down clears the found devices, leaving only the Guts Singer cell until new
        // devices are found.
        assertEquals("[Guts Singer]", gridNames(grid(activity)));
        assertTrue("a new search", adapter.isDiscovering());
    }

    @Test
    public void customerServiceDialsOnceCallingIsAllowed() {
        BluelistActivity list = bluelist();
        // The customer-service entry opens ClinePhoneActivity, whose intent is used to build that
        // screen.
        list.findViewById(R.id.clientPhone).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ClinePhoneActivity.class.getName(), opened.getComponent().getClassName());

        ClinePhoneActivity phone = Robolectric.buildActivity(ClinePhoneActivity.class, opened).setup().get();
        // Without CALL_PHONE the tap goes to PermissionsActivity instead of dialing.
        phone.findViewById(R.id.client_rl_phone).performClick();
        assertEquals(PermissionsActivity.class.getName(),
                shadowOf(phone).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same tap starts an ACTION_CALL intent for the
        // service number.
        phone.findViewById(R.id.client_rl_phone).performClick();
        Intent call = shadowOf(phone).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }
}
