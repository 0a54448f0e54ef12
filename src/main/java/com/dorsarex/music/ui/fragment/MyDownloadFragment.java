/*
 * Shows the signed-in user's downloaded ringtones (type 0) or full songs (type 1) as a paged list,
 * and lets each row be played from its local file, shared, collected, set as a ring, or deleted.
 * onCreateView builds the views, registers with EventBus and requests page 1; NetworkUtils replies
 * through the handler, which parses the JSON, fills list and calls changeUI to push rows into the
 * adapter and mark the playing row. A confirmed delete sends a request, and on success the handler
 * removes the local files and the row and rebuilds the adapter. Playback and collect events arrive
 * through the two onEvent methods until onDestroy unregisters.
 */
package com.dorsarex.music.ui.fragment;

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
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseFragment;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.ui.activity.LoginActivity;
import com.dorsarex.music.ui.adapter.MyDownloadListAdapter;
import com.dorsarex.music.utils.FileUtil;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.EmptyView;
import com.dorsarex.music.views.MyAlertDialog;
import com.dorsarex.music.views.SettingRingDialog;
import com.dorsarex.music.views.SharePopwindows;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 振铃、全曲下载碎片
 *
 */

public class MyDownloadFragment extends BaseFragment {

    /**
     * All rows loaded so far, page after page; the click, delete and event code index into it, so
     * its order must match the adapter's.
     */
    private List<MusicAndAdInfo> list = new ArrayList<>();
    /**
     * Replaced by a new instance after each successful delete, so a reference held elsewhere can
     * go stale.
     */
    public MyDownloadListAdapter adapter;


    /**
     * Passed to NetworkUtils as the message code and read back as msg.what; the handler acts on
     * MYDOWNLOAD and DOWNLOAD_DEL.
     */
    private final int MYDOWNLOAD = 0;//  我的下载
    private final int MYCOLLECT_NEW = 1;//  最新收藏
    private final int MYCOLLECT_DEL = 2;//  取消收藏
    private final int DOWNLOAD_DEL = 3;//  下载删除

    /**
     * One-based page counter; onCreateView resets it to 1 and the scroll listener raises it, and a
     * reply while it is 1 replaces the list instead of appending.
     */
    private Integer pageNo = 1;
    private Integer pageSize = 10;
    /**
     * Stays true while pages come back full; a short or empty page sets it false, so the scroll
     * listener stops asking for more.
     */
    private boolean isRequestData = true;
    private int lastVisibleItemPosition;//最后一个可见item的位置

    /**
     * songId is filled from the clicked row's getId() just before the delete dialog and sent by
     * postData_down_del; path holds the file found by getLocalMusicURL, or null.
     */
    private String songId, path;
    private EmptyView emptyView;

    private RecyclerView recyclerView;

    private int type;//查询类型：0-振铃，1-全曲
    private LinearLayout ll_parent;
    private TextView tv_collect;
    private ImageView iv_collect;
    private int position;
    /**
     * Kept apart from position because playback events overwrite position while the confirm dialog
     * and the delete request are still pending.
     */
    private int delPosition;//删除的条目位置

    @Override
    protected void initData() {
        // Reads the value stored by setType; the adapter built in initView receives it, and the
        // request and the file paths depend on it.
        type = getArguments().getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are set up before the request and before bindEven, because the reply and the
        // scroll listener use the adapter, emptyView and recyclerView.
        View view = inflater.inflate(R.layout.fragment_mydownload, container, false);
        initView(view);
        // A recreated view starts again from page 1, so the first reply clears rows left over from
        // the old view.
        pageNo = 1;
        getData();
        bindEven();

        return view;
    }

