/*
 * Robolectric tests that drive the app's activities and the Mine fragment by clicking their views.
 * They check toasts, the stored login user and data fetched from TestServer. Each test resets
 * shared static state in setUp and starts screens through start(). start() records every
 * controller so tearDown can pause, stop and destroy them. Asynchronous replies are awaited with
 * waitUntil at the TICK step. MediaScanner is registered only by the profile-edit test.
 */
package com.dorsarex.music;

import static com.dorsarex.music.RingHost.text;
import static com.dorsarex.music.RingHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cmsc.cmmusic.common.BillingStandIn;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.constant.RingTypeConstants;
import com.dorsarex.music.service.PlayerService;
import com.dorsarex.music.ui.activity.AboutUsActivity;
import com.dorsarex.music.ui.activity.EditInfoActivity;
import com.dorsarex.music.ui.activity.FeedBackActivity;
import com.dorsarex.music.ui.activity.JoinVipActivity;
import com.dorsarex.music.ui.activity.LoginActivity;
import com.dorsarex.music.ui.activity.MyCollectRingActivity;
import com.dorsarex.music.ui.activity.SettingActivity;
import com.dorsarex.music.ui.fragment.MineFragment;
import com.dorsarex.music.utils.AppCache;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.views.JoinVipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 10 to 16: favourites, login, profile, VIP, feedback, about us and settings, driven through
 * the screens against the stub server. Phones 139 0007 xxxx.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** While a test waits for a reply, the screens' clock runs on (timers, toasts, dialogs). */
    private static final Duration TICK = Duration.ofMillis(100);

    /**
     * Holds every controller started through start(), hostMine() included, in start order.
     * tearDown winds each one down, and the favourites test removes the first one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Only the call matters here; the returned URL is discarded.
        TestServer.url();
    }

    @Before
    public void setUp() {
        // Shared statics of the app: a fresh EventBus, no cached toast, no bound service, SDK not ready.
        RingHost.clearEventBus();
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", null);
        AppCache.setPlayService(null);
        Constants.SDKResultCode.initCmmEnv_code = "";
        BillingStandIn.setPaid(false);
        // Granted up front, so screens that check camera, storage or phone-state permission find
        // them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // Reset again after each test, so a test that set the paid flag to true cannot carry it
        // into the next one.
        BillingStandIn.setPaid(false);
        for (ActivityController<?> c : started) {
            // Drives each started screen to destroyed, so no screen from this test stays alive
            // into the next one.
            c.pause().stop().destroy();
        }
    }

    // ---- job 11: login ----

    @Test
    public void loginRefusesBadPhoneAndWrongCodeThenKeepsUserAndMineShowsIt() throws Exception {
        // The player is taken first so that its queue can be inspected after login.
        PlayerService player = RingHost.playerService().get();
        MineFragment mine = hostMine();
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.mine_ll_tologin).getVisibility());

        LoginActivity login = start(LoginActivity.class);
        EditText phone = login.findViewById(R.id.login_et_phone);
        EditText code = login.findViewById(R.id.login_et_code);
        // A ten-digit number is expected to be rejected locally, so no SMS code reaches the
        // server.
        phone.setText("1390007001");
        login.findViewById(R.id.login_tv_getcode).performClick();
        assertEquals("请填写正确的手机号！", ShadowToast.getTextOfLatestToast());
        assertNull(TestServer.server().smsCode("1390007001"));

        phone.setText("13900070011");
        login.findViewById(R.id.login_tv_getcode).performClick();
        // The code request is asynchronous, so the test polls the server until it has recorded a
        // code for the eleven-digit number.
        waitUntil("SMS code", TICK, () -> TestServer.server().smsCode("13900070011") != null);
        assertTrue(((TextView) login.findViewById(R.id.login_tv_getcode)).getText().toString().startsWith("已发送"));

        code.setText("wrong");
        login.findViewById(R.id.login_tv_login).performClick();
        waitUntil("refusal", TICK, () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MyApplication.getInstance().readLoginUser());

        // The code the server recorded is entered as the correct one.
        code.setText(TestServer.server().smsCode("13900070011"));
        login.findViewById(R.id.login_tv_login).performClick();
        waitUntil("login closes", TICK, login::isFinishing);
        UserInfo user = MyApplication.getInstance().readLoginUser();
        assertEquals("13900070011", user.getPhone());
        assertEquals("13900070011", MyApplication.getInstance().readLoginName());
        // Login is expected to finish with result code 799. joinVipNeedsLogin expects the same
        // number as the request code when login is started.
        assertEquals(799, shadowOf(login).getResultCode());
        // No song has played yet: the player's queue stays an empty one.
        assertEquals(0, player.getMusicListSize());

        // Event 544 (SDK not ready) refreshes Mine.
        View v = mine.getView();
        assertEquals(View.GONE, v.findViewById(R.id.mine_ll_tologin).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.mine_ll_userinfo).getVisibility());
        assertEquals(user.getName(), text(v, R.id.mine_tv_nickname));
        assertEquals("立即开通享特权", text(v, R.id.mine_tv_vip_state));
        // Drawables are compared by the resource they were created from. The member case expects
        // wd_vip2_icon_03 instead.
        assertEquals(R.drawable.wd_vip2_icon_07, drawableId(v, R.id.mine_iv_viplevels));
    }

    @Test
    public void loginAfterClearingTheCacheKeepsThePlayingSong() throws Exception {
        // Robolectric's media player needs media info for each source. Every source here reports a
        // 30000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        PlayerService player = RingHost.playerService().get();
        // Fetches the first song of tag 1 (page size 1, no ads) straight from the server and
        // parses the data field into the app's bean.
        MusicAndAdInfo song = JSON.parseArray(TestServer.post("/api/song/tag-song",
                "tagId=1&withAd=0&pageNo=1&pageSize=1").getString("data"), MusicAndAdInfo.class).get(0);
        RingHost.play(song);
        // The cache is cleared while a song is playing; login afterwards must still leave that one
        // song queued and playing.
        start(SettingActivity.class).findViewById(R.id.setting_rl_cleancache).performClick();

        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("13900070012");
        login.findViewById(R.id.login_tv_getcode).performClick();
        waitUntil("SMS code", TICK, () -> TestServer.server().smsCode("13900070012") != null);
        ((EditText) login.findViewById(R.id.login_et_code)).setText(TestServer.server().smsCode("13900070012"));
        login.findViewById(R.id.login_tv_login).performClick();
        waitUntil("login closes", TICK, login::isFinishing);
        assertEquals(1, player.getMusicListSize());
        assertEquals(song.getSongId(), player.getPlayingMusic().getSongId());
    }

    // ---- job 12: edit profile ----

    @Test
    public void editProfileUploadsPhotoAndSavesNameSexSignature() throws Exception {
        UserInfo user = TestServer.login("13900070021");
        MineFragment mine = hostMine();
        // Registers MediaScanner under the media store authority for this test only.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        EditInfoActivity edit = start(EditInfoActivity.class);
        assertEquals(user.getName(), ((EditText) edit.findViewById(R.id.editinfo_et_nickname)).getText().toString());

        // Avatar from the camera: the sheet's first item.
        edit.findViewById(R.id.editinfo_iv_changeheadpic).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_ll_content);
        assertEquals("拍照", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        Intent capture = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent carries a file Uri as its output. The test writes a PNG fetched from
        // the server to that path, as the camera would.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(get(TestServer.url() + "/file/pic/song.png"));
        }
        // Delivers RESULT_OK with no data for the capture request; the activity is expected to
        // answer by uploading the file.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        waitUntil("upload", TICK, () -> "上传成功，记得点击右上角保存哦~".equals(ShadowToast.getTextOfLatestToast()));

        edit.findViewById(R.id.editinfo_tv_sex).performClick();
        Dialog sexDialog = ShadowDialog.getLatestDialog();
        sexDialog.findViewById(R.id.dialog_rl_woman).performClick();
        assertEquals("女", text(edit.getWindow().getDecorView(), R.id.editinfo_tv_sex));
        waitUntil("sex dialog closes", TICK, () -> !sexDialog.isShowing());
        ((EditText) edit.findViewById(R.id.editinfo_et_nickname)).setText("小雨");
        ((EditText) edit.findViewById(R.id.editinfo_et_signature)).setText("听歌中");
        // The top-right text view is the save action; saving is expected to finish the activity.
        edit.findViewById(R.id.top_tv_right).performClick();
        waitUntil("save", TICK, edit::isFinishing);

        UserInfo saved = MyApplication.getInstance().readLoginUser();
        assertEquals("小雨", saved.getName());
        // Sex is stored as an Integer, and choosing woman is expected to give 1.
        assertEquals(Integer.valueOf(1), saved.getSex());
        assertEquals("听歌中", saved.getSinature());
        // The saved picture must point into the server's upload folder and download with some
        // content.
        assertTrue(saved.getPic(), saved.getPic().startsWith(TestServer.url() + "/file/upload/"));
        assertTrue(get(saved.getPic()).length > 0);
        // Event 547 refreshes Mine.
        assertEquals("小雨", text(mine.getView(), R.id.mine_tv_nickname));
        assertEquals("个性签名：听歌中", text(mine.getView(), R.id.mine_tv_signature));
        assertEquals(R.drawable.wd_nv_icon_06, drawableId(mine.getView(), R.id.mine_iv_sex));
    }

    // ---- job 13: VIP ----

    @Test
    public void joinVipAnswersUnpaidAndChangesNothingOnlyPaidMakesMember() throws Exception {
        TestServer.login("13900070031");
        RingHost.phone("13900070031");
        MineFragment mine = hostMine();
        JoinVipActivity vip = start(JoinVipActivity.class);
        // Reads the private field price by reflection. A non-null value shows the price policy has
        // loaded, so the join click can proceed.
        waitUntil("policy", TICK, () -> ReflectionHelpers.getField(vip, "price") != null);

        vip.findViewById(R.id.joinvip_rl_joinvip).performClick();
        // String.valueOf turns a missing toast into the text "null", so the startsWith poll does
        // not throw before any toast appears.
        waitUntil("order answer", TICK, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("开通失败"));
        assertEquals(Integer.valueOf(0), MyApplication.getInstance().readLoginUser().getIsMember());
        assertEquals(View.GONE, vip.findViewById(R.id.join_rl_vip_haved).getVisibility());
        assertFalse(vip.isFinishing());

        // With the paid flag on, the same click is expected to make the user a member and finish
        // the activity.
        BillingStandIn.setPaid(true);
        vip.findViewById(R.id.joinvip_rl_joinvip).performClick();
        waitUntil("be-member", TICK, vip::isFinishing);
        assertEquals("开通会员成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(1), MyApplication.getInstance().readLoginUser().getIsMember());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.join_rl_vip_haved).getVisibility());
        // Event 546 refreshes Mine.
        assertEquals("已开通", text(mine.getView(), R.id.mine_tv_vip_state));
        assertEquals(R.drawable.wd_vip2_icon_03, drawableId(mine.getView(), R.id.mine_iv_viplevels));
    }

    @Test
    public void joinVipDialogStaysOpenAfterAskingForTheCode() {
        JoinVipActivity vip = start(JoinVipActivity.class);
        List<View> asked = new ArrayList<>();
        // Builds the dialog directly, with a code-button listener that records each click in
        // asked.
        new JoinVipDialog(vip).builder().setGetCodeButton(asked::add).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_joinvip_tv_code).performClick();
        assertEquals(1, asked.size());
        assertTrue("the code can still be entered", dialog.isShowing());
    }

    @Test
    public void joinVipNeedsLogin() {
        JoinVipActivity vip = start(JoinVipActivity.class);
        vip.findViewById(R.id.joinvip_rl_joinvip).performClick();
        assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
        // Without a logged-in user, login is expected to be started for a result.
        assertEquals(799, shadowOf(vip).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void mineCancelsMembershipTheSdkNoLongerHas() throws Exception {
        UserInfo user = TestServer.login("13900070032");
        // Marks the user as a member both on the server and in the saved user before Mine is
        // shown, so Mine starts in the member state.
        TestServer.post("/api/user/be-member", "userId=" + user.getId() + "&sysToken=" + user.getSysToken());
        user.setIsMember(1);
        MyApplication.getInstance().saveUserInfo(user);
        MineFragment mine = hostMine();
        assertEquals("已开通", text(mine.getView(), R.id.mine_tv_vip_state));

        RingHost.phone("13900070032");
        // Posts the Integer event 544. With the SDK code left empty by setUp, Mine is expected to
        // cancel the membership on the server and locally.
        EventBus.getDefault().post(544);
        waitUntil("cancel-member", TICK, () -> "立即开通享特权".equals(text(mine.getView(), R.id.mine_tv_vip_state)));
        assertEquals(Integer.valueOf(0), MyApplication.getInstance().readLoginUser().getIsMember());
        // The static Constants.isVIP flag must drop to 0 as well.
        assertEquals(0, Constants.isVIP);
    }

    // ---- job 14: feedback ----

    @Test
    public void feedbackNeedsBothFieldsAndReachesServer() throws Exception {
        FeedBackActivity feedback = start(FeedBackActivity.class);
        // With both fields empty, the feedback field is checked first and the contact field
        // second, as the two toasts show.
        feedback.findViewById(R.id.top_tv_right).performClick();
        assertEquals("请填写反馈意见~", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_et_feedback)).setText("希望多些老歌");
        feedback.findViewById(R.id.top_tv_right).performClick();
        assertEquals("请填写联系方式~", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_et_contact)).setText("13900070041");
        feedback.findViewById(R.id.top_tv_right).performClick();
        waitUntil("sent", TICK, feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- job 15: about us ----

    @Test
    public void aboutUsShowsServerText() throws Exception {
        // Expected values come from the server's own about-us reply, so none are written into the
        // test.
        JSONObject about = TestServer.post("/api/user/about-us", "").getJSONObject("aboutUs");
        AboutUsActivity activity = start(AboutUsActivity.class);
        View v = activity.getWindow().getDecorView();
        waitUntil("about-us", TICK, () -> about.getString("detail").equals(text(v, R.id.aboutus_tv_storeprofile)));
        assertEquals(about.getString("servicQq"), text(v, R.id.aboutus_tv_service_qq));
        assertEquals(about.getString("email"), text(v, R.id.aboutus_tv_qqmail));
        // The update time is a millisecond timestamp, formatted as yyyy-MM-dd in the default time
        // zone before comparison.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(about.getLongValue("updatetime")),
                text(v, R.id.aboutus_tv_releasetime));
        v.findViewById(R.id.aboutus_rl_more).performClick();
        // Clicking "more" is expected to hide the profile text.
        assertEquals(View.GONE, v.findViewById(R.id.aboutus_tv_storeprofile).getVisibility());
    }

    // ---- job 16: settings ----

    @Test
    public void settingsSwitchContinuousPlayClearCacheAndLogOut() throws Exception {
        TestServer.login("13900070051");
        MineFragment mine = hostMine();
        // isLoopPlay is static, so it is set to false first to make the effect of one switch click
        // known.
        RingTypeConstants.isLoopPlay = false;
        SettingActivity setting = start(SettingActivity.class);
        View v = setting.getWindow().getDecorView();

        v.findViewById(R.id.setting_rl_continuousplay_switch).performClick();
        assertTrue(RingTypeConstants.isLoopPlay);
        assertEquals("连续播放已打开", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.sz_kg_icon_03, drawableId(v, R.id.setting_iv_switch));

        // An empty file under the cache's pic folder gives the clear-cache action something to
        // delete.
        File cached = new File(setting.getCacheDir(), "pic/cover.jpg");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        v.findViewById(R.id.setting_rl_cleancache).performClick();
        assertFalse(cached.exists());

        v.findViewById(R.id.setting_tv_logout).performClick();
        // Confirms the logout prompt through alertdialog_tv_pos, the positive button of
        // MyAlertDialog's layout, which runs its listener and then dismisses the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_tv_pos).performClick();
        assertNull(MyApplication.getInstance().readLoginUser());
        assertTrue(setting.isFinishing());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.mine_ll_tologin).getVisibility());
    }

    @Test
    public void settingsHideLogoutWhenLoggedOut() {
        SettingActivity setting = start(SettingActivity.class);
        assertEquals(View.GONE, setting.findViewById(R.id.setting_tv_logout).getVisibility());
    }

    // ---- job 10: favourites ----

    @Test
    public void collectFromPlayerIsListedAndUncollectFromRowEmptiesList() throws Exception {
        TestServer.login("13900070061");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        PlayerService service = RingHost.playerService().get();
        MusicAndAdInfo song = JSON.parseArray(TestServer.post("/api/song/tag-song",
                "tagId=1&withAd=0&pageNo=1&pageSize=1").getString("data"), MusicAndAdInfo.class).get(0);
        RingHost.play(song);

        // Posts the string event "歌曲收藏" on the EventBus; the playing song is then expected to
        // become collected.
        EventBus.getDefault().post("歌曲收藏");
        waitUntil("collected", TICK, () -> Integer.valueOf(1).equals(service.getPlayingMusic().getIsCollected()));

        MyCollectRingActivity list = start(MyCollectRingActivity.class);
        RecyclerView rv = list.findViewById(R.id.mycollectring_rv_list);
        // The list loads asynchronously and must end up showing exactly the one collected song.
        waitUntil("list", TICK, () -> rv.getAdapter().getItemCount() == 1);
        View row = RingHost.row(rv, 0);
        assertEquals(song.getSongName(), text(row, R.id.item_tabhome_tv_title));

        row.findViewById(R.id.item_tabhome_rl_collect).performClick();
        waitUntil("uncollected", TICK, () -> rv.getAdapter().getItemCount() == 0);
        assertEquals("暂无收藏歌曲", text(list.getWindow().getDecorView(), R.id.empty_iv_notify));
        assertEquals(Integer.valueOf(0), service.getPlayingMusic().getIsCollected());
        // The collect list's controller is the only one started in this test. It is taken out of
        // started before being passed to coverSpinsOnce, so tearDown does not drive it again.
        RingHost.coverSpinsOnce(started.remove(0));
    }

    // ---- helpers ----

    /**
     * The host's media scanner, which Robolectric lacks: Android converts the camera's file:// output
     * (targetSdk below 30) by scanning the file; here a scanned file is its own Uri.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call with the file Uri of the path given as arg, stored under
         * EXTRA_STREAM. All other operations return null, 0 or true.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start, post-create, resume and visible. The
        // controller is kept so tearDown can wind it down.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        started.add(c);
        return c.get();
    }

    private MineFragment hostMine() {
        FragmentActivity host = start(FragmentActivity.class);
        MineFragment mine = new MineFragment();
        // commitNow attaches the fragment synchronously, so its view exists when this method
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        return mine;
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body; try-with-resources closes the stream even when
            // reading fails.
            return in.readAllBytes();
        }
    }

    private static int drawableId(View root, int id) {
        // Returns the resource id the ImageView's drawable was created from, obtained through
        // Robolectric's drawable shadow, so icons can be compared by id.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
