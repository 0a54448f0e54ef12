/*
 * Runs the music search screen: a two-column grid of hot keywords loaded from the app's backend,
 * keyword searches sent to the music SDK on a worker thread, a result list that mixes ads into the
 * songs for non-VIP users, and a bottom play bar that mirrors the player service. A search goes
 * from doSearch to a background thread, then to handler_music, which fills list_music and calls
 * changeData_music to rebuild totalList and hand it to adapter_search. Backend calls made through
 * NetworkUtils reply on handler and are told apart by msg.what. totalList is the shared index
 * space: row clicks, the playing position and the collect results all address it by the same
 * index, and a new search must reset pageNo and pageNumber to 1 before calling doSearch. Enter and
 * exit animations slide the search bar between its laid-out place and coordinates the caller put
 * in the intent.
 */
package com.dorsarex.music.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.bean.HeadAdInfo;
import com.dorsarex.music.bean.HotWordsInfo;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.listener.OnPlayerEventListener;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.ui.adapter.HotWordsAdapter;
import com.dorsarex.music.ui.adapter.SearchListAdapter;
import com.dorsarex.music.utils.DownLoadRingOrSongUtils;
import com.dorsarex.music.utils.StringUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.DownProgressView;
import com.dorsarex.music.views.EmptyView;
import com.dorsarex.music.views.SettingRingDialog;
import com.dorsarex.music.views.SharePopwindows;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the toolbar and play bar, and as the player service's event
 * listener while resumed, so play-state callbacks land directly on the play bar views.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, OnPlayerEventListener {

    /**
     * Message code for SDK search results, read only by handler_music. It shares the value 0 with
     * GETHOTWORD, which is harmless because the two codes go to different Handler instances.
     */
    private final int DOSEARCH_MUSIC = 0;
    private final int DOWNLOAD_RING = 1;
    private final int DOWNLOAD_SONG = 2;
    private final int DOWNLOAD_SONG_NEW = 3;
    private DownProgressView iv_play_bar_play;
    /**
     * Message codes below are read by handler, which serves backend replies. Equal values to the
     * SDK and download codes above do not collide because each Handler has its own switch.
     */
    private final int GETHOTWORD = 0;
    private final int POSTKEYWORD = 4;
    private final int DOSEARCH = 1;
    private final int MYCOLLECT_NEW = 2;
    private final int MYCOLLECT_DEL = 3;

    private BroadcastReceiver broadcastReceiver;
    private EmptyView emptyView;
    private RelativeLayout ll_parent;
    private EditText et_search;
    private TextView tv_search;
    private RelativeLayout rl_hotwords;
    private LinearLayout rl_searchresult;
    private RelativeLayout rl_back;

    private RelativeLayout rl_search;
    private LinearLayout ll_search_tip;

    private RecyclerView recyclerView_hotwords;
    private HotWordsAdapter adapter_hotwords;
    private RecyclerView recyclerView_search;
    private SearchListAdapter adapter_search;
    /**
     * Last visible adapter index seen by the hot-word scroll listener, compared to the item count
     * when scrolling stops to decide whether to load the next page.
     */
    private int lastVisibleItemPosition_hotword;
    /**
     * Last visible index in the result list as seen by the SDK paging listener. The count it is
     * compared to includes interleaved ad rows, not just songs.
     */
    private int lastVisibleItemPosition_music;
    private int lastVisibleItemPosition;

    private RelativeLayout rl_searchresult_ad;
    private RelativeLayout rl_ad_setup;
    private TextView tv_ad_title;
    private TextView tv_ad_content;
    private ImageView iv_ad_pic;
    private String userId;
    private String songId;
    private String musicId;

    //播放器
    private View play_bar;
    private ImageView iv_play_bar_next;
    private ImageView iv_play_bar_prev;
    private ImageView iv_play_bar_pic;
    /**
     * Rotates the play bar cover; onChangePlayBarData cancels it before creating a new one and
     * onDestroy cancels it so the infinite animation does not outlive the screen.
     */
    private ObjectAnimator icon_anim;//封面旋转动画，同一时间只保留一个
    private ImageView iv_play_bar_collect;
    private TextView tv_play_bar_song;
    private TextView tv_play_bar_singer;

    //收藏按钮
    private ImageView iv_collect;
    private TextView tv_collect;

    /**
     * Index into totalList of the row last clicked or found playing. It is -1 when the player is
     * idle or the playing song is not in the list, and the collect result handler skips row
     * updates in that case.
     */
    private int position;
    /**
     * Current search keyword. Paging listeners reuse it to fetch further pages, and the back
     * button treats a non-empty value as "results are showing" rather than "leave the screen".
     */
    private String search_hotwords;
    /**
     * Banner ad shown above the results when ads are interleaved; filled from the backend search
     * reply.
     */
    private HeadAdInfo headAdInfo;

    protected String[] items = {"下载振铃", "下载全曲"};

    /**
     * Hot words accumulated across pages; cleared only when page 1 arrives.
     */
    private List<HotWordsInfo> list_hotwords = new ArrayList<>();
    /**
     * Songs from the backend search, with list_ad holding the ads from the same reply that get
     * mixed into SDK results.
     */
    private List<MusicAndAdInfo> list_search = new ArrayList<>();
    private List<MusicAndAdInfo> list_ad = new ArrayList<>();
    /**
     * Raw SDK results accumulated across pages; changeData_music converts them into display items
     * each time.
     */
    private List<MusicInfo> list_music = new ArrayList<>();
    /**
     * What adapter_search shows: songs with ads inserted. Row indexes from click callbacks and
     * findPlayingPosition refer to this list.
     */
    private List<MusicAndAdInfo> totalList = new ArrayList<>();

    /**
     * Backend hot-word paging: page number, size 60, and whether more pages may exist. The flag
     * drops to false once a page returns fewer than 60 items or none.
     */
    private Integer pageNo_hotword = 1;
    private Integer pageSize_hotword = 60;
    private boolean isRequestData_hotword = true;
    /**
     * Backend song-search paging: page size 10, with isRequestData turned off by a short or empty
     * page.
     */
    private Integer pageNo = 1;
    private Integer pageSize = 10;
    private boolean isRequestData = true;


    /**
     * Set once the exit animation starts, so repeated back presses or taps do not start a second
     * animation and a second finish.
     */
    private boolean finishing;
    /**
     * Last SDK response received; handler_music overwrites it on every successful delivery.
     */
    private MusicListRsp musicListRsp;

    /**
     * SDK search paging: 20 results per page. Example: a first page of 20 keeps
     * isRequestData_music true, a second page of 7 sets it false, leaving 27 songs in list_music.
     */
    private int pageNumber = 1;
    private int numberPerPage = 20;
    private boolean isRequestData_music = true;

    /**
     * Looks up every view, wires the listeners and registers for EventBus. The listeners bound
     * later in onCreate rely on recyclerView_hotwords and recyclerView_search already being set
     * here.
     */
    @Override
    protected void findViewByIDS() {
        // The registration check keeps a second call from registering twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The empty view shows "no data" notices whenever a search or hot-word load comes back
        // empty.
        emptyView = new EmptyView(this);
        ll_parent = Utils.findViewsById(this, R.id.search_ll_parent);
        et_search = Utils.findViewsById(this, R.id.search_et_search);
        rl_hotwords = Utils.findViewsById(this, R.id.search_rl_hotwords);
        rl_searchresult = Utils.findViewsById(this, R.id.search_rl_searchresult);
        rl_back = Utils.findViewsById(this, R.id.top_rl_back);
        tv_search = Utils.findViewsById(this, R.id.search_tv_search);
        rl_back.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        rl_searchresult_ad = Utils.findViewsById(this, R.id.search_rl_searchresult_ad);
        rl_ad_setup = Utils.findViewsById(this, R.id.search_rl_ad_setup);
        tv_ad_title = Utils.findViewsById(this, R.id.search_tv_ad_title);
        tv_ad_content = Utils.findViewsById(this, R.id.search_tv_ad_content);
        iv_ad_pic = Utils.findViewsById(this, R.id.search_iv_ad_pic);

        ll_search_tip = Utils.findViewsById(this, R.id.search_ll_tip2);
        rl_search = Utils.findViewsById(this, R.id.homepage_rl_search);
        // getX and getLocationOnScreen are only meaningful after layout, so the enter animation
        // waits for the first global layout pass.
        rl_search.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so later layout passes, such as the keyboard
                // opening, do not replay the enter animation; this call needs API 16, hence the
                // TargetApi annotation.
                rl_search.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                performEnterAnimation();
            }
        });
        rl_ad_setup.setOnClickListener(this);

        //底部播放器
        play_bar = Utils.findViewsById(this, R.id.all_play_bar);
        iv_play_bar_next = Utils.findViewsById(this, R.id.iv_play_bar_next);
        iv_play_bar_prev = Utils.findViewsById(this, R.id.iv_play_bar_prev);
        iv_play_bar_collect = Utils.findViewsById(this, R.id.iv_play_bar_collect);
        iv_play_bar_pic = Utils.findViewsById(this, R.id.iv_play_bar_pic);
        iv_play_bar_play = Utils.findViewsById(this, R.id.iv_play_bar_play);
        tv_play_bar_song = Utils.findViewsById(this, R.id.tv_play_bar_title);
        tv_play_bar_singer = Utils.findViewsById(this, R.id.tv_play_bar_artist);
        // Selected state lets single-line text views marquee long song and singer names.
        tv_play_bar_song.setSelected(true);
        tv_play_bar_singer.setSelected(true);
        play_bar.setOnClickListener(this);
        iv_play_bar_next.setOnClickListener(this);
        iv_play_bar_prev.setOnClickListener(this);
        iv_play_bar_collect.setOnClickListener(this);
        iv_play_bar_play.setOnClickListener(this);

        //热词条目
        adapter_hotwords = new HotWordsAdapter(this);
        recyclerView_hotwords = Utils.findViewsById(this, R.id.search_rv_hotwords);
        recyclerView_hotwords.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView_hotwords.setAdapter(adapter_hotwords);
        recyclerView_hotwords.setItemAnimator(new DefaultItemAnimator());
        // Tapping a hot word copies its text into the box and starts a fresh SDK search from page
        // 1 of both pagers.
        adapter_hotwords.setOnItemClickListen(new HotWordsAdapter.onItemClickListen() {
            @Override
            public void onItemClick(View view, int positon) {
                switch (view.getId()) {
                    case R.id.item_search_hotwords_ll_parent:
                        TextView tv = Utils.findViewsById(view, R.id.item_search_hotwords_tv_hotwords);
                        // The keyword is read from the row's text view rather than from
                        // list_hotwords, so it matches what the user saw.
                        search_hotwords = tv.getText().toString();
                        pageNo = 1;
                        pageNumber = 1;
                        et_search.setText(search_hotwords);
                        doSearch(search_hotwords);
                        break;
                }
            }
        });

        // 搜索结果条目
        initRecycleView_search();
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same fresh search as the search button,
                // then toggles the soft keyboard so it closes after submitting.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search_hotwords = et_search.getText().toString();
                    pageNo = 1;
                    pageNumber = 1;
                    doSearch(search_hotwords);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds a new SearchListAdapter and attaches it, which is how the back button empties the
     * result list; the click listener below works on totalList indexes.
     */
    private void initRecycleView_search() {
        adapter_search = new SearchListAdapter(this);
        recyclerView_search = Utils.findViewsById(this, R.id.search_rv_result_list);
        recyclerView_search.setLayoutManager(new LinearLayoutManager(this));
        recyclerView_search.setAdapter(adapter_search);
        recyclerView_search.setItemAnimator(new DefaultItemAnimator());
        adapter_search.setOnItemClickListen(new SearchListAdapter.onItemClickListen() {
            @Override
            public void onItemClick(View view, int positon) {
                // Stored so a later collect result applies to the row the user tapped.
                position = positon;
                switch (view.getId()) {
                    case R.id.item_tabhome_ll_part1:
                        // For VIP users every row is a song; for others, index 5, 15, 25 and so on
                        // is an ad slot whenever ads were loaded, matching where changeData_music
                        // inserts them.
                        switch (Constants.isVIP) {
                            case 0:
                                // 每十条中的第六个位置为广告 (列表只在有广告数据时插入广告)
                                if ((positon + 1) % 10 == 6 && list_ad.size() != 0) {
                                    // Ad rows open their url in WebActivity and return early, so
                                    // they never reach the player.
                                    Intent intent = new Intent(mContext, WebActivity.class);
                                    intent.putExtra("url", adapter_search.list.get(positon).getUrl());
                                    startActivity(intent);
                                    return;
                                }
                                // The highlight is moved before playback starts so the list
                                // reflects the tap at once; a later PLAY event recomputes it from
                                // the playing id.
                                adapter_search.updatePlayingPosition(positon);
                                adapter_search.notifyDataSetChanged();
                                // Playback gets the whole totalList and the tapped index, so the
                                // player's queue indexes line up with this list, ads included.
                                play(totalList, positon);
                                break;
                            case 1:
                                adapter_search.updatePlayingPosition(positon);
                                adapter_search.notifyDataSetChanged();
                                play(totalList, positon);
                                break;
                        }
                        break;
                    // Shows the share popup from the bottom of the screen, dimming the background
                    // while it is open and restoring full brightness on dismiss.
                    case R.id.item_tabhome_rl_share:
                        SharePopwindows popwindows = new SharePopwindows(mContext);
                        darkenBackground(0.5f);
                        popwindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                darkenBackground(1f);
                            }
                        });
                        popwindows.showAtLocation(ll_parent, Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.item_tabhome_rl_collect:
                        // Collected flag 1 posts a removal request; null or 0 posts an add
                        // request; any other non-zero value posts nothing. The result comes back
                        // through onEvent(String).
                        if (totalList.get(positon).getIsCollected() != null && totalList.get(positon).getIsCollected() != 0) {
                            if (totalList.get(positon).getIsCollected() == 1) {
                                EventBus.getDefault().post("歌曲取消收藏");
                            }
                        } else {
                            EventBus.getDefault().post("歌曲收藏");
                        }
                        break;
                    case R.id.item_tabhome_rl_set:
                        // Setting a ring requires a logged-in user; otherwise a "please log in
                        // first" toast shows and the login screen opens.
                        loginuser = MyApplication.getInstance().readLoginUser();
                        if (loginuser == null) {
                            ToastUtils.shortToast(mContext, "请先登录~");
                            startActivity(LoginActivity.class);
                        } else {
                            // The ring file path is the song name with .mp3 under the public
                            // storage folder GutsMusic/振铃, and the dialog is labelled "GutsMusic_"
                            // plus song name and singer name.
                            String path = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/振铃/" + totalList.get(positon).getSongName() + ".mp3"));
                            // The user's ring-back status is passed along so the dialog receives
                            // it together with the song id.
                            SettingRingDialog dialog = new SettingRingDialog(mContext, "GutsMusic_" + totalList.get(positon).getSongName() + "_" + totalList.get(positon).getSingerName(), path, totalList.get(positon).getSongId(), loginuser.getIsOpenRingback());
                            dialog.builder().setCancelable(true).show();
                        }
                        break;
                    case R.id.item_tabhome_rl_download:
                        // Downloading also needs a logged-in user; the user id and token, the song
                        // id, a "song_singer" name and the item id are handed to the download
                        // helper.
                        loginuser = MyApplication.getInstance().readLoginUser();
                        if (loginuser == null) {
                            ToastUtils.shortToast(mContext, "请先登录~");
                            startActivity(LoginActivity.class);
                        } else {
                            // musicId keeps the song id of the last row whose download was
                            // requested.
                            musicId = totalList.get(positon).getSongId();
                            DownLoadRingOrSongUtils downLoadRingOrSongUtils = new DownLoadRingOrSongUtils(mContext, loginuser.getId(), loginuser.getSysToken(), musicId, totalList.get(positon).getSongName() + "_" + totalList.get(positon).getSingerName(), totalList.get(positon).getId());
                            downLoadRingOrSongUtils.builder();
                        }
                        break;
                }
            }
        });
    }


    /**
     * Intentionally empty; data loading starts from onCreate instead.
     */
    @Override
    protected void initData() {

    }

    /**
     * setContentView comes first because everything after it touches views; then it loads backend
     * ads and hot words and binds the two paging listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // A backend search for a single space; its reply, handled under DOSEARCH, supplies list_ad
        // and headAdInfo. If it has not arrived before the first SDK result, list_ad is still
        // empty and changeData_music shows songs without ads.
        getData_search(" ");
        getData_hotwords();
        bindEven_hotwords();
        // Only the SDK pager is attached to the result list, so scrolling to the end requests
        // another page of SDK results rather than backend results.
        bindEven_search_SDK(); //SDK获取歌曲数据
    }

    /**
     * Handles toolbar, search button, banner ad and play bar controls.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.top_rl_back:
                // With a keyword present, back clears all result lists and the query and returns
                // to the hot-word grid; a fresh adapter replaces the old one so stale rows
                // disappear. Only an empty query exits.
                if (StringUtils.isNotEmpty(search_hotwords)) {
                    list_search.clear();
                    list_music.clear();
                    totalList.clear();
                    et_search.setText("");
                    search_hotwords = "";
                    rl_searchresult.setVisibility(View.GONE);
                    rl_hotwords.setVisibility(View.VISIBLE);
                    initRecycleView_search();  //初始化搜索列表
                } else {
                    if (!finishing) {
                        finishing = true;
                        performExitAnimation();
                    }
                }
                break;
            // The play bar opens the full player sliding up, with no exit animation for this
            // screen.
            case R.id.all_play_bar:
                intent = new Intent(this, PlayActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fragment_slide_up, 0);
                break;
            //执行搜索
            case R.id.search_tv_search:
                // Resets both pagers so the new query starts at page 1 and handler_music clears
                // list_music instead of appending to the previous query's results.
                pageNo = 1;
                pageNumber = 1;
                search_hotwords = et_search.getText().toString();
                doSearch(search_hotwords);
                break;
            case R.id.search_rl_ad_setup:
                intent = new Intent(this, WebActivity.class);
                // headAdInfo is only set once the backend search reply has been handled.
                intent.putExtra("url", headAdInfo.getUrl());
                startActivity(intent);
                break;
            case R.id.iv_play_bar_prev:
                prev();
                break;
            // Play/pause, previous and next all act on the player service; onPlayerStart and
            // onPlayerPause then update the button state.
            case R.id.iv_play_bar_play:
                getPlayService().playPause();
                break;
            case R.id.iv_play_bar_next:
                next();
                break;
            case R.id.iv_play_bar_collect:
                // Unlike the row button, the play bar collect button only needs a login check; it
                // toggles based on the playing song's collected flag, treating null like 0.
                loginuser = MyApplication.getInstance().readLoginUser();
                if (loginuser == null) {
                    ToastUtils.shortToast(mContext, "请先登录~");
                } else {
                    if (getPlayService().getPlayingMusic().getIsCollected() == null || getPlayService().getPlayingMusic().getIsCollected().intValue() == 0) {
                        // 1.未收藏歌曲，添加收藏
                        EventBus.getDefault().post("歌曲收藏");
                    } else {
                        // 2.已经收藏歌曲，取消收藏
                        EventBus.getDefault().post("歌曲取消收藏");
                    }
                }
                break;
        }
    }

    /*
    从自建后台获取热词
    */
    private void getData_hotwords() {
        // Requests one page of hot words; the reply arrives on handler under GETHOTWORD.
        NetworkUtils.keyword_search(mContext, pageNo_hotword, pageSize_hotword, GETHOTWORD, handler);
    }

    /*
    从自建后台获取音乐信息
     */
    private void getData_search(String search_word) {
        // userId is sent only when someone is logged in; otherwise the last value, possibly null,
        // goes with the request.
        loginuser = MyApplication.getInstance().readLoginUser();
        if (loginuser != null) {
            userId = loginuser.getId();
        }
        // Reply comes back on handler under DOSEARCH with pageNo deciding whether list_search is
        // cleared first.
        NetworkUtils.song_search(mContext, userId, search_word, pageNo, pageSize, DOSEARCH, handler);

    }

    /*
    上传搜索关键字及次数到自建后台
     */
    private void postData_keyword(String keyword) {
        // Reports the searched keyword to the backend; only a failure reply is logged, under
        // POSTKEYWORD.
        NetworkUtils.keyword_new(mContext, keyword, POSTKEYWORD, handler);
    }

    /*
    从移动SDK获取歌曲信息
     */
    private void doSearch(final String search_word) {
        // An empty keyword shows a "please enter a keyword" toast and sends nothing.
        if (StringUtils.isEmpty(search_word)) {
            ToastUtils.shortToast(mContext, "请输入搜索关键词");
        } else {
            // The SDK query blocks, so it runs on a new thread and hands its response to
            // handler_music, which does all list and view work on the main thread.
            new Thread() {
                public void run() {
                    // The keyword is URL-encoded before the call and pageNumber is read when the
                    // thread runs, so it must already hold the wanted page.
                    MusicListRsp musicListRsp = MusicQueryInterface.getMusicsByKey(SearchActivity.this, URLEncoder.encode(search_word), "0", pageNumber, numberPerPage);
                    // A null response is still sent; handler_music turns it into a "no data"
                    // toast.
                    handler_music.obtainMessage(DOSEARCH_MUSIC, musicListRsp).sendToTarget();
                }
            }.start();
            Log.e("dev-sdk", "  搜索词=" + search_word);
            // The keyword report is sent for every SDK page, including pages loaded by scrolling.
            postData_keyword(search_word);
        }
    }

    /**
     * Loads the next hot-word page when scrolling stops with the last item visible and the
     * previous page was full.
     */
    private void bindEven_hotwords() {
        recyclerView_hotwords.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // All four conditions must hold: more pages may exist, something is on screen, the
                // scroll has settled, and the last adapter item is visible. Example: with 60 hot
                // words loaded, stopping with index 59 visible requests page 2.
                if (isRequestData_hotword && visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition_hotword == totalItemCount - 1) {
                    pageNo_hotword++;
                    getData_hotwords();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The cast works because GridLayoutManager extends LinearLayoutManager.
                lastVisibleItemPosition_hotword = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        });
    }

    //滑动加载更多数据
    private void bindEven_search() {
        // Same end-of-list paging as the hot words, but for backend search pages of pageSize
        // results, using lastVisibleItemPosition and pageNo.
        recyclerView_search.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                if (isRequestData && visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == totalItemCount - 1) {
                    pageNo++;
                    getData_search(search_hotwords);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        });
    }

    //SDK滑动加载更多数据
    private void bindEven_search_SDK() {
        // Asks for the next SDK page for the current keyword once the list settles at its last
        // row, and only while the previous page came back full.
        recyclerView_search.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                if (isRequestData_music && visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition_music == totalItemCount - 1) {
                    // pageNumber goes up before doSearch, so the worker thread reads the new page
                    // and handler_music appends rather than clears.
                    pageNumber++;
                    doSearch(search_hotwords);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Records the last visible row on every scroll step so the check above compares
                // against the most recent layout.
                lastVisibleItemPosition_music = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        });
    }

    /*
    自建服务器队列数据处理
     */
    Handler handler = new Handler() {
        // Handles every backend reply: reads the JSON text from the bundle key "result", parses
        // it, then branches on msg.what. Each branch reads the "success" flag first.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            Log.i("dev-搜索", " " + result);
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what) {
                // A successful search stores the songs, the ads and the banner ad; page 1 replaces
                // list_search and later pages append. It only stores data and does not rebuild the
                // visible list.
                case DOSEARCH:
                    boolean b_search = jsonObject.getBoolean("success");
                    if (b_search) {
                        List<MusicAndAdInfo> infoList = JSONArray.parseArray(jsonObject.getString("data"), MusicAndAdInfo.class);
                        // list_ad is replaced on every successful reply, so later SDK rebuilds use
                        // the newest ads.
                        list_ad = JSONArray.parseArray(jsonObject.getString("adList"), MusicAndAdInfo.class);
                        headAdInfo = new HeadAdInfo();
                        headAdInfo = jsonObject.getObject("headAd", HeadAdInfo.class);
                        if (pageNo == 1) {
                            list_search.clear();
                        }
                        // Paging stops on an empty page or a short one. Example: pageSize 10 and 4
                        // items returned appends the 4 and sets isRequestData false.
                        if (infoList == null || infoList.size() == 0) {
                            isRequestData = false;
                        } else if (infoList.size() < pageSize) {
                            list_search.addAll(infoList);
                            isRequestData = false;
                        } else {
                            list_search.addAll(infoList);
                            isRequestData = true;
                        }
                    } else {
                        // On failure both panels are hidden, the empty view says there is no song
                        // data, and the server's "info" text is shown as a toast.
                        rl_hotwords.setVisibility(View.GONE);
                        rl_searchresult.setVisibility(View.GONE);
                        emptyView.setNotify("暂无歌曲数据");
                        ToastUtils.shortToast(mContext, jsonObject.getString("info"));
                    }
                    break;
                // Hot-word pages follow the same clear-on-page-1, stop-on-short-page rule with
                // size 60, then the grid is refreshed.
                case GETHOTWORD:
                    boolean b_hotword = jsonObject.getBoolean("success");
                    if (b_hotword) {
                        List<HotWordsInfo> listInfo = JSONArray.parseArray(jsonObject.getString("data"), HotWordsInfo.class);
                        if (pageNo_hotword == 1) {
                            list_hotwords.clear();
                        }
                        if (listInfo == null || listInfo.size() == 0) {
                            isRequestData_hotword = false;
                        } else if (listInfo.size() < pageSize_hotword) {
                            list_hotwords.addAll(listInfo);
                            isRequestData_hotword = false;
                        } else {
                            list_hotwords.addAll(listInfo);
                            isRequestData_hotword = true;
                        }
                        changeUI_hotword();
                    }
                    break;
                // Keyword reports have no visible effect; a failure is just logged with the
                // server's info text.
                case POSTKEYWORD:
                    boolean b_postKey = jsonObject.getBoolean("success");
                    if (!b_postKey) {
                        Log.i("dev-回传搜索关键词", jsonObject.getString("info"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /*
    SDK音乐获取数据队列
     */
    Handler handler_music = new Handler() {
        // Receives SDK search responses on the main thread; a response code of "000000" counts as
        // success, and anything else shows a "search error, try again later" toast.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOSEARCH_MUSIC:
                    // 点歌台根据关键字进行模糊搜索
                    if (msg.obj != null) {
                        // Logs the whole response object before the cast.
                        Log.e("dev", msg.obj.toString());
                        musicListRsp = (MusicListRsp) msg.obj;
                        if (musicListRsp.getResCode().equals("000000")) {
                            List<MusicInfo> infoList = musicListRsp.getMusics();
                            // Page 1 replaces earlier results; later pages append, and the page
                            // length decides whether scrolling may ask for more.
                            if (pageNumber == 1) {
                                list_music.clear();
                            }
                            if (infoList == null || infoList.size() == 0) {
                                isRequestData_music = false;
                            } else if (infoList.size() < numberPerPage) {
                                list_music.addAll(infoList);
                                isRequestData_music = false;
                            } else {
                                list_music.addAll(infoList);
                                isRequestData_music = true;
                            }
                            // The display list is rebuilt from all of list_music on every page, so
                            // ads are re-interleaved from the start each time.
                            changeData_music();
                        } else {
                            ToastUtils.shortToast(mContext, "搜索有误，请稍后再试");
                        }
                    } else {
                        ToastUtils.shortToast(mContext, "暂无数据");
                    }
                    break;
            }
        }
    };

    /*
    更新热词UI
     */
    private void changeUI_hotword() {
        // An empty hot-word list hides both panels and shows a "no hot word data" notice;
        // otherwise the empty view is hidden.
        if (list_hotwords.size() == 0) {
            rl_hotwords.setVisibility(View.GONE);
            rl_searchresult.setVisibility(View.GONE);
            emptyView.setNotify("暂无热词数据");
        } else {
            emptyView.setEmptyViewGone();
        }
        // The adapter gets the whole accumulated list each time, not just the newest page.
        adapter_hotwords.addList(list_hotwords);
    }

    /*
    更新搜索结果UI
     */
    private void changeUI_search() {
        //如果无搜索结果则显示空视图，否则显示搜索结果界面
        if (list_search.size() == 0) {
            // With no backend songs both panels are hidden and the empty view says there is no
            // song data.
            rl_hotwords.setVisibility(View.GONE);
            rl_searchresult.setVisibility(View.GONE);
            emptyView.setNotify("暂无歌曲数据");
        } else {
            emptyView.setEmptyViewGone();
            loginuser = MyApplication.getInstance().readLoginUser();
            // VIP users get the songs as they are with the banner hidden; other users get ads
            // mixed in and the banner shown.
            if (Constants.isVIP == 1) {
                totalList.clear();
                for (int i = 0; i < list_search.size(); i++) {
                    totalList.add(list_search.get(i));
                }
                adapter_search.addList(totalList);
                rl_searchresult_ad.setVisibility(View.GONE);
                rl_searchresult.setVisibility(View.VISIBLE);
                rl_hotwords.setVisibility(View.GONE);
                Log.i("dev-search", "- - - - 无广告- - - - - ");
            } else {
                totalList.clear();
                // The loop index only moves on song insertions; ad insertions are undone with i--
                // so the same song is tried again next pass.
                for (int i = 0; i < list_search.size(); i++) {
                    Log.e("dev", "i=" + i);
                    // 每十条中的第六个位置插入广告，i-- 使当前歌曲不被跳过
                    if ((totalList.size() + 1) % 10 == 6) {
                        totalList.add(list_ad.get(((totalList.size() + 1) / 10) % list_ad.size()));
                        i--;
                    } else {
                        totalList.add(list_search.get(i));
                    }
                }
                adapter_search.addList(totalList);
                tv_ad_title.setText(headAdInfo.getTitle());
                tv_ad_content.setText(headAdInfo.getContent());
                Glide.with(this).load(headAdInfo.getPic()).into(iv_ad_pic);
                rl_searchresult_ad.setVisibility(View.VISIBLE);
                rl_searchresult.setVisibility(View.VISIBLE);
                rl_hotwords.setVisibility(View.GONE);
                Log.i("dev-search", "- - - - 有广告- - - - - ");
            }
            // If something is playing or paused, the highlight is recomputed from the player's id
            // because the row indexes have just changed.
            if (getPlayService().isPlaying() || getPlayService().isPausing()) {
                position = findPlayingPosition(totalList, getPlayService().getPlayingId());
                Log.i("dev-playing", "播放器正在播放的位置position= " + position);
                adapter_search.updatePlayingPosition(position);
            }

        }
    }


    /**
     * Turns SDK results into display items and rebuilds totalList, inserting ads for non-VIP users
     * when ads are available, then restores the playing-row highlight.
     */
    private void changeData_music() {
        //如果无搜索结果则显示空视图，否则显示搜索结果界面
        if (list_music.size() == 0) {
            // An empty result hides both panels and shows the "no song data" notice.
            rl_hotwords.setVisibility(View.GONE);
            rl_searchresult.setVisibility(View.GONE);
            emptyView.setNotify("暂无歌曲数据");
        } else {
            emptyView.setEmptyViewGone();
            // Each SDK result becomes a display item marked as not collected and flagged as coming
            // from the SDK, with its album picture, singer, song name and music id copied over.
            List<MusicAndAdInfo> list = new ArrayList<>();
            for (int i = 0; i < list_music.size(); i++) {
                MusicAndAdInfo info = new MusicAndAdInfo();
                info.setIsCollected(0);
                info.setPicUrl(list_music.get(i).getAlbumPicDir());
                info.setSingerName(list_music.get(i).getSingerName());
                info.setSongName(list_music.get(i).getSongName());
                info.setSongId(list_music.get(i).getMusicId());
                info.setFromSDK(true);
                list.add(info);
            }
            // Ads are skipped when none are loaded, which also keeps the modulo below from
            // dividing by list_ad.size() equal to 0.
            if (list_ad.size() == 0 || Constants.isVIP == 1) {
                totalList.clear();
                for (int i = 0; i < list.size(); i++) {
                    totalList.add(list.get(i));
                }
                adapter_search.addList(totalList);
                rl_searchresult_ad.setVisibility(View.GONE);
                rl_searchresult.setVisibility(View.VISIBLE);
                rl_hotwords.setVisibility(View.GONE);
                Log.i("dev-search", "- - - - 无广告- - - - - ");
            } else {
                totalList.clear();
                // Builds totalList with an ad at every index whose count plus one ends in 6.
                // Example: 12 songs give 5 songs, an ad at index 5, then 7 songs, 13 items in all.
                for (int i = 0; i < list.size(); i++) {
                    Log.e("dev", "i=" + i);
                    // 每十条中的第六个位置插入广告，i-- 使当前歌曲不被跳过
                    if ((totalList.size() + 1) % 10 == 6) {
                        // Ad choice cycles through list_ad: index 5 gives (6/10)%n, ad 0; index 15
                        // gives 16/10, ad 1; with two ads, index 25 gives 26/10 = 2, 2%2, ad 0
                        // again.
                        totalList.add(list_ad.get(((totalList.size() + 1) / 10) % list_ad.size()));
                        i--;
                    } else {
                        totalList.add(list.get(i));
                    }
                }
                adapter_search.addList(totalList);
                // The banner above the list is filled from headAdInfo from the backend reply and
                // made visible along with the result list.
                tv_ad_title.setText(headAdInfo.getTitle());
                tv_ad_content.setText(headAdInfo.getContent());
                Glide.with(this).load(headAdInfo.getPic()).into(iv_ad_pic);
                rl_searchresult_ad.setVisibility(View.VISIBLE);
                rl_searchresult.setVisibility(View.VISIBLE);
                rl_hotwords.setVisibility(View.GONE);
                Log.i("dev-search", "- - - - 有广告- - - - - ");
            }
            // The playing row is looked up again by id, since adding pages and ads shifts indexes.
            if (getPlayService().isPlaying() || getPlayService().isPausing()) {
                position = findPlayingPosition(totalList, getPlayService().getPlayingId());
                Log.i("dev-playing", "播放器正在播放的位置position= " + position);
                adapter_search.updatePlayingPosition(position);
            }
        }
    }

    /**
     * Stops the endless cover rotation and drops the EventBus registration taken in findViewByIDS,
     * so events stop reaching this destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (icon_anim != null) {
            icon_anim.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Shared exit path: the finishing flag lets only the first call start the exit animation,
     * which finishes the activity when it ends.
     */
    private void finishActivity() {
        if (!finishing) {
            finishing = true;
            performExitAnimation();
        }
    }

    /**
     * Back plays the exit animation instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Takes back the player callbacks when the screen returns, refreshes the play bar, and
     * re-highlights the playing row, since playback may have changed while away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getPlayService().setOnPlayEventListener(this);
        onChangePlayBarData(getPlayService().getPlayingMusic());
        // The list is pushed to the adapter again before updating the highlight so the adapter's
        // list matches totalList.
        if (totalList != null) {
            position = findPlayingPosition(totalList, getPlayService().getPlayingId());
            Log.i("dev-playing", "播放器正在播放的位置position= " + position);
            adapter_search.addList(totalList);
            adapter_search.updatePlayingPosition(position);
        }
    }

    //event 播放事件
    public void onEvent(PlayEvent playEvent) {
        // EventBus calls this for play events by its onEvent name. Each case resets the play
        // button to progress 0 and the End state, and most move the row highlight.
        String id = playEvent.getPlayingId();
        switch (playEvent.getAction()) {
            // Starting playback makes the play bar visible and clickable and highlights the row
            // whose id matches.
            case PLAY: // 执行播放操作
                play_bar.setVisibility(View.VISIBLE);
                iv_play_bar_play.setClickable(true);
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                position = findPlayingPosition(totalList, id);
                adapter_search.updatePlayingPosition(position);
                adapter_search.notifyDataSetChanged();
                break;
            // Skipping also sets the adapter's cur_position field directly in addition to
            // updatePlayingPosition.
            case NEXT:
            case PREVIOES:
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                position = findPlayingPosition(totalList, id);
                adapter_search.cur_position = position;
                adapter_search.updatePlayingPosition(position);
                adapter_search.notifyDataSetChanged();
                break;
            // Idle clears the highlight with -1, which also makes later collect results skip row
            // updates.
            case IDLE:
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                position = -1;
                adapter_search.updatePlayingPosition(position);
                adapter_search.notifyDataSetChanged();
                break;
            // On error only the play button is reset; the highlight stays.
            case ERROR:
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                break;
        }
    }

    //event 收藏，取消收藏
    public void onEvent(String result) {
        // Applies the result to the row at position, which is the last clicked or playing row. It
        // is -1 when the playing song is not in the list; then only the play bar changes.
        switch (result) {
            // Success replies for the requests posted by the collect buttons. The flag is set on
            // both totalList and the adapter's list so the row shows it whatever list the adapter
            // holds, and only that row is redrawn.
            case "歌曲收藏-成功":
                if (position != -1) {
                    totalList.get(position).setIsCollected(1);
                    adapter_search.list.get(position).setIsCollected(1);
                    adapter_search.notifyItemChanged(position);
                }
                // The play bar is refreshed too because its collect icon reads the playing song's
                // flag.
                onChangePlayBarData(getPlayService().getPlayingMusic());
                break;
            case "歌曲取消收藏-成功":
                if (position != -1) {
                    totalList.get(position).setIsCollected(0);
                    adapter_search.list.get(position).setIsCollected(0);
                    adapter_search.notifyItemChanged(position);
                }
                onChangePlayBarData(getPlayService().getPlayingMusic());
                break;
        }
    }

    // 改变播放器数据
    @Override
    public void onChange(MusicAndAdInfo music) {
        // Called by the player service when the current track changes.
        onChangePlayBarData(music);
    }

    /**
     * Playing shows the Starting state and pausing shows End on the progress-ring button.
     */
    @Override
    public void onPlayerStart() {
        iv_play_bar_play.setStatus(DownProgressView.Status.Starting);
    }

    @Override
    public void onPlayerPause() {
        iv_play_bar_play.setStatus(DownProgressView.Status.End);
    }

    /**
     * The ring's maximum is set before the progress so the progress is measured against the
     * current track length.
     */
    @Override
    public void onPublish(int progress, int duration) {
        iv_play_bar_play.setMax(duration);
        iv_play_bar_play.setProgress(progress);
    }

    /**
     * Left empty; this screen builds its own list from search results.
     */
    @Override
    public void onMusicListUpdate(List<MusicAndAdInfo> musicList) {

    }

    //改变播放器的数据(文本内容、收藏图标，播放广告时禁用按钮)
    private void onChangePlayBarData(MusicAndAdInfo music) {
        // A null track leaves the play bar as it is.
        if (music != null) {
            // The bar is only revealed while something is playing or paused; otherwise its
            // visibility is left unchanged.
            if (getPlayService().isPlaying() || getPlayService().isPausing()) {
                play_bar.setVisibility(View.VISIBLE);
            }

            // A track whose name is exactly "Guts Music" locks all four controls; every other
            // track unlocks them.
            if ("Guts Music".equals(music.getSongName())) {
                iv_play_bar_play.setClickable(false);
                iv_play_bar_collect.setClickable(false);
                iv_play_bar_next.setClickable(false);
                iv_play_bar_prev.setClickable(false);
            } else {
                iv_play_bar_play.setClickable(true);
                iv_play_bar_collect.setClickable(true);
                iv_play_bar_next.setClickable(true);
                iv_play_bar_prev.setClickable(true);
            }
            // songId holds the id of the track last shown on the bar.
            songId = music.getId();
            tv_play_bar_song.setText(music.getSongName());
            tv_play_bar_singer.setText(music.getSingerName());
            // A null or 0 collected flag shows the empty heart; any other value shows the full
            // one.
            if (music.getIsCollected() != null && music.getIsCollected() != 0) {
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect_full);
            } else {
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect);
            }
            // With neither playing nor paused, the button state is left unchanged.
            if (getPlayService().isPlaying()) {
                iv_play_bar_play.setStatus(DownProgressView.Status.Starting);
            } else if (getPlayService().isPausing()) {
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
            }
            // Duration and position are cast to int for the progress ring, and the position is set
            // to match the service at once instead of waiting for the next onPublish.
            iv_play_bar_play.setMax((int) getPlayService().getDuration());
            iv_play_bar_play.setProgress((int) getPlayService().getCurrentPosition());

            // Without a picture URL the default cover is shown; with one, Glide loads it and falls
            // back to the same cover on error.
            if (music.getPicUrl() != null) {
                Glide.with(SearchActivity.this).load(music.getPicUrl())
                        .error(R.drawable.icon_play_bar_cover)
                        .into(iv_play_bar_pic);
            } else {
                iv_play_bar_pic.setImageResource(R.drawable.icon_play_bar_cover);
            }

            // Each track change builds a new animator on the same view; cancelling the old one
            // stops two rotations fighting over the cover.
            if (icon_anim != null) {//先取消上一个旋转动画
                icon_anim.cancel();
            }
            // A full turn from 0 to 359 degrees every 6000 ms, repeated without end, with a linear
            // interpolator so speed stays constant across repeats.
            icon_anim = ObjectAnimator.ofFloat(iv_play_bar_pic, "rotation", 0f, 359f);
            icon_anim.setRepeatCount(ValueAnimator.INFINITE);
            icon_anim.setDuration(6000);
            icon_anim.setInterpolator(new LinearInterpolator());
            icon_anim.start();
        }
    }


    //搜索页进入动画
    private void performEnterAnimation() {
        // Start coordinates come from intent extras "search_view_x", "search_view_y" and
        // "search_view_tip_x", with 0 when missing.
        float originY = getIntent().getIntExtra("search_view_y", 0);
        Log.i("dev-Anim", "home_view_x=" + getIntent().getIntExtra("search_view_x", 0) + "  home_view_y=" + getIntent().getIntExtra("search_view_y", 0));
        Log.i("dev-Anim", "search_view_x=" + rl_search.getX() + "  search_view_y=" + rl_search.getY());
        Log.i("dev-Anim", "search_view_tip_x=" + getIntent().getIntExtra("search_view_tip_x", 0));
        int[] location = new int[2];
        // The on-screen location feeds offsetY; only the horizontal position is animated.
        rl_search.getLocationOnScreen(location);
        float offsetY = originY - location[1];
        rl_search.setX(rl_search.getX());
        // Slides the search bar from the caller's x to its laid-out x over 500 ms.
        ValueAnimator translateVa = ValueAnimator.ofFloat(getIntent().getIntExtra("search_view_x", 0), rl_search.getX());
        translateVa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                rl_search.setX(value);
            }
        });
        // When the slide ends, the hint row is stretched to full width so it fills the bar in its
        // final place.
        translateVa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_search_tip.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                ll_search_tip.setLayoutParams(params);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // The hint starts at half the caller's tip x minus 17, with integer division first.
        // Example: tip x 301 gives 150 - 17 = 133, and it moves to its laid-out x.
        ValueAnimator search_tip_Va = ValueAnimator.ofFloat(getIntent().getIntExtra("search_view_tip_x", 0) / 2 - 17, ll_search_tip.getX());
        search_tip_Va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                ll_search_tip.setX(value);
            }
        });

        ValueAnimator scaleVa = ValueAnimator.ofFloat(1, 1);
        scaleVa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                rl_search.setScaleX(value);
            }
        });
        // Fades the hot words, search button and back button in from transparent while the bar
        // slides.
        ValueAnimator alphaVa = ValueAnimator.ofFloat(0, 1);
        alphaVa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                rl_hotwords.setAlpha(value);
                tv_search.setAlpha(value);
                rl_back.setAlpha(value);
            }
        });
        // All four animators share 500 ms and start together, so the movement and fade finish at
        // the same time.
        alphaVa.setDuration(500);
        translateVa.setDuration(500);
        search_tip_Va.setDuration(500);
        scaleVa.setDuration(500);
        alphaVa.start();
        translateVa.start();
        search_tip_Va.start();
        scaleVa.start();

    }

    /**
     * Runs the enter animation in reverse and finishes the activity when the slide ends; callers
     * go through the finishing flag so this starts once.
     */
    private void performExitAnimation() {
        float originY = getIntent().getIntExtra("search_view_y", 0);
        int[] location = new int[2];
        rl_search.getLocationOnScreen(location);
        float offsetY = originY - location[1];
        // Slides the bar from its current x back to the caller's x.
        ValueAnimator translateVa = ValueAnimator.ofFloat(rl_search.getX(), getIntent().getIntExtra("search_view_x", 0));
        translateVa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                rl_search.setX(value);
            }
        });
        // Only the slide animator finishes the activity; the others share its 500 ms length, so
        // they are complete by then.
        translateVa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Passing 0 and 0 to overridePendingTransition removes the window transition so
                // the slide is the only visible exit motion.
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The hint returns to half the caller's tip x minus 17, the same point the enter animation
        // started from.
        ValueAnimator search_tip_Va = ValueAnimator.ofFloat(ll_search_tip.getX(), getIntent().getIntExtra("search_view_tip_x", 0) / 2 - 17);
        search_tip_Va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                ll_search_tip.setX(value);
            }
        });
        ValueAnimator scaleVa = ValueAnimator.ofFloat(1, 1);
        scaleVa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                rl_search.setScaleX(value);
            }
        });

        // Fades the hot words, back button and search button out as the bar slides away.
        ValueAnimator alphaVa = ValueAnimator.ofFloat(1, 0);
        alphaVa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                rl_hotwords.setAlpha(value);
                rl_back.setAlpha(value);
                tv_search.setAlpha(value);
            }
        });
        // Durations match the enter animation so leaving mirrors arriving.
        alphaVa.setDuration(500);
        search_tip_Va.setDuration(500);
        translateVa.setDuration(500);
        scaleVa.setDuration(500);
        alphaVa.start();
        search_tip_Va.start();
        translateVa.start();
        scaleVa.start();

    }


}