    private void initView(View view) {
        // initView runs on every onCreateView, and registering the same subscriber with EventBus
        // twice throws, so the check keeps a recreated view from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        emptyView = new EmptyView(view);
        ll_parent = Utils.findViewsById(view, R.id.fragment_mydownload_ll_parent);
        adapter = new MyDownloadListAdapter(getActivity(),type);
        recyclerView = Utils.findViewsById(view, R.id.fragment_mydownload_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The listener lives on the adapter, so it has to be attached again whenever the adapter
        // is replaced, as the delete branch of the handler does.
        initRecycleView();
    }


    private void initRecycleView() {
        // Dispatches on the id of the view that was tapped inside the row, so one listener handles
        // the play, share, collect, ring and delete controls.
        adapter.setOnItemClickListen(new MyDownloadListAdapter.onItemClickListen() {
            @Override
            public void onItemClick(View view, int positon) {
                // This field is shared. getLocalMusicURL reads it, and changeUI and onEvent
                // overwrite it with the playing row or -1. The delete keeps its own delPosition.
                position = positon;
                switch (view.getId()) {
                    case R.id.item_tabhome_ll_part1:
                        // 第一步，更新播放位置，  参数是播放列表中播放音乐的位置
                        adapter.updatePlayingPosition(positon);
                        adapter.notifyDataSetChanged();
                        // getLocalMusicURL reads the position field assigned above, so the
                        // assignment has to come first.
                        getLocalMusicURL();
                        if (path == null) {
                            ToastUtils.shortToast(getActivity(), "找不到音频文件，请重新下载~");
                        } else {
                            // 第二步， 记录播放位置，记录下载那页的位置
                            Constants.MyDownload_PlayLocation = type;
                            // Swaps the row's URL for the local file, so play streams nothing and
                            // uses the downloaded copy.
                            list.get(position).setMusicUrl(path);
                            // 第三步，播放列表中该位置的音乐
                            play(list, positon);
                        }
                        break;
                    case R.id.item_tabhome_rl_share://分享
                        SharePopwindows popwindows = new SharePopwindows(getContext(), getActivity());
                        popwindows.showAtLocation(ll_parent, Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.item_tabhome_rl_collect://收藏
                        // Only the values 0 and 1 post anything; the result comes back as the
                        // success strings handled in onEvent(String).
                        if (list.get(positon).getIsCollected() == 0) {
                            // 收藏歌曲
                            EventBus.getDefault().post("歌曲收藏");
                        } else if (list.get(positon).getIsCollected() == 1) {
                            // 取消收藏歌曲
                            EventBus.getDefault().post("歌曲取消收藏");
                        }

                        break;
                    case R.id.item_tabhome_rl_set://设置
                        //判断是否已登录
                        loginuser = MyApplication.getInstance().readLoginUser();
                        if (loginuser == null) {
                            ToastUtils.shortToast(getActivity(), "请先登录~");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        } else {
                            String path = String.valueOf(Environment.getExternalStoragePublicDirectory(
                                    "/GutsMusic/振铃/" + list.get(positon).getSongName() + ".mp3"));
                            SettingRingDialog dialog = new SettingRingDialog(getActivity(), "GutsMusic_" + list.get(positon).getSongName() + "_" + list.get(positon).getSingerName(), path,
                                    list.get(positon).getSongId(), loginuser.getIsOpenRingback());
                            dialog.builder().setCancelable(true).show();
                        }
                        break;
                    case R.id.item_tabhome_rl_download://删除歌曲
                        // The delete request uses getId(), not getSongId(), which the ring dialog
                        // uses.
                        songId = list.get(positon).getId();
                        delPosition = positon;
                        delDownloadDialog();
                        break;
                }
            }
        });
    }

    //删除下载歌曲提示对话框
    private void delDownloadDialog() {
        // The cancel button does nothing; only the confirm button sends the delete request.
        MyAlertDialog deleteDialog = new MyAlertDialog(getActivity());
        deleteDialog.builder().setTitle("删除提示").setMsg("确定要删除该歌曲吗？")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                postData_down_del();
            }
        }).show();
    }


    /**
     * Factory that stores the query type in the arguments, where initData reads it back after the
     * fragment is created.
     */
    public static MyDownloadFragment setType(int type) {
        MyDownloadFragment fragment = new MyDownloadFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private void getData() {

        // Uses the inherited loginuser's id and token; the reply arrives later in the handler with
        // msg.what set to MYDOWNLOAD.
        NetworkUtils.my_download(getActivity(), loginuser.getId(), loginuser.getSysToken(), type, pageNo, pageSize, MYDOWNLOAD, handler);
    }


    //删除歌曲
    private void postData_down_del() {

        // The reply arrives in the handler as DOWNLOAD_DEL; nothing local changes until the server
        // reports success.
        NetworkUtils.download_delete(getActivity(), loginuser.getId(), loginuser.getSysToken(), songId, type, DOWNLOAD_DEL, handler);
    }

    private void bindEven() {
        //上拉加载更多 监听事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                // Loads the next page only when scrolling stops on the last row; for example, with
                // 10 rows and row 9 the last visible one, 9 equals 10 - 1, so pageNo goes to 2.
                // visibleItemCount > 0 skips an empty list.
                if (isRequestData && visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == totalItemCount - 1) {
                    pageNo++;
                    getData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The cast relies on the LinearLayoutManager set in initView; this value feeds the
                // check in onScrollStateChanged.
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        });
    }


    /**
     * Created with the default constructor, so messages run on the thread that built the fragment;
     * both network replies arrive here with the body as a JSON string under "result".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            Log.i("dev-我的下载", "" + result);
            JSONObject jsonObject = JSON.parseObject(result);

            switch (msg.what) {
                case MYDOWNLOAD:
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // The "data" field holds a JSON array that fastjson maps straight to
                        // MusicAndAdInfo rows.
                        List<MusicAndAdInfo> infoList = JSONArray.parseArray(jsonObject.getString("data"), MusicAndAdInfo.class);
                        if (pageNo == 1) {
                            list.clear();
                        }
                        if (infoList == null || infoList.size() == 0) {
                            isRequestData = false;
                        } else {
                            // A short page is the last one: with pageSize 10, a reply of 7 rows is
                            // appended and paging stops, while a reply of 10 keeps it open.
                            if (infoList.size() < pageSize) {
                                list.addAll(infoList);

                                isRequestData = false;
                            } else {
                                list.addAll(infoList);
                                isRequestData = true;
                            }
                        }

                        // Runs after every successful page, including an empty one, so the
                        // empty-state text appears when there are no downloads.
                        changeUI();
                    }
                    break;

                case DOWNLOAD_DEL:
                    success = jsonObject.getBoolean("success");
                    if (success) {
                        ToastUtils.shortToast(getContext(), "删除成功");
                        // Must run before list.remove, because DelSong reads the song and singer
                        // names from list.get(delPosition). Removing first would delete the next
                        // entry's files, or go out of range on the last row.
                        DelSong(delPosition);
                        list.remove(delPosition);
                        // Rebuilds the adapter rather than notifying the old one, so the click
                        // listener has to be attached again before the rows are added.
                        adapter = new MyDownloadListAdapter(getActivity(),type);
                        recyclerView.setAdapter(adapter);
                        initRecycleView();
                        adapter.addList(list);
                        // Tells other EventBus subscribers that the download list changed.
                        EventBus.getDefault().post("下载-删除歌曲");
                        if (list.size() == 0) {
                            emptyView.setNotify("暂无下载歌曲");
                            recyclerView.setVisibility(View.GONE);
                        }

                    } else {
                        // On failure the server's "info" text is shown and the list is left as it
                        // is.
                        ToastUtils.shortToast(getContext(), jsonObject.getString("info"));
                    }

                    break;

            }
        }
    };

    // 更新UI
    private void changeUI() {
        // The empty check only switches the notice; the rows are handed to the adapter either way.
        if (list.size() == 0) {
            emptyView.setNotify("暂无下载歌曲");
        } else {
            emptyView.setEmptyViewGone();
        }
        adapter.addList(list);
        // The playing row is marked only when the song list being played came from this tab, which
        // the play click records in Constants.MyDownload_PlayLocation.
        if (getPlayService().isPlaying() || getPlayService().isPausing()) {

            if (type == Constants.MyDownload_PlayLocation) {
                position = findPlayingPosition(list, getPlayService().getPlayingId());
                Log.i("dev-playing", "播放器正在播放的位置position= " + position);
                adapter.updatePlayingPosition(position);
            }
        }


    }

    //删除歌曲
    private void DelSong(int position) {
        // Deletes every quality variant the download could have saved for the row: two mp3 names
        // for type 0, and for type 1 two mp3 names plus an mp4. Other type values delete nothing.
        if (type == 0) {
            String path_High = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/振铃/GutsMusic_" + list.get(position).getSongName() + "_" + list.get(position).getSingerName() + "_振铃高清版.mp3"));
            String path_Low = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/振铃/GutsMusic_" + list.get(position).getSongName() + "_" + list.get(position).getSingerName() + "_振铃标清版.mp3"));
            File folder = Environment.getExternalStoragePublicDirectory("/GutsMusic/振铃/");
            // Each candidate is deleted only if its resolved path stays under the folder, so a
            // song or singer name holding path parts cannot reach a file outside it.
            if (isInFolder(folder, path_High)) {
                Delfiles(path_High);
            }
            if (isInFolder(folder, path_Low)) {
                Delfiles(path_Low);
            }
        } else if (type == 1) {
            String path_WholeSong_High = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/全曲/GutsMusic_" + list.get(position).getSongName() + "_" + list.get(position).getSingerName() + "_全曲高清版.mp3"));
            String path_WholeSong_Low = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/全曲/GutsMusic_" + list.get(position).getSongName() + "_" + list.get(position).getSingerName() + "_全曲标清版.mp3"));
            String path_DbMV = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/全曲/GutsMusic_" + list.get(position).getSongName() + "_" + list.get(position).getSingerName() + "_全曲杜比高清版.mp4"));
            File folder = Environment.getExternalStoragePublicDirectory("/GutsMusic/全曲/");
            if (isInFolder(folder, path_WholeSong_High)) {
                Delfiles(path_WholeSong_High);
            }
            if (isInFolder(folder, path_WholeSong_Low)) {
                Delfiles(path_WholeSong_Low);
            }
            if (isInFolder(folder, path_DbMV)) {
                Delfiles(path_DbMV);
            }
        }
    }

    // 判断文件是否位于指定目录内
    private boolean isInFolder(File folder, String strFile) {
        try {
            // The trailing separator stops a sibling folder that shares the prefix from matching:
            // with the folder at /x/a, base is "/x/a/", and "/x/a2/f.mp3" does not start with it.
            // When resolving the path fails, the answer is false and the file is kept.
            String base = folder.getCanonicalPath() + File.separator;
            return new File(strFile).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // 删除文件
    private void Delfiles(String strFile) {
        // Errors are swallowed, and the result of delete() is not read, so the handler goes on to
        // remove the row whether or not the file went away.
        try {
            File file = new File(strFile);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }
    }

    //获取本地铃声地址
    private void getLocalMusicURL() {
        // Cleared first so a path found for an earlier row can't be played for this one; if no
        // file exists it stays null and the click shows the re-download toast.
        path = null;

        if (type == 0) { // 振铃

            String path_high = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/振铃/GutsMusic_" + list.get(position).getSongName() + "_" + list.get(position).getSingerName() + "_振铃高清版.mp3"));
            String path_low = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/振铃/GutsMusic_" + list.get(position).getSongName() + "_" + list.get(position).getSingerName() + "_振铃标清版.mp3"));
            if (FileUtil.fileIsExists(path_high)) {
                this.path = path_high;
            } else if (FileUtil.fileIsExists(path_low)) {
                this.path = path_low;
            }

        } else if (type == 1) { // 全曲

            String path_High = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/全曲/GutsMusic_" + list.get(position).getSongName() + "_" + list.get(position).getSingerName() + "_全曲高清版.mp3"));
            String path_Low = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/全曲/GutsMusic_" + list.get(position).getSongName() + "_" + list.get(position).getSingerName() + "_全曲标清版.mp3"));
            String path_Dolby = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/全曲/GutsMusic_" + list.get(position).getSongName() + "_" + list.get(position).getSingerName() + "_全曲杜比高清版.mp4"));
            // Files are tried in order high quality, standard quality, then the mp4; if only the
            // standard file exists, path becomes that file.
            if (FileUtil.fileIsExists(path_High)) {
                this.path = path_High;
            } else if (FileUtil.fileIsExists(path_Low)) {
                this.path = path_Low;
            } else if (FileUtil.fileIsExists(path_Dolby)) {
                this.path = path_Dolby;
            }

        }

    }

    /**
     * EventBus finds this method by its onEvent name and calls it for every PlayEvent; each case
     * resets position and redraws the whole list.
     */
    public void onEvent(PlayEvent playEvent) {
        String playingId = playEvent.getPlayingId();
        switch (playEvent.getAction()) {
            case PLAY:

                // Playback from the other tab type clears the highlight here with -1.
                if (type != Constants.MyDownload_PlayLocation) {  // 下载歌曲的位置和正在播放的位置不一样
                    position = -1;
                } else {
                    position = findPlayingPosition(list, playingId);
                }
                adapter.updatePlayingPosition(position);
                adapter.notifyDataSetChanged();
                break;
            case NEXT:
            case PREVIOES:
                if (type != Constants.MyDownload_PlayLocation) {  // 下载歌曲的位置和正在播放的位置不一样
                    position = -1;
                } else {
                    position = findPlayingPosition(list, playingId);
                }
                // Next and previous also write the adapter's cur_position directly before the
                // usual update.
                adapter.cur_position = position;
                adapter.updatePlayingPosition(position);
                adapter.notifyDataSetChanged();
                break;
            case IDLE:
                position = -1;
                adapter.updatePlayingPosition(position);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    // 通知是否收藏成功
    public void onEvent(String event) {
        String playingId = getPlayService().getPlayingId();
        int position = findPlayingPosition(list, playingId);
        if (position != -1) {
            switch (event){
                case "歌曲收藏-成功":
                    list.get(position).setIsCollected(1);
                    adapter.list.get(position).setIsCollected(1);
                    // Redraws only the changed row instead of the whole list.
                    adapter.notifyItemChanged(position);
                    break;
                case "歌曲取消收藏-成功":
                    list.get(position).setIsCollected(0);
                    adapter.list.get(position).setIsCollected(0);
                    adapter.notifyItemChanged(position);
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
