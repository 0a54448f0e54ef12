/*
 * Shows one of two lists, picked by the type argument that setType stores. Type 2 fetches ringback
 * tones from the ringback SDK on a worker thread. Type 1 pages through tagged songs from the app's
 * server. Both fetch paths end in a Handler that turns the reply into list items and hands them to
 * the matching adapter. In the song list, row taps drive collecting, sharing, setting a ring and
 * downloading. Collect replies use the row index and views saved at tap time, and paging uses
 * pageNo and isRequestData, which the scroll listener and the reply handler share.
 */
package com.dorsarex.music.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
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
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.ToneInfo;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseFragment;
import com.dorsarex.music.bean.CaiLingListInfo;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.ui.activity.LoginActivity;
import com.dorsarex.music.ui.adapter.CaiLingListAdapter;
import com.dorsarex.music.ui.adapter.TabSettingCaiLingListAdapter;
import com.dorsarex.music.utils.DownLoadRingOrSongUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.EmptyView;
import com.dorsarex.music.views.SettingRingDialog;
import com.dorsarex.music.views.SharePopwindows;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TabSettingCaiLingFragment extends BaseFragment {

    private EmptyView emptyView;
    private RecyclerView recyclerView;
    /**
     * Written in onScrolled and read in onScrollStateChanged to tell whether the last adapter item
     * is on screen.
     */
    private int lastVisibleItemPosition;
    public TabSettingCaiLingListAdapter adapter;
    public CaiLingListAdapter adapter_cailing;
    /**
     * Row index saved when collect is tapped; both collect replies index list and adapter.list
     * with it.
     */
    private int position;
    private LinearLayout ll_parent;
    /**
     * Song rows gathered across all loaded pages and passed whole to the adapter after each page
     * reply.
     */
    private List<MusicAndAdInfo> list = new ArrayList<>();
    /**
     * Ringback rows; the SDK handler appends to this list and never clears it.
     */
    private List<CaiLingListInfo> list_cailing = new ArrayList<>();
    /**
     * userId is refreshed in getData only when someone is logged in, so otherwise it keeps its
     * previous value, null at first.
     */
    private String songId, musicId, userId;
    /**
     * Collect label and icon of the last tapped row; the collect replies change these views
     * directly instead of redrawing the row.
     */
    private TextView tv_collect;
    private ImageView iv_collect;
    /**
     * Passed as the message what with each request so handler can tell which reply arrived.
     */
    private final int SONGDATA = 0;
    private final int MYCOLLECT_NEW = 1;
    private final int MYCOLLECT_DEL = 2;
    //下载振铃
    private final int DOWNLOAD_RING = 1;
    //下载全曲
    private final int DOWNLOAD_SONG = 2;
    // 1 铃声列表， 2 彩铃列表
    private int type;
    protected String[] items = {"下载振铃", "下载全曲"};
    // 默认从第一页开始
    private Integer pageNo = 1;
    /**
     * Also marks the end of paging: a reply with fewer rows than this stops further requests.
     */
    private Integer pageSize = 10;//默认每页请求10条歌曲
    /**
     * Paging gate: cleared when a next page is sent or a short page arrives, and set again after a
     * full page or a failed next page.
     */
    private boolean isRequestData = true;
    /**
     * tagId and withAd go unchanged with every song request.
     */
    private Integer tagId = 1;
    private Integer withAd = 0;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void initData() {
        // initView branches on type, so this must have run before the view is built; a type other
        // than 1 or 2 leaves the list without an adapter.
        type = getArguments().getInt("type");
    }

    /**
     * Factory that stores the list kind in the arguments, where initData reads it back.
     */
    public static TabSettingCaiLingFragment setType(int type) {
        TabSettingCaiLingFragment fragment = new TabSettingCaiLingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_settingcailing, container, false);
        initView(view);
        return view;
    }

    private void initView(final View view) {
        emptyView = new EmptyView(view);
        recyclerView = Utils.findViewsById(view, R.id.tab_settingcailing_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Type 2 shows the ringback list, which is loaded once and not paged.
        if (type == 2) {
            adapter_cailing = new CaiLingListAdapter(getActivity());
            recyclerView.setAdapter(adapter_cailing);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter_cailing.setOnItemClickListen(new CaiLingListAdapter.onItemClickListen() {
                @Override
                public void onItemClick(View v, int positon) {
                    switch (v.getId()) {
                        case R.id.item_systemring_ll_all:
                            // The home page event is posted only when
                            // Constants.HomePage_PlayLocation is not -1; the ring settings event
                            // is posted on every row tap.
                            if (Constants.HomePage_PlayLocation != -1) {
                                EventBus.getDefault().post(Constants.ChangeHomePageUI);
                            }
                            EventBus.getDefault().post(Constants.ChangeSetRingUI);
                            break;
                    }
                }
            });
            getData_cailing();
        } else if (type == 1) {
            // The parent layout is looked up only for the song list, where it anchors the share
            // popup.
            ll_parent = Utils.findViewsById(view, R.id.tab_settingcailing_ll_parent);
            adapter = new TabSettingCaiLingListAdapter(getActivity());
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter.setOnItemClickListen(new TabSettingCaiLingListAdapter.onItemClickListen() {
                @Override
                public void onItemClick(View v, int positon) {
                    switch (v.getId()) {
                        case R.id.item_tabhome_ll_part1:
                            if (Constants.HomePage_PlayLocation != -1) {
                                EventBus.getDefault().post(Constants.ChangeHomePageUI);
                            }
	                        EventBus.getDefault().post(Constants.ChangeCailingUI);
                            // When the adapter's isPlay is not -2 and Constants.PLAY_STATE is 0,
                            // the adapter's play state becomes 6. Any pending download is removed
                            // if downUrl is set, and the row at cur_position is redrawn.
                            if (adapter.isPlay != -2 && Constants.PLAY_STATE == 0){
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
                            // Without a login this tap only shows a toast, while the set and
                            // download taps also open LoginActivity.
                            loginuser = MyApplication.getInstance().readLoginUser();
                            if (loginuser == null) {
                                ToastUtils.shortToast(getActivity(), "请先登录~");
                                return;
                            }
                            songId = list.get(positon).getId();
                            // The collect replies are applied at this stored index, so they
                            // update the row whose collect was tapped.
                            position = positon;
                            tv_collect = Utils.findViewsById(v, R.id.item_tabhome_tv_collect);
                            iv_collect = Utils.findViewsById(v, R.id.item_tabhome_iv_collect);
                            // isCollected 0 sends an add request and 1 sends a delete request; any
                            // other value sends nothing.
                            if (list.get(positon).getIsCollected() == 0) {
                                /**
                                 * 添加收藏
                                 */
                                postData_collect();
                            } else if (list.get(positon).getIsCollected() == 1) {
                                /**
                                 * 取消收藏
                                 */
                                postData_del_collect();
                            }
                            break;
                        case R.id.item_tabhome_rl_set://设为铃声
                            loginuser = MyApplication.getInstance().readLoginUser();
                            if (loginuser == null) {
                                ToastUtils.shortToast(getActivity(), "请先登录~");
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                            // Builds the ring file path in public external storage from the song
                            // name, for example a folder under GutsMusic plus the name and ".mp3".
                            String path = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/振铃/" + list.get(positon).getSongName() + ".mp3"));
                            // The dialog gets a display name made of the prefix, song name and
                            // singer name, the file path, the song id and the user's ringback
                            // flag.
                            SettingRingDialog dialog = new SettingRingDialog(getActivity(), "GutsMusic_" + list.get(positon).getSongName() + "_" + list.get(positon).getSingerName(), path, list.get(positon).getSongId(), loginuser.getIsOpenRingback());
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
                            musicId = list.get(positon).getSongId();
                            // The download helper gets the user's id and token, the song id, a
                            // name made of song and singer, and the row id.
                            DownLoadRingOrSongUtils downLoadRingOrSongUtils = new DownLoadRingOrSongUtils(getActivity(), loginuser.getId(), loginuser.getSysToken(), musicId, list.get(positon).getSongName() + "_" + list.get(positon).getSingerName(), list.get(positon).getId());
                            downLoadRingOrSongUtils.builder();
                            break;
                    }
                }
            });
            /**
             * 获取数据
             */
            pageNo = 1;
            // pageNo is reset just above, so this first reply replaces the list rather than
            // appending.
            getData();
            // The scroll listener is added only here, so only the song list pages.
            bindEven();
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        loginuser = MyApplication.getInstance().readLoginUser();
        if (loginuser != null) {
            userId = loginuser.getId();
        }
        // Sends the current page and size; the reply reaches handler with what set to SONGDATA.
        NetworkUtils.song_tag_song(getActivity(), userId, tagId, withAd, pageNo, pageSize, SONGDATA, handler);
    }

    private void getData_cailing() {
        // The SDK call runs on a worker thread. Its result goes as the message object with what 0
        // to handler_sdk, which touches the views.
        new Thread() {
            @Override
            public void run() {
                CrbtListRsp c = RingbackManagerInterface.getCrbtBox(getActivity());
                handler_sdk.obtainMessage(0, c).sendToTarget();
            }
        }.start();
    }

    // 添加收藏
    private void postData_collect() {
        // Uses the loginuser and songId stored by the collect tap; the reply comes back to handler
        // as MYCOLLECT_NEW.
        NetworkUtils.my_collect_new(getActivity(), loginuser.getId(), loginuser.getSysToken(), songId, MYCOLLECT_NEW, handler);
    }

    // 删除收藏
    private void postData_del_collect() {
        // The delete reply comes back to handler as MYCOLLECT_DEL and resets the same row.
        NetworkUtils.my_collect_delete(getActivity(), loginuser.getId(), loginuser.getSysToken(), songId, MYCOLLECT_DEL, handler);
    }

    private void bindEven() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                //获得可见条目的数量  注意是可见条目
                int count = layoutManager.getChildCount();
                //获得RecyclerView 中所有的条目数量
                int totalCount = layoutManager.getItemCount();
                // Loads the next page only when the last page was full, scrolling has stopped and
                // the last adapter item is visible. For example, with 10 items and last visible
                // index 9 (totalCount - 1), pageNo goes from 1 to 2 and getData() runs.
                if (isRequestData && count > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItemPosition == totalCount - 1) {
                    //滑到底部，加载下一页
                    // No further page is asked for until this one is back.
                    isRequestData = false;
                    pageNo++;
                    getData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //获得布局的显示管理——在本例子中是线形布局管理器
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The cast holds because initView always sets a LinearLayoutManager on this
                // RecyclerView.
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 更改UI
     */
    private void changeUI() {
        // An empty list after a reply hides the RecyclerView and shows the empty notice; a
        // non-empty list only hides the empty view.
        if (list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setNotify("暂无歌曲数据");
        } else {
            emptyView.setEmptyViewGone();
        }
        // Passes the full accumulated list, not only the newest page.
        adapter.addList(list);
    }

    /**
     * A no-argument Handler, bound to the looper of the thread that creates the fragment; every
     * network reply above is routed here by msg.what.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            Log.i("mira-设置铃声", " " + result);
            // Every reply is parsed before the switch, and all three cases read its success flag.
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what) {
                case SONGDATA:
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        List<MusicAndAdInfo> infoList = JSONArray.parseArray(jsonObject.getString("data"), MusicAndAdInfo.class);
                        // Page 1, asked for whenever the view is built, replaces the list; later
                        // pages append to it.
                        if (pageNo == 1) {
                            //清空集合
                            list.clear();
                        }
                        // With pageSize 10, a reply of 10 rows appends them and keeps paging, 7
                        // rows append and stop, and 0 rows stop without adding anything.
                        if (infoList == null || infoList.size() == 0) {
                            isRequestData = false;
                        } else if (infoList.size() < pageSize) {
                            list.addAll(infoList);
                            isRequestData = false;
                        } else {
                            list.addAll(infoList);
                            isRequestData = true;
                        }
                        // Runs for every successful page, including an empty one, so the empty
                        // notice can appear.
                        changeUI();
                    } else if (pageNo > 1) {
                        // A next page that failed is asked for again at the next stop at the bottom.
                        pageNo--;
                        isRequestData = true;
                    }
                    break;
                case MYCOLLECT_NEW://收藏
                    boolean success1 = jsonObject.getBoolean("success");
                    if (success1) {
                        ToastUtils.shortToast(getContext(), jsonObject.getString("info"));
                        // Marks the row as collected on screen and in both lists, so the next tap
                        // on it sends a delete.
                        tv_collect.setText("已收藏");
                        iv_collect.setImageResource(R.drawable.bf_sc_icon_30);
                        //更新适配器数据
                        adapter.list.get(position).setIsCollected(1);
                        //更新数据列表
                        list.get(position).setIsCollected(1);
                    } else {
                        ToastUtils.shortToast(getContext(), jsonObject.getString("info"));
                    }
                    break;
                case MYCOLLECT_DEL://取消收藏
                    boolean success2 = jsonObject.getBoolean("success");
                    if (success2) {
                        ToastUtils.shortToast(getContext(), "取消收藏成功");
                        tv_collect.setText("收藏");
                        iv_collect.setImageResource(R.drawable.bf_sc_icon_40);
                        //更新适配器数据
                        adapter.list.get(position).setIsCollected(0);
                        //更新数据列表
                        list.get(position).setIsCollected(0);
                    } else {
                        ToastUtils.shortToast(getContext(), jsonObject.getString("info"));
                    }
                    break;
            }
        }
    };

    /**
     * Receives the ringback list from the worker thread started in getData_cailing.
     */
    Handler handler_sdk = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    CrbtListRsp result = (CrbtListRsp) msg.obj;
                    Log.i("mira-test", result.toString());
                    // Rows are built only when the response code equals the compared code; any
                    // other code counts as a failure.
                    if (result.getResCode().equals("000000")) {
                        List<ToneInfo> infoList = result.getToneInfos();
                        // Copies the name, singer, valid day, preview address and tone id of each
                        // tone into a new list item.
                        for (int i = 0; i < infoList.size(); i++) {
                            CaiLingListInfo info = new CaiLingListInfo();
                            info.setToneName(infoList.get(i).getToneName());
                            info.setSingerName(infoList.get(i).getSingerName());
                            info.setToneValidDay(infoList.get(i).getToneValidDay());
                            info.setTonePreListenAddress(infoList.get(i).getTonePreListenAddress());
                            info.setToneID(infoList.get(i).getToneID());
                            list_cailing.add(info);
                        }
                        // Gives the adapter the whole accumulated ringback list.
                        adapter_cailing.addList(list_cailing);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setNotify("暂无歌曲数据");
                        // The toast shows the SDK's message from its seventh character on.
                        ToastUtils.shortToast(getActivity(), "获取彩铃列表失败，" + result.getResMsg().substring(6));
                    }
                    break;
            }
        }
    };

}
