/*
 * Shows one settings tab: for types 1, 2 and 4 it lists sounds from the device's internal media
 * store that carry a ringtone, notification or alarm flag, and for type 0 it pages a song list
 * from the server into a RecyclerView. The factory setType stores the type in the arguments and
 * initData reads it back. initView must run after that, because it picks the adapter and data
 * source from the type. Song pages, collect and uncollect requests all reply through handler,
 * which tells them apart by msg.what and updates the shared list, the paging flags and the tapped
 * row.
 */
package com.dorsarex.music.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseFragment;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.SystemRingInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.constant.MediaUriConstants;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.ui.activity.LoginActivity;
import com.dorsarex.music.ui.adapter.SystemRingListAdapter;
import com.dorsarex.music.ui.adapter.TabSettingRingListAdapter;
import com.dorsarex.music.utils.DownLoadRingOrSongUtils;
import com.dorsarex.music.utils.MusicUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.EmptyView;
import com.dorsarex.music.views.SettingRingDialog;
import com.dorsarex.music.views.SharePopwindows;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TabSettingRingFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private int type; //0:歌曲 1:系统振铃 2:短信提示音 4:闹钟铃声
    private EmptyView emptyView;


    public TabSettingRingListAdapter adapter;
    public SystemRingListAdapter adapter_system;
    /**
     * list holds every song page loaded so far, in order, and collect indexes it by row position;
     * list_system is replaced as a whole each time getSystemRing runs.
     */
    private List<MusicAndAdInfo> list = new ArrayList<>();
    private List<SystemRingInfo> list_system = new ArrayList<>();


    @Override
    protected void initData() {
        // getArguments() is null unless setArguments was called, so this line needs the fragment
        // to have been made through setType.
        type = getArguments().getInt("type");
        Log.i("tabring", "type==" + type);
    }

    /**
     * Factory that puts the tab type in the arguments bundle, which the framework keeps when it
     * recreates the fragment, so initData can always read it back.
     */
    public static TabSettingRingFragment setType(int type){
        TabSettingRingFragment fragment = new TabSettingRingFragment();
        Bundle args = new Bundle();
        args.putInt("type",type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_settingring, container, false);
        initView(view);
        return view;
    }

    /**
     * Types 1, 2 and 4 share SystemRingListAdapter, filled at once from local media; type 0 uses
     * TabSettingRingListAdapter, filled page by page from the server; any other value sets no
     * adapter on the RecyclerView.
     */
    private void initView(View view) {
        emptyView = new EmptyView(view);
        recyclerView = Utils.findViewsById(view, R.id.tab_settingring_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (type == 1 || type == 2 || type == 4) {
            adapter_system = new SystemRingListAdapter(getActivity(), type);
            recyclerView.setAdapter(adapter_system);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter_system.setOnItemClickListen(new SystemRingListAdapter.onItemClickListen() {
                @Override
                public void onItemClick(View view, int positon) {
                    switch (view.getId()) {
                        case R.id.item_systemring_ll_all:
                            // A tap on a system sound posts ChangeHomePageUI only when
                            // HomePage_PlayLocation is not -1, and always posts ChangeSetRingUI
                            // afterwards.
                            if (Constants.HomePage_PlayLocation != -1) {
                                EventBus.getDefault().post(Constants.ChangeHomePageUI);
                            }
                            EventBus.getDefault().post(Constants.ChangeSetRingUI);
                            break;
                    }
                }
            });
            getSystemRing();
        } else if (type == 0) {
            // ll_parent is looked up only for type 0, where it anchors the share popup.
            ll_parent = Utils.findViewsById(view, R.id.tab_settingring_ll_parent);
            adapter = new TabSettingRingListAdapter(getActivity());
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter.setOnItemClickListen(new TabSettingRingListAdapter.onItemClickListen() {
                @Override
                public void onItemClick(View view, final int positon) {
                    switch (view.getId()) {
                        case R.id.item_tabhome_ll_part1:
                            if (Constants.HomePage_PlayLocation != -1) {
                                EventBus.getDefault().post(Constants.ChangeHomePageUI);
                            }
                            EventBus.getDefault().post(Constants.ChangeSystemRingUI);

                            // When the adapter's isPlay is not -2 and PLAY_STATE is 0, isPlay is
                            // set to 6, the download under down_Id is removed if downUrl is set,
                            // and only the row at cur_position is redrawn.
                            if (adapter.isPlay != -2 && Constants.PLAY_STATE == 0) {
                                adapter.isPlay = 6;
                                if (adapter.downUrl != null) {
                                    adapter.downloadManager.remove(adapter.down_Id);
                                }
                                adapter.notifyItemChanged(adapter.cur_position);
                            }

                            break;
                        case R.id.item_tabhome_rl_share:
                            SharePopwindows popwindows = new SharePopwindows(getContext(), getActivity());
                            popwindows.showAtLocation(ll_parent, Gravity.BOTTOM, 0, 0);
                            break;
                        case R.id.item_tabhome_rl_collect:

                            // Unlike set and download, collecting without a login only shows a
                            // toast and does not open LoginActivity.
                            loginuser = MyApplication.getInstance().readLoginUser();
                            if (loginuser == null) {
                                ToastUtils.shortToast(getActivity(), "请先登录~");
                                return;
                            }
                            songId = list.get(positon).getId();
                            // Saved here, not on every tap, so the collect reply in handler
                            // updates the row whose collect was tapped.
                            TabSettingRingFragment.this.position = positon;

                            // The text and icon are looked up inside the tapped collect view and
                            // kept in fields, because the handler changes them only after the
                            // server replies.
                            tv_collect = Utils.findViewsById(view, R.id.item_tabhome_tv_collect);
                            iv_collect = Utils.findViewsById(view, R.id.item_tabhome_iv_collect);

                            // isCollected 0 sends a collect request and 1 sends a delete; any
                            // other value sends nothing.
                            if (list.get(positon).getIsCollected() == 0) {
                                postData_collect();
                            } else if (list.get(positon).getIsCollected() == 1) {
                                postData_del_collect();
                            }
                            break;
                        case R.id.item_tabhome_rl_set:
                            loginuser = MyApplication.getInstance().readLoginUser();
                            if (loginuser == null) {
                                ToastUtils.shortToast(getActivity(), "请先登录~");
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                            // The ring file path puts the song name in a fixed folder under public
                            // external storage. The dialog also gets a title made of a prefix plus
                            // the song and singer names, the songId, and the user's ringback flag.
                            String rtPath = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/振铃/" + list.get(positon).getSongName() + ".mp3"));
                            SettingRingDialog dialog = new SettingRingDialog(
                                    getActivity(), "GutsMusic_" + list.get(positon).getSongName() + "_" + list.get(positon).getSingerName(), rtPath,
                                    list.get(positon).getSongId(), loginuser.getIsOpenRingback());
                            dialog.builder().setCancelable(true).show();
                            break;
                        case R.id.item_tabhome_rl_download:
                            loginuser = MyApplication.getInstance().readLoginUser();
                            if (loginuser == null) {
                                ToastUtils.shortToast(getActivity(), "请先登录~");
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                            // musicId is the row's songId, while the last argument passes the
                            // row's own id, the same id that collect uses.
                            musicId = list.get(positon).getSongId();
                            DownLoadRingOrSongUtils downLoadRingOrSongUtils = new DownLoadRingOrSongUtils(getActivity(), loginuser.getId(), loginuser.getSysToken(), musicId, list.get(positon).getSongName() + "_" + list.get(positon).getSingerName(), list.get(positon).getId());
                            downLoadRingOrSongUtils.builder();

                            break;
                    }

                }
            });
            pageNo = 1;
            getData();
            bindEven();
        }
    }

    /**
     * Loads all matching sounds with one query on the INTERNAL source, filtering on the media
     * store's is_ringtone, is_notification or is_alarm column for types 1, 2 and 4. The result
     * goes to the adapter with no paging.
     */
    private void getSystemRing() {
        if (type == 1) {//系统振铃
            list_system = MusicUtils.getMusicData(getActivity(), MediaUriConstants.INTERNAL, "is_ringtone != 0");
            adapter_system.addList(list_system);
        } else if (type == 2) {//短信提示音
            list_system = MusicUtils.getMusicData(getActivity(), MediaUriConstants.INTERNAL, "is_notification != 0");
            adapter_system.addList(list_system);
        } else if (type == 4) {//闹钟铃声
            list_system = MusicUtils.getMusicData(getActivity(), MediaUriConstants.INTERNAL, "is_alarm != 0");
            adapter_system.addList(list_system);
        }
    }

    /**
     * userId is resent with every page request; tagId and withAd keep their fixed values and are
     * passed unchanged on every song page request.
     */
    private String userId;
    private String songId;
    private Integer tagId = 1;
    private Integer withAd = 0;

    private void getData() {
        // With nobody logged in, userId keeps whatever it last held, null at first.
        loginuser = MyApplication.getInstance().readLoginUser();
        if (loginuser != null) {
            userId = loginuser.getId();
        }
        // Asks for page pageNo of size pageSize; the reply arrives in handler as SONGDATA, which
        // reads the same pageNo to decide whether to clear the list.
        NetworkUtils.song_tag_song(getActivity(), userId, tagId, withAd, pageNo, pageSize, SONGDATA, handler);
    }

    /**
     * Both collect calls use loginuser and songId as set by the collect click, so they rely on
     * that click having already checked the login.
     */
    private void postData_collect() {
        NetworkUtils.my_collect_new(getActivity(), loginuser.getId(), loginuser.getSysToken(), songId, MYCOLLECT_NEW, handler);
    }

    private void postData_del_collect() {
        NetworkUtils.my_collect_delete(getActivity(), loginuser.getId(), loginuser.getSysToken(), songId, MYCOLLECT_DEL, handler);
    }

    /**
     * lastVisibleItemPosition is refreshed on every scroll and read when scrolling stops;
     * isRequestData is true only while another page may exist and none is in flight.
     */
    private int lastVisibleItemPosition;
    private Integer pageNo = 1;
    private Integer pageSize = 10;
    private boolean isRequestData = true;

    private void bindEven() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Loads the next page when the last page was full and scrolling stops with the
                // last item visible. pageNo goes up before the request is sent.
                if (isRequestData && visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == totalItemCount - 1) {

                    // No further page is asked for until this one is back.
                    isRequestData = false;
                    // Example with pageSize 10: page 1 returns 10 songs, so isRequestData stays
                    // true; stopping with item 9 of 10 visible makes pageNo 2. If page 2 returns
                    // 4, they are appended and paging stops; if it fails, pageNo drops back to 1.
                    pageNo++;
                    getData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The cast depends on initView having set a LinearLayoutManager on this
                // RecyclerView.
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        });

    }

    /**
     * Request codes passed to NetworkUtils together with handler and matched against msg.what
     * there.
     */
    private final int SONGDATA = 0;
    private final int MYCOLLECT_NEW = 1;
    private final int MYCOLLECT_DEL = 2;

    protected String[] items = new String[]{"下载振铃", "下载全曲"};
    private final int DOWNLOAD_RING = 1;
    private final int DOWNLOAD_SONG = 2;
    private TextView tv_collect;
    private ImageView iv_collect;
    private LinearLayout ll_parent;
    private int position;
    private String musicId;

    /**
     * An empty list hides the RecyclerView and shows the notice text; otherwise the empty view is
     * hidden. In both cases the whole accumulated list, not only the latest page, is handed to the
     * adapter.
     */
    private void changeUI() {

        if (list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setNotify("暂无歌曲数据");
        } else {
            emptyView.setEmptyViewGone();
        }
        adapter.addList(list);
    }

    private BroadcastReceiver broadcastReceiver;

    private MediaPlayer player = new MediaPlayer();





    /**
     * Built with the no-argument constructor, so messages run on the thread that created the
     * fragment, normally the main thread, where views may be changed. Each reply is read from the
     * "result" string in the message data and parsed as JSON before the switch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String result = msg.getData().getString("result");
            Log.i("tabring-设置铃声", " " + result);

            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what) {
                case SONGDATA:
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        List<MusicAndAdInfo> infoList = JSONArray.parseArray(jsonObject.getString("data"), MusicAndAdInfo.class);

                        // Page 1, asked for whenever the view is built, replaces the list; other
                        // pages are appended.
                        if (pageNo == 1) {
                            list.clear();
                        }
                        // An empty or null page ends paging, and so does a short page with fewer
                        // than pageSize items, which is still appended; only a full page, for
                        // example 10 of 10, leaves isRequestData true.
                        if (infoList == null || infoList.size() == 0) {
                            isRequestData = false;
                        } else if (infoList.size() < pageSize) {
                            list.addAll(infoList);
                            isRequestData = false;
                        } else {
                            list.addAll(infoList);
                            isRequestData = true;
                        }
                        changeUI();
                    } else if (pageNo > 1) {
                        // A next page that failed is asked for again at the next stop at the bottom.
                        pageNo--;
                        isRequestData = true;
                    }
                    break;
                case MYCOLLECT_NEW:
                    boolean success1 = jsonObject.getBoolean("success");
                    if (success1) {
                        ToastUtils.shortToast(getContext(), jsonObject.getString("info"));
                        tv_collect.setText("已收藏");
                        iv_collect.setImageResource(R.drawable.bf_sc_icon_30);
                        // Both the adapter's list and this fragment's list are marked, so a redraw
                        // or a later tap sees the new state without refetching.
                        adapter.list.get(position).setIsCollected(1);
                        list.get(position).setIsCollected(1);

                    } else {
                        ToastUtils.shortToast(getContext(), jsonObject.getString("info"));
                    }
                    break;
                case MYCOLLECT_DEL:
                    boolean success2 = jsonObject.getBoolean("success");
                    if (success2) {
                        ToastUtils.shortToast(getContext(), "取消收藏成功");
                        tv_collect.setText("收藏");
                        iv_collect.setImageResource(R.drawable.bf_sc_icon_40);
                        // Mirrors the collect case: state 0 and the uncollected icon, written to
                        // the row saved at the last collect tap.
                        adapter.list.get(position).setIsCollected(0);
                        list.get(position).setIsCollected(0);
                    } else {
                        ToastUtils.shortToast(getContext(), jsonObject.getString("info"));
                    }
                    break;
            }

        }
    };

}
