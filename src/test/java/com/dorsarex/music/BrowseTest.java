/*
 * Exercises the home song lists, search, song sheets with their banner, the web page and sharing
 * by starting the app's screens under Robolectric against the test server. What the screens show
 * is compared with fresh requests to the same endpoints. setUp resets VIP status, gives every
 * media player a fixed length, starts the player service through RingHost and registers a Plays
 * collector on EventBus, so a tapped song is checked through the last PlayEvent posted. Screens
 * are built with start(), which records each controller; tearDown unregisters the collector,
 * destroys those screens, and stops and destroys the service. Replies come from other threads, so
 * tests alternate settle() and waitUntil() with TICK before asserting.
 */
package com.dorsarex.music;

import static com.dorsarex.music.RingHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.bean.GeDanListInfo;
import com.dorsarex.music.bean.HotWordsInfo;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.service.PlayerService;
import com.dorsarex.music.ui.activity.GeDanListActivity;
import com.dorsarex.music.ui.activity.MainActivity;
import com.dorsarex.music.ui.activity.SearchActivity;
import com.dorsarex.music.ui.activity.WebActivity;
import com.dorsarex.music.ui.adapter.GeDanListAdapter;
import com.dorsarex.music.ui.adapter.HotWordsAdapter;
import com.dorsarex.music.ui.adapter.SearchListAdapter;
import com.dorsarex.music.ui.fragment.BoxAlbumFragment;
import com.dorsarex.music.ui.fragment.GeDanListFragment;
import com.dorsarex.music.ui.fragment.HomepageFragment;
import com.dorsarex.music.ui.fragment.TabHomepageFragment;
import com.dorsarex.music.utils.AppCache;
import com.youth.banner.Banner;

import cn.sharesdk.framework.ShareSDK;
import de.greenrobot.event.EventBus;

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
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Home song lists (job 3), search (7), song sheets and banner (8), the web page (9) and share (25),
 * through the app's screens against the stub server and the ShareSDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** While a test waits for a reply, the screens' clock runs on (banner, toasts). */
    private static final Duration TICK = Duration.ofMillis(50);

    /**
     * Address of the test server, set once for the class. Tests check that ad and page URLs point
     * under it.
     */
    private static String base;

    /** Takes the PlayEvents the screens post, as PlayerService does. */
    public static class Plays {
        public final List<PlayEvent> events = new ArrayList<>();

        /**
         * The EventBus in use finds handlers through its onEvent method-name convention, so this
         * method has to stay public under that name.
         */
        public void onEvent(PlayEvent event) {
            events.add(event);
        }
    }

    /**
     * One collector per test instance. It only sees events posted between register in setUp and
     * unregister in tearDown.
     */
    private final Plays plays = new Plays();
    /**
     * Controllers of every screen start() built, destroyed in tearDown. A controller taken out
     * with started.remove(...) is no longer destroyed there.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ServiceController<PlayerService> service;

    @BeforeClass
    public static void server() {
        base = TestServer.url();
    }

    @Before
    public void setUp() {
        // Non-VIP is the default, so ad rows and head ads appear unless a test switches VIP on.
        Constants.isVIP = 0;
        // Every media source reports a length of 30000 ms and no preparation delay, so playback
        // can start with no real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        service = RingHost.playerService();
        EventBus.getDefault().register(plays);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(plays);
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        service.get().stop(); // as quit() does before the service goes
        service.destroy();
        // Clears the player service reference held in AppCache so it does not outlive this test's
        // service.
        AppCache.setPlayService(null);
    }

    // ---- job 3: home tabs -------------------------------------------------------------------

    @Test
    public void homeTabsListTheServersSongsPageByPageWithAdRowsForNonVip() throws Exception {
        // The home fragment is at index 1 of MainActivity's fragment list, and its two tabs each
        // load their own song list.
        HomepageFragment home = (HomepageFragment) start(MainActivity.class, null).mFragment.get(1);
        assertEquals("[最热, 最新]", tabTitles(home.getView().findViewById(R.id.homepage_tab)).toString());
        TabHomepageFragment hot = (TabHomepageFragment) home.fragmentList.get(0);
        TabHomepageFragment fresh = (TabHomepageFragment) home.fragmentList.get(1);
        waitUntil("both tabs' songs", TICK, () -> hot.adapter.list.size() > 0 && fresh.adapter.list.size() > 0);

        // Tag 1 is the hot tab and tag 2 the new tab. Each is compared with a page requested
        // straight from the server with matching parameters.
        for (int tag = 1; tag <= 2; tag++) {
            List<MusicAndAdInfo> rows = (tag == 1 ? hot : fresh).adapter.list;
            JSONObject page = TestServer.post("/api/song/tag-song", "tagId=" + tag + "&withAd=1&pageNo=1&pageSize=30");
            List<String> expected = names(page.getJSONArray("data"), "songName");
            // For non-VIP users the first ad is expected at index 5. Five songs come first, then
            // "ad:" plus the ad's title, then the rest of the songs.
            expected.add(5, "ad:" + page.getJSONArray("adList").getJSONObject(0).getString("title"));
            assertEquals(expected, rowNames(rows));
        }

        // Scrolled to its end, the list asks for no next page: the first one was short.
        RecyclerView rv = hot.getView().findViewById(R.id.tab_homepage_rv);
        int before = hot.adapter.list.size();
        rv.smoothScrollToPosition(before - 1);
        // Sixty steps of 50 ms give the smooth scroll and any load-more callback time to run.
        settle(60);
        assertEquals(before, hot.adapter.list.size());

        // The ad row opens its page in WebActivity.
        Intent web = clickRow(rv, 5, R.id.item_tabhome_ll_part1);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(hot.adapter.list.get(5).getUrl(), web.getStringExtra("url"));
        assertTrue(web.getStringExtra("url").startsWith(base));
    }

    @Test
    public void vipUsersGetNoAdRowsAndEveryRowPlays() throws Exception {
        HomepageFragment home = (HomepageFragment) start(MainActivity.class, null).mFragment.get(1);
        TabHomepageFragment hot = (TabHomepageFragment) home.fragmentList.get(0);
        waitUntil("the hot songs", TICK, () -> hot.adapter.list.size() > 0);
        // VIP is switched on only after the first load, so it is the reload below that has to drop
        // the ads.
        Constants.isVIP = 1;
        EventBus.getDefault().post(Integer.valueOf(99)); // reloads both tabs
        JSONArray songs = TestServer.post("/api/song/tag-song", "tagId=1&withAd=1&pageNo=1&pageSize=30").getJSONArray("data");
        // Without ads, the row count equals the server's song count.
        waitUntil("the reload without ads", TICK, () -> hot.adapter.list.size() == songs.size());
        assertEquals(names(songs, "songName"), rowNames(hot.adapter.list));

        RecyclerView rv = hot.getView().findViewById(R.id.tab_homepage_rv);
        // Row 5 is now a song, so the click starts no activity and instead posts a PLAY event for
        // that song's id.
        assertNull(clickRow(rv, 5, R.id.item_tabhome_ll_part1));
        PlayEvent play = lastPlay();
        assertEquals(PlayEvent.Action.PLAY, play.getAction());
        assertEquals(songs.getJSONObject(5).getString("songId"), play.getPlayingId());
    }

    @Test
    public void withoutAdsTheSixthRowPlaysItsSong() throws Exception {
        // The server has no ads today.
        JSONObject catalogue = ReflectionHelpers.getField(ReflectionHelpers.getField(TestServer.server(), "catalogue"), "data");
        JSONArray ads = catalogue.getJSONArray("ads");
        // The catalogue's ads array is replaced in place so the server returns no ads. The finally
        // block restores it, because the server is shared by every test in the class.
        catalogue.put("ads", new JSONArray());
        try {
            HomepageFragment home = (HomepageFragment) start(MainActivity.class, null).mFragment.get(1);
            TabHomepageFragment hot = (TabHomepageFragment) home.fragmentList.get(0);
            JSONArray songs = TestServer.post("/api/song/tag-song", "tagId=1&withAd=1&pageNo=1&pageSize=30").getJSONArray("data");
            waitUntil("the hot songs", TICK, () -> hot.adapter.list.size() == songs.size());

            RecyclerView rv = hot.getView().findViewById(R.id.tab_homepage_rv);
            // With no ad inserted, index 5 is the sixth song, and it plays.
            assertNull(clickRow(rv, 5, R.id.item_tabhome_ll_part1));
            assertEquals(songs.getJSONObject(5).getString("songId"), lastPlay().getPlayingId());
        } finally {
            catalogue.put("ads", ads);
        }
    }

    // ---- job 7: search ----------------------------------------------------------------------

    @Test
    public void searchShowsHotWordsFindsSongsByNameReportsTheKeywordAndPlaysAResult() throws Exception {
        SearchActivity search = start(SearchActivity.class, null);
        RecyclerView words = search.findViewById(R.id.search_rv_hotwords);
        waitUntil("the hot words", TICK, () -> words.getAdapter().getItemCount() > 0);
        // Gives the screen's other startup replies time to land before the hot-word list is read.
        settle(10);
        List<String> shown = new ArrayList<>();
        for (HotWordsInfo w : ((HotWordsAdapter) words.getAdapter()).list) shown.add(w.getKeyword());
        assertEquals(names(TestServer.post("/api/keyword/search", "pageNo=1&pageSize=60").getJSONArray("data"), "keyword"), shown);
        // The screen's opening backend search (keyword " ") must succeed, or it hides the hot words.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_rl_hotwords).getVisibility());

        ((EditText) search.findViewById(R.id.search_et_search)).setText("南风");
        search.findViewById(R.id.search_tv_search).performClick();
        RecyclerView results = search.findViewById(R.id.search_rv_result_list);
        SearchListAdapter adapter = (SearchListAdapter) results.getAdapter();
        waitUntil("the results", TICK, () -> adapter.getItemCount() > 0);
        // The keyword matches exactly one song by name.
        assertEquals("[南风]", rowNames(adapter.list).toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_rl_searchresult).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_rl_hotwords).getVisibility());
        // non-VIP: the head ad from the backend shows above the results
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_rl_searchresult_ad).getVisibility());
        assertEquals(TestServer.post("/api/song/search", "keyword=南风").getJSONObject("headAd").getString("title"),
                ((TextView) search.findViewById(R.id.search_tv_ad_title)).getText().toString());
        // the keyword reached /api/keyword/new
        waitUntil("the keyword report", TICK, () -> keywords().contains("南风"));

        // A result row starts no activity; it posts a PLAY event whose id must equal the fixed
        // songId expected here.
        assertNull(clickRow(results, 0, R.id.item_tabhome_ll_part1));
        assertEquals("600902000009000003", lastPlay().getPlayingId());

        // Tapping a hot word searches it.
        search.findViewById(R.id.top_rl_back).performClick();
        // Back from the results returns to the hot words, so a hot-word row can be tapped.
        settle(5);
        clickRow(words, 0, R.id.item_search_hotwords_ll_parent);
        String word = shown.get(0);
        assertEquals(word, ((EditText) search.findViewById(R.id.search_et_search)).getText().toString());
        // The expected list comes from /cmsc/search with page 1 and size 20, because that
        // endpoint's reply is what the results must match after a hot-word tap.
        JSONObject sdk = TestServer.post("/cmsc/search", "key=" + URLEncoder.encode(word, "UTF-8") + "&page=1&size=20");
        waitUntil("the hot word's results", TICK, () -> rowNames(((SearchListAdapter) results.getAdapter()).list)
                .equals(names(sdk.getJSONArray("musics"), "songName")));
        // started.remove(0) is the SearchActivity, the only screen this test built.
        RingHost.coverSpinsOnce(started.remove(0));
    }

    @Test
    public void anEmptySearchIsRefusedANoMatchIsToldAndBackClearsTheResults() throws Exception {
        SearchActivity search = start(SearchActivity.class, null);
        EditText et = search.findViewById(R.id.search_et_search);
        // Searching with an empty field only shows a toast, and the result panel stays hidden.
        search.findViewById(R.id.search_tv_search).performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        settle(10);
        assertEquals(View.GONE, search.findViewById(R.id.search_rl_searchresult).getVisibility());

        et.setText("没有这首歌");
        search.findViewById(R.id.search_tv_search).performClick();
        // The reply is asynchronous, so the error toast for an unknown keyword is waited for
        // rather than read at once.
        waitUntil("the no-match toast", TICK, () -> "搜索有误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

        et.setText("林小雨");
        search.findViewById(R.id.search_tv_search).performClick();
        RecyclerView results = search.findViewById(R.id.search_rv_result_list);
        // The singer's name returns three songs.
        waitUntil("the singer's songs", TICK, () -> results.getAdapter().getItemCount() == 3);
        // Back while results are shown clears the field and the results and returns to the hot
        // words; it does not finish the screen.
        search.findViewById(R.id.top_rl_back).performClick();
        assertEquals("", et.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.search_rl_searchresult).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_rl_hotwords).getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());
        assertFalse(search.isFinishing());
    }

    @Test
    public void searchPlayBarCollectsASongPlayingFromTheHomeList() throws Exception {
        // Logs a user in on the test server before anything is collected.
        TestServer.login("13900060001");
        // The first hot-tab song is played through RingHost, so the search screen's play bar has a
        // current song.
        RingHost.play(JSON.parseArray(TestServer.post("/api/song/tag-song", "tagId=1").getString("data"), MusicAndAdInfo.class).get(0));
        waitUntil("playing", TICK, () -> service.get().isPlaying());
        SearchActivity search = start(SearchActivity.class, null);
        ImageView collect = search.findViewById(R.id.iv_play_bar_collect);
        collect.performClick();
        // The collect icon must switch to the full drawable once collecting completes.
        waitUntil("the play bar shows it collected", TICK,
                () -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.drawable.icon_play_bar_collect_full);
    }

    // ---- job 8: song sheets and banner ------------------------------------------------------

    @Test
    public void recommendedSheetsAndBannerShowAndASheetPlaysItsSongs() throws Exception {
        // BoxAlbumFragment is at index 0 and holds the recommended sheets and the banner.
        BoxAlbumFragment box = (BoxAlbumFragment) start(MainActivity.class, null).mFragment.get(0);
        RecyclerView rv = box.getView().findViewById(R.id.box_album_rv_gedan);
        GeDanListAdapter adapter = (GeDanListAdapter) rv.getAdapter();
        waitUntil("the sheets", TICK, () -> adapter.getItemCount() > 0);
        JSONObject index = TestServer.post("/api/sheet/index", "type=0&isRecommended=1");
        List<String> sheetNames = new ArrayList<>();
        for (GeDanListInfo sheet : adapter.list) sheetNames.add(sheet.getName());
        assertEquals(names(index.getJSONArray("list"), "name"), sheetNames);

        Banner banner = box.getView().findViewById(R.id.box_album_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        // The banner has one page per ad in the index reply.
        assertEquals(index.getJSONArray("adList").size(), pages.getAdapter().getCount());
        settle(5);
        // The banner's first page child must open the first ad's URL in WebActivity.
        Intent web = click(pages.getChildAt(0));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(index.getJSONArray("adList").getJSONObject(0).getString("url"), web.getStringExtra("url"));

        // A sheet row posts a PLAY event marked as a sheet. Its queue is the sheet's songs and its
        // playing id is the first song's.
        clickRow(rv, 0, R.id.item_gedan_parent);
        PlayEvent play = lastPlay();
        assertTrue(play.isGeDan());
        JSONArray songs = index.getJSONArray("list").getJSONObject(0).getJSONArray("list");
        assertEquals(names(songs, "songName"), rowNames(play.getQueue()));
        assertEquals(songs.getJSONObject(0).getString("songId"), play.getPlayingId());
    }

    @Test
    public void moreSheetsOpensOneTabPerTagFromTheServer() throws Exception {
        BoxAlbumFragment box = (BoxAlbumFragment) start(MainActivity.class, null).mFragment.get(0);
        // The more link starts GeDanListActivity, and that intent is used to build the screen.
        Intent more = click(box.getView().findViewById(R.id.box_album_ll_more_gedan));
        GeDanListActivity list = start(GeDanListActivity.class, more);
        View tabs = list.findViewById(R.id.gedan_tab);
        // The tabs only appear after the /api/sheet/tag-list reply arrives.
        waitUntil("the tag tabs", TICK, () -> tabTitles(tabs).size() > 0);
        JSONArray tags = TestServer.post("/api/sheet/tag-list", "").getJSONArray("list");
        assertEquals(names(tags, "name"), tabTitles(tabs));

        ViewPager pager = list.findViewById(R.id.gedan_vp_pager);
        GeDanListFragment first = (GeDanListFragment) list.fragmentList.get(0);
        // The first fragment's view can still be null until the pager creates it, hence the null
        // check.
        waitUntil("the first tag's sheets", TICK, () -> first.getView() != null
                && ((RecyclerView) first.getView().findViewById(R.id.gedan_rv_list)).getAdapter().getItemCount() > 0);
        List<String> shown = new ArrayList<>();
        for (GeDanListInfo sheet : ((GeDanListAdapter) ((RecyclerView) first.getView()
                .findViewById(R.id.gedan_rv_list)).getAdapter()).list) shown.add(sheet.getName());
        String firstTag = tags.getJSONObject(0).getString("id");
        // The first tab's sheets must equal /api/sheet/index with type set to the first tag's id.
        assertEquals(names(TestServer.post("/api/sheet/index", "type=" + firstTag).getJSONArray("list"), "name"), shown);
        assertEquals(0, pager.getCurrentItem());

        // Playing a song while the sheet list is open lets coverSpinsOnce check the
        // GeDanListActivity controller, which sits at index 1 in started after MainActivity.
        RingHost.play(JSON.parseArray(TestServer.post("/api/song/tag-song", "tagId=1").getString("data"), MusicAndAdInfo.class).get(0));
        waitUntil("playing", TICK, () -> service.get().isPlaying());
        RingHost.coverSpinsOnce(started.remove(1));
    }

    // ---- job 9: web page --------------------------------------------------------------------

    @Test
    public void theWebPageLoadsTheUrlFollowsItsTitleAndClosesOnAndroidBack() throws Exception {
        String url = TestServer.post("/api/sheet/index", "type=0&isRecommended=1").getJSONArray("adList")
                .getJSONObject(0).getString("url");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        WebActivity web = start(WebActivity.class, intent);
        WebView view = web.findViewById(R.id.webView);
        // The URL from the intent extra is loaded as soon as the screen is set up.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // The title the page reports becomes the title in the top bar.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "会员专享");
        assertEquals("会员专享", ((TextView) web.findViewById(R.id.top_tv_title)).getText().toString());

        // A link is followed in the same view; "android_back" closes the page.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "/file/page/ad2.html");
        assertEquals(base + "/file/page/ad2.html", shadowOf(view).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        // The android_back URL is caught by the client and closes the screen instead of loading.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "android_back");
        assertTrue(web.isFinishing());

        // The page's script calls android.back() to close it too.
        WebActivity again = start(WebActivity.class, intent);
        WebView view2 = again.findViewById(R.id.webView);
        // The screen registers a JavaScript object under the name android; reflection calls its
        // back method the way page script would.
        Object js = shadowOf(view2).getJavascriptInterface("android");
        js.getClass().getMethod("back").invoke(js);
        assertTrue(again.isFinishing());

        // With no page to go back to, the phone's BACK key closes it.
        WebActivity third = start(WebActivity.class, intent);
        third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        third.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(third.isFinishing());
    }

    // ---- job 25: share ----------------------------------------------------------------------

    @Test
    public void aQqShareReachesTheShareServiceAndTheOtherPlatformsAreNotOpenYet() throws Exception {
        HomepageFragment home = (HomepageFragment) start(MainActivity.class, null).mFragment.get(1);
        TabHomepageFragment hot = (TabHomepageFragment) home.fragmentList.get(0);
        waitUntil("the hot songs", TICK, () -> hot.adapter.list.size() > 0);
        RecyclerView rv = hot.getView().findViewById(R.id.tab_homepage_rv);
        // The share log may already hold entries from earlier tests, so counts are measured from
        // this baseline.
        int before = ShareSDK.getShares().size();

        clickRow(rv, 0, R.id.item_tabhome_ll_part1); // the playing row shows its share button
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_tabhome_ll_part2).getVisibility());
        clickRow(rv, 0, R.id.item_tabhome_rl_share);
        RecyclerView icons = popupList();
        clickRow(icons, 2, R.id.item_share_ll_parent); // 朋友圈
        assertEquals("此功能后续开放~", ShadowToast.getTextOfLatestToast());
        // A platform that is not open yet only shows a toast and records no share.
        assertEquals(before, ShareSDK.getShares().size());

        clickRow(icons, 1, R.id.item_share_ll_parent); // QQ
        // A QQ share is recorded once, with a fixed title and text, a music link and the logo
        // served by the test server.
        List<ShareSDK.Share> shares = ShareSDK.getShares();
        assertEquals(before + 1, shares.size());
        ShareSDK.Share share = shares.get(before);
        assertEquals("QQ", share.platform);
        assertEquals("Guts Music", share.params.getTitle());
        assertEquals("你收到一条新的分享~", share.params.getText());
        assertTrue(share.params.getTitleUrl().startsWith("http://wm.10086.cn/view/wap/musicindex.do"));
        assertEquals(TestServer.url() + "/file/musicapp_logo.png", share.params.getImageUrl());
        // After settling, the success toast has appeared and the share popup is no longer showing.
        settle(5);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Builds and fully sets up the screen, keeps its controller for tearDown, and settles five
        // steps so the first replies can land.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        settle(5);
        return c.get();
    }

    /** Clicks the view with that id in the row at position (scrolled into view); returns the next started activity. */
    private Intent clickRow(RecyclerView rv, int position, int id) {
        // Scrolls first because only rows that are laid out have view holders. The target is the
        // item view itself when its id matches, and otherwise the descendant with that id.
        rv.scrollToPosition(position);
        settle(5);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", holder);
        View target = holder.itemView.getId() == id ? holder.itemView : holder.itemView.findViewById(id);
        return click(target);
    }

    /** Clicks the view; returns the activity that click started, or null. */
    private static Intent click(View view) {
        Activity host = (Activity) view.getContext();
        // Drains the started-activity queue so that the return value can only be what this click
        // started; it is null if the click started nothing.
        while (shadowOf(host).getNextStartedActivity() != null) {
            // drops what was started before
        }
        view.performClick();
        settle(5);
        return shadowOf(host).getNextStartedActivity();
    }

    private RecyclerView popupList() {
        // Takes the application's most recent popup, which must be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // Measured and laid out by hand at 720 wide and at most 1280 high, so the share recycler
        // has bound rows before clickRow looks for them.
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content.findViewById(R.id.share_pop_recycler);
    }

    private PlayEvent lastPlay() {
        assertFalse("no PlayEvent posted", plays.events.isEmpty());
        return plays.events.get(plays.events.size() - 1);
    }

    private static List<String> tabTitles(View tabLayout) {
        List<String> titles = new ArrayList<>();
        // Treats the tab layout's first child as the strip of tab views, each of which must be a
        // TextView or the cast fails.
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabLayout).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Song rows by name, ad rows as "ad:" + title. */
    private static List<String> rowNames(List<MusicAndAdInfo> rows) {
        List<String> out = new ArrayList<>();
        for (MusicAndAdInfo row : rows) {
            // A row with no song name is read as an ad: an ad titled X reads as "ad:X".
            out.add(row.getSongName() != null ? row.getSongName() : "ad:" + row.getTitle());
        }
        return out;
    }

    private static List<String> names(JSONArray array, String key) {
        List<String> out = new ArrayList<>();
        // Keeps the array's order. A missing key gives null in that position.
        for (int i = 0; i < array.size(); i++) out.add(array.getJSONObject(i).getString(key));
        return out;
    }

    private static List<String> keywords() {
        try {
            // The large page size brings back every recorded keyword in one request. Checked
            // exceptions are rethrown unchecked so the call can be used inside a waitUntil lambda.
            return names(TestServer.post("/api/keyword/search", "pageNo=1&pageSize=1000").getJSONArray("data"), "keyword");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a while (replies from the network arrive from other threads). */
    private static void settle(int steps) {
        // Each step advances the main looper's clock by 50 ms and then sleeps 10 ms of real time,
        // so replies from network threads can post their work for the next idle to run. settle(5),
        // for example, covers 250 ms of looper time.
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
