/*
 * Shows the cached play history as a list in which the user can play, step through, select,
 * collect, delete, download and share songs, while a progress button mirrors the play service.
 * Songs are read from the "播放记录" cache entry into list, and addAdtoList builds totalList from it,
 * inserting cached ad entries for non-VIP users. The adapter shows totalList, so position, row
 * indices and the ad-slot arithmetic all refer to it. Commands go out as PlayEvent posts on
 * EventBus, and player state comes back through the OnPlayerEventListener callbacks and onEvent.
 * Collect replies arrive on handler, and the trimmed list is written back to the cache on back
 * press.
 */
package com.dorsarex.music.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.listener.OnPlayerEventListener;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.ui.adapter.PlayingListAdapter;
import com.dorsarex.music.utils.DownLoadRingOrSongUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.PlayProgressBarView;
import com.dorsarex.music.views.SharePopwindows;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlayActivity extends BaseActivity implements View.OnClickListener, OnPlayerEventListener{
    private RelativeLayout rl_top_back;
    private RelativeLayout rl_share, rl_collect, rl_del, rl_download;
    private ImageView iv_play_next, iv_play_prev;
    private PlayProgressBarView iv_play_play;
    private TextView tv_top_title, tv_top_right,tv_top_choose_all;
    private RelativeLayout rl_parent;
    private RecyclerView recyclerView;
    private PlayingListAdapter adapter;
    /**
     * Play history songs without ads. It is the list that deletions change and that onBackPressed
     * saves back to the cache.
     */
    private List<MusicAndAdInfo> list = new ArrayList<MusicAndAdInfo>();
    /**
     * list with ad rows inserted for non-VIP users. The adapter receives this list, so the code
     * treats its indices as matching adapter.list row for row.
     */
    private List<MusicAndAdInfo> totalList = new ArrayList<MusicAndAdInfo>();
    /**
     * Ids sent in the latest multi-select collect request. The handler reads them again when the
     * reply arrives to update the cache and the service's playing list.
     */
    private List<String> list_collect_ids = new ArrayList<>();
    /**
     * Set when selection mode is opened or a row is toggled. It decides whether collect and delete
     * act on the selected rows or on the single row at position.
     */
    public boolean isMultiple =false;
    /**
     * Row in totalList of the playing or last tapped song; -1 means no row, as checked before
     * collect, download and delete.
     */
    private int position;
    private boolean isCollect = false;
    private String musicId, songId;
    /**
     * Value of msg.what that tells handler a message is the reply to a collect request.
     */
    private final int MYCOLLECT_NEW = 291;
    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
    }

    /**
     * Runs on each return to the screen. It attaches this activity as the service's listener and
     * refreshes the play bar, but builds the list only the first time, while totalList is still
     * empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPlayService().setOnPlayEventListener(this);
        MusicAndAdInfo music = getPlayService().getPlayingMusic();
        onChangePlayBarData(music);
        // Loading history and then inserting ads must happen in this order, because addAdtoList
        // reads list. The adapter is filled only after both are done.
        if(totalList.size()==0){
            getPlayedList();
            addAdtoList();
            adapter.addList(totalList);
        }



        // The playing id is looked up in totalList, not list, so the index already counts ad rows;
        // -1 leaves no row highlighted and skips the scroll.
        position = findPlayingPosition(totalList, getPlayService().getPlayingId());
        Log.i("hong-playing","播放器正在播放的位置position= "+position);
        adapter.updatePlayingPosition(position);
        if (position!=-1) {
            recyclerView.scrollToPosition(position);
        }

        // When the service reports the stop marker as its playing id, position points at the last
        // row. From there next() only shows its "last song" toast.
        if("停止播放".equals(getPlayService().getPlayingId())){
            position=totalList.size()-1;
        }

    }
    @Override
    protected void findViewByIDS() {
        // Guarded so a second call does not register twice; onDestroy does the matching
        // unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tv_top_title = Utils.findViewsById(this, R.id.top_tv_title);
        tv_top_right = Utils.findViewsById(this, R.id.top_tv_right);
        tv_top_choose_all = Utils.findViewsById(this, R.id.top_tv_choose_all);
        rl_parent = Utils.findViewsById(this, R.id.rl_parent);
        rl_top_back = Utils.findViewsById(this, R.id.top_rl_back);
        rl_share = Utils.findViewsById(this, R.id.play_rl_share);
        rl_collect = Utils.findViewsById(this, R.id.play_rl_collect);
        rl_del = Utils.findViewsById(this, R.id.play_rl_del);
        rl_download = Utils.findViewsById(this, R.id.play_rl_download);
        iv_play_next = Utils.findViewsById(this, R.id.iv_play_next);
        iv_play_prev = Utils.findViewsById(this, R.id.iv_play_prev);
        iv_play_play = Utils.findViewsById(this, R.id.iv_play_play);
        initRecycleView();

        // This placeholder is replaced at the end of the method by the service's song and singer,
        // as "song(singer)".
        tv_top_title.setText("未播放");
        tv_top_right.setOnClickListener(this);
        tv_top_choose_all.setOnClickListener(this);
        rl_top_back.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_collect.setOnClickListener(this);
        rl_del.setOnClickListener(this);
        rl_download.setOnClickListener(this);
        iv_play_next.setOnClickListener(this);
        iv_play_prev.setOnClickListener(this);
        iv_play_play.setOnClickListener(this);

        String[] s =  getPlayService().getSongAndSinger();
        tv_top_title.setText(s[0]+"("+s[1]+")");
    }

    /**
     * Each tap on a row's main area goes through the listener below. For non-VIP users, rows at
     * indices 5, 15, 25 … ((index+1)%10==6) are the ad slots made by addAdtoList. Those rows open
     * their url in WebActivity instead of playing or being selected. VIP users (isVIP 1) get every
     * row handled as a song, and any other isVIP value makes the tap do nothing.
     */
    private void initRecycleView() {
        adapter = new PlayingListAdapter(PlayActivity.this);
        recyclerView = Utils.findViewsById(this, R.id.play_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(PlayActivity.this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnItemClickListen(new PlayingListAdapter.onItemClickListen() {
            @Override
            public void onItemClick(View view, int positon) {
                switch (view.getId()){
                    case R.id.item_tabhome_ll_part1:
                        switch (Constants.isVIP){
                            case 0:
                                if((positon+1)%10==6){
                                    //拦截操作
                                    Intent intent=new Intent(mContext,WebActivity.class);
                                    intent.putExtra("url",adapter.list.get(positon).getUrl());
                                    startActivity(intent);
                                }else {
                                    adapterItemClickEvent(positon);
                                }
                                break;
                            case 1:
                                adapterItemClickEvent(positon);
                                break;
                        }
                        break;
                }
            }
        });

    }

    /**
     * In selection mode a tap toggles chooseState between 1 (not chosen) and 2 (chosen). Rows from
     * the SDK are kept at 1, so collect and delete never pick them up. Outside selection mode the
     * tap highlights the row, stores it as position and plays it.
     */
    private void adapterItemClickEvent(int positon) {
        if (adapter.state != PlayingListAdapter.Choose_State.CLOSE) {
            isMultiple=true;
            if (adapter.list.get(positon).getChooseState()==1) {
                if(adapter.list.get(positon).isFromSDK()){
                    adapter.list.get(positon).setChooseState(1);
                }else {
                    adapter.list.get(positon).setChooseState(2);
                }
            } else if (adapter.list.get(positon).getChooseState()==2) {
                adapter.list.get(positon).setChooseState(1);
            }
            adapter.notifyDataSetChanged();
        }else {
            adapter.updatePlayingPosition(positon);
            position = positon;
            play();
        }
    }

    /**
     * Sends the song at position to the player with its songId as the playing id; the player state
     * comes back later through onEvent and the listener callbacks.
     */
    private void play() {
        PlayEvent playEvent = new PlayEvent();
        playEvent.setAction(PlayEvent.Action.PLAY);
        playEvent.setSong(adapter.list.get(position));
        playEvent.setPlayingId(adapter.list.get(position).getSongId());
        EventBus.getDefault().post(playEvent);
    }
    /**
     * Dims the window to half brightness while the share popup is shown and restores full
     * brightness when it is dismissed.
     */
    private void share() {
        SharePopwindows popwindows = new SharePopwindows(mContext);
        darkenBackground(0.5f);
        popwindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });
        popwindows.showAtLocation(rl_parent, Gravity.BOTTOM, 0, 0);
    }
    /**
     * Checks run in order: no row, then no logged-in user, then selection mode, then single-row
     * collect. In selection mode every row with chooseState 2 is sent in one request. Ids are
     * joined by prefixing each with a comma, so ids a and b give ",a,b", while one id is sent
     * alone. If no row is chosen, no request is made.
     */
    private void collectMusic() {
        if (position==-1) {
            ToastUtils.shortToast(mContext, "请选择歌曲");
        }  else if (loginuser == null) {
            ToastUtils.shortToast(mContext, "请先登录~");
        } else if(isMultiple){
            String songIds = "";
            list_collect_ids.clear();
            for (int i = 0; i < adapter.list.size(); i++) {
                if (adapter.list.get(i).getChooseState()==2) {
                    list_collect_ids.add(adapter.list.get(i).getId());
                }
            }
            if (list_collect_ids.size() != 0) {
                if(list_collect_ids.size()==1){
                    songIds = list_collect_ids.get(0);
                }else {
                    for (int i = 0; i <list_collect_ids.size(); i++) {
                        songIds += "," + list_collect_ids.get(i);
                    }
                }
                postData_collect(songIds);
            }
        }else {
            // Single mode does not call the network here; it posts the "歌曲收藏" string on EventBus.
            // Only the "歌曲收藏-成功" reply is handled in onEvent(String), which marks the row at
            // position.
            if(adapter.list.get(position).isFromSDK()){
                ToastUtils.shortToast(mContext,"超级会员开发中...");
            }else {
                if (adapter.list.get(position).getIsCollected()==null || adapter.list.get(position).getIsCollected()==0) {
                    EventBus.getDefault().post("歌曲收藏");
                } else {
                    ToastUtils.shortToast(mContext, "歌曲已存在我的收藏中");
                }
            }
        }

    }

    /**
     * The download helper gets the user id and token, the song id, a name built as
     * "songName_singerName" and the row id; builder() starts it. Without a logged-in user the
     * login screen is opened instead.
     */
    private void downloadMusic() {
        if (position==-1) {
            ToastUtils.shortToast(mContext, "请选择歌曲");
        } else if (loginuser==null) {
            ToastUtils.shortToast(this, "请先登录~");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            if(adapter.list.get(position).isFromSDK()){
                ToastUtils.shortToast(mContext,"超级会员开发中...");
            }else {
                musicId = adapter.list.get(position).getSongId();
                DownLoadRingOrSongUtils downLoadRingOrSongUtils = new DownLoadRingOrSongUtils(this, loginuser.getId(), loginuser.getSysToken(), musicId, adapter.list.get(position).getSongName() + "_" + adapter.list.get(position).getSingerName(), adapter.list.get(position).getId());
                downLoadRingOrSongUtils.builder();
            }

        }
    }

    /**
     * Deletion removes songs from list, not totalList; totalList and the adapter are rebuilt at
     * the end and the playing row is found again by id.
     */
    private void delMusicFromPlayList() {
        if (position==-1) {
            ToastUtils.shortToast(mContext, "请选择歌曲");
        } else {
            if (isMultiple) {
                // Multi-select walks adapter.list and reads the song id from totalList at the same
                // index. For each chosen row it removes only the first match in list. For non-VIP
                // users the ad slots are skipped, so ads cannot be deleted.
                for (int i = 0; i <adapter.list.size(); i++) {
                    if(Constants.isVIP==0){
                        //非会员，广告删除无效
                        if ((i+1)%10 != 6 && adapter.list.get(i).getChooseState()==2) {
                            String musicId = totalList.get(i).getSongId();
                            for (int j = 0; j < list.size(); j++) {
                                if (musicId.equals(list.get(j).getSongId())) {
                                    list.remove(j);
                                    if (i == position) {
                                        stop();
                                    }
                                    break;
                                }
                            }
                        }
                    }else {
                        //会员广告可删除
                        if (adapter.list.get(i).getChooseState()==2) {
                            String musicId = totalList.get(i).getSongId();
                            for (int j = 0; j < list.size(); j++) {
                                if (musicId.equals(list.get(j).getSongId())) {
                                    list.remove(j);
                                    if (i == position) {
                                        stop();
                                    }
                                    break;
                                }
                            }
                        }
                    }

                }
            } else {
                // Single mode removes every copy of the song at position from list. Decrementing j
                // re-checks the item that shifted into the removed slot, and playback stops in
                // this branch whether or not that song was playing.
                String musicId = totalList.get(position).getSongId();
                for (int j = 0; j < list.size(); j++) {
                    if (musicId.equals(list.get(j).getSongId())) {
                        list.remove(j);
                        j--;//下一条已前移到j
                    }
                }
                stop();
            }
            addAdtoList();
            adapter.addList(totalList);
            position = findPlayingPosition(totalList, getPlayService().getPlayingId());
            adapter.updatePlayingPosition(position);
        }
    }

    /**
     * The reply is posted to handler with what set to MYCOLLECT_NEW.
     */
    private void postData_collect(String songId) {
        NetworkUtils.my_collect_new(this, loginuser.getId(), loginuser.getSysToken(), songId, MYCOLLECT_NEW, handler);
    }

    /**
     * For non-VIP users a row at index 4, 14, 24 … jumps two rows forward, past the ad slot at 5,
     * 15, 25 …. For example, position 14 gives nextPosition 16. On the last row only a toast is
     * shown. With position -1 the next row is 0.
     */
    @Override
    public void next() {
        PlayEvent playEvent = new PlayEvent();
        playEvent.setAction(PlayEvent.Action.NEXT);
        if(position==adapter.list.size()-1){
            ToastUtils.shortToast(PlayActivity.this,"已经是最后一首了");
        }else {
            int nextPosition;
            if (Constants.isVIP == 1) {
                nextPosition=position+1;
            } else {
                if (position % 10 == 4) {
                    nextPosition=position+2;
                } else {
                    nextPosition=position+1;
                }
            }
            playEvent.setQueueIndex(nextPosition);
            playEvent.setPlayingId(adapter.list.get(nextPosition).getSongId());
            EventBus.getDefault().post(playEvent);
        }
    }

    @Override
    public void prev() {
        PlayEvent playEvent = new PlayEvent();
        playEvent.setAction(PlayEvent.Action.PREVIOES);
        // On the first row, or with no row playing (-1), only a toast is shown and no event is
        // posted.
        if(position<=0){
            ToastUtils.shortToast(PlayActivity.this,"已经是第一首了");
        }else {
            int prevPosition;
            if (Constants.isVIP == 1) {
                prevPosition=position-1;
            } else {
                // Mirrors next(): from index 6, 16, 26 … the ad slot just above is skipped, so 16
                // goes back to 14.
                if (position % 10 == 6) {
                    prevPosition=position-2;
                } else {
                    prevPosition=position-1;
                }
            }
            playEvent.setQueueIndex(prevPosition);
            playEvent.setPlayingId(adapter.list.get(prevPosition).getSongId());
            EventBus.getDefault().post(playEvent);
        }
    }


    /**
     * The logged-in user is read again on every click, so collect and download see a login made on
     * another screen.
     */
    @Override
    public void onClick(View view) {
        loginuser = MyApplication.getInstance().readLoginUser();
        switch (view.getId()) {
            case R.id.top_rl_back:
                onBackPressed();
                overridePendingTransition(0, R.anim.fragment_slide_down);
                break;
            case R.id.top_tv_right:
                // The text of the right-hand button holds the mode: "选择" opens selection mode and
                // shows the select-all button, "取消" closes it and resets select-all. Changing
                // these strings changes the behaviour.
                if ("选择".equals(tv_top_right.getText().toString())) {
                    adapter.ChooseMusic(PlayingListAdapter.Choose_State.BEGIN);
                    tv_top_choose_all.setVisibility(View.VISIBLE);
                    tv_top_right.setText("取消");
                    isMultiple=true;
                } else if ("取消".equals(tv_top_right.getText().toString())) {
                    adapter.ChooseMusic(PlayingListAdapter.Choose_State.CLOSE);
                    tv_top_choose_all.setVisibility(View.GONE);
                    tv_top_right.setText("选择");
                    tv_top_choose_all.setText("全选");
                    isMultiple=false;
                }
                break;
            case R.id.top_tv_choose_all:
                // Select-all works the same way: the button text decides whether every row is
                // chosen or cleared, and it then flips to the other label.
                if ("全选".equals(tv_top_choose_all.getText().toString())) {
                    adapter.ChooseMusic(PlayingListAdapter.Choose_State.ALL_CHOOSE);
                    tv_top_choose_all.setText("全不选");
                } else if ("全不选".equals(tv_top_choose_all.getText().toString())) {
                    adapter.ChooseMusic(PlayingListAdapter.Choose_State.NO_CHOOSE);
                    tv_top_choose_all.setText("全选");
                }
                break;
            case R.id.play_rl_share:
                share();
                break;
            case R.id.play_rl_collect:
                collectMusic();
                break;
            case R.id.play_rl_del:
                delMusicFromPlayList();
                break;
            case R.id.play_rl_download:
                if(isMultiple){
                    ToastUtils.shortToast(mContext,"暂不支持多选下载");
                }else {
                    downloadMusic();
                }
                break;
            case R.id.iv_play_prev:
                prev();
                break;
            case R.id.iv_play_play:
                getPlayService().playPause();
                break;
            case R.id.iv_play_next:
                next();
                break;
        }

    }
    /**
     * 处理播放事件
     *
     * @param playEvent
     */
    public void onEvent(PlayEvent playEvent) {
        // Every case resets the progress ring. NEXT and PREVIOES also find the new row by the
        // event's playing id, so position stays in step with next() and prev(). IDLE clears the
        // highlighted row and sets position to -1, so collect, download and delete show "请选择歌曲".
        switch (playEvent.getAction()) {
            case PLAY:
                //播放
                iv_play_play.setProgress(0);
                iv_play_play.setStatus(PlayProgressBarView.Status.End);
                break;
            case NEXT:
            case PREVIOES:
                //下一首，上一首
                iv_play_play.setProgress(0);
                iv_play_play.setStatus(PlayProgressBarView.Status.End);
                position = findPlayingPosition(totalList, playEvent.getPlayingId());
                adapter.updatePlayingPosition(position);
                break;
            case ERROR:
                //播放异常
                iv_play_play.setProgress(0);
                iv_play_play.setStatus(PlayProgressBarView.Status.End);
                break;
            case IDLE:
                //未在播放
                position=-1;
                adapter.updatePlayingPosition(position);
                iv_play_play.setProgress(0);
                iv_play_play.setStatus(PlayProgressBarView.Status.End);
                tv_top_title.setText("未播放");
                break;
        }
    }

    /**
     * Marks the row at position as collected in both the adapter list and totalList, which relies
     * on both lists having the same index for that row.
     */
    public void onEvent(String result) {
        switch (result) {
            case "歌曲收藏-成功":
                adapter.list.get(position).setIsCollected(1);
                totalList.get(position).setIsCollected(1);
                break;
        }
    }

    @Override
    public void onChange(MusicAndAdInfo music) {
        onChangePlayBarData(music);

    }

    @Override
    public void onPlayerStart() {
        iv_play_play.setStatus(PlayProgressBarView.Status.Starting);
    }

    @Override
    public void onPlayerPause() {
        iv_play_play.setStatus(PlayProgressBarView.Status.End);

    }

    /**
     * Each progress report from the service sets the ring's maximum to the duration and its value
     * to the played time.
     */
    @Override
    public void onPublish(int progress, int duration) {
        iv_play_play.setMax(duration);
        iv_play_play.setProgress(progress);
        Log.i("hong-playing","11111111111111111111111111111111");
    }

    @Override
    public void onMusicListUpdate(List<MusicAndAdInfo> musicList) {

        ToastUtils.shortToast(mContext,"List.size="+musicList.size());
        adapter.addList(musicList);

    }

    /**
     * Called on resume and on every song change. For one specific song name, the play, previous
     * and next buttons stop taking clicks; any other song enables them again. The ring shows
     * Starting while playing and End while paused, and keeps its old status in any other state. A
     * null song leaves the bar unchanged.
     */
    private void onChangePlayBarData(MusicAndAdInfo music) {
        if (music!=null) {
            if("Guts Music".equals(music.getSongName())){
                iv_play_play.setClickable(false);
                iv_play_prev.setClickable(false);
                iv_play_next.setClickable(false);
            }else {
                iv_play_play.setClickable(true);
                iv_play_prev.setClickable(true);
                iv_play_next.setClickable(true);
            }
            tv_top_title.setText(music.getSongName()+"("+music.getSingerName()+")");
            if (getPlayService().isPlaying()) {
                iv_play_play.setStatus(PlayProgressBarView.Status.Starting);
            } else if (getPlayService().isPausing()) {
                iv_play_play.setStatus(PlayProgressBarView.Status.End);
            }
            iv_play_play.setMax((int) getPlayService().getDuration());
            iv_play_play.setProgress((int) getPlayService().getCurrentPosition());
        }
    }


    /**
     * Handles the collect reply, parsed from the "result" string in the message bundle. On success
     * it marks chosen rows (chooseState 2) as collected in the adapter and totalList. It then
     * marks the matching ids in the cached history and saves it back. If the playing song was
     * among them, it also marks that song in the service's playing list. A reply without success
     * changes nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            Log.i("hong-播放器","收藏= "+result);
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what) {
                case MYCOLLECT_NEW:
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        isCollect = true;
                        for (int i = 0; i < adapter.list.size(); i++) {
                            if (adapter.list.get(i).getChooseState()==2) {
                                adapter.list.get(i).setIsCollected(1);
                                totalList.get(i).setIsCollected(1);
                            }
                        }
                        // This is the cached history read fresh, a local list that hides the field
                        // of the same name; it is what gets saved back below.
                        List<MusicAndAdInfo> list = MyApplication.mCache.getAsObjectList("播放记录", MusicAndAdInfo.class);
                        for (int i = 0; i < list_collect_ids.size(); i++) {
                            String id = list_collect_ids.get(i);
                            for(int j=0;j<list.size();j++){
                                if(id.equals(list.get(j).getId())){
                                    list.get(j).setIsCollected(1);
                                }
                            }
                        }
                        MyApplication.mCache.put("播放记录",list);
                        if(list_collect_ids.contains(getPlayService().getPlayingMusic().getId())){
                            getPlayService().getPlayingMusicList().get(getPlayService().getPlayingPosition()).setIsCollected(1);
                        }
                        ToastUtils.shortToast(mContext, "收藏成功");
                    }
                    break;
            }
        }
    };
    /**
     * Appends to list rather than replacing it, so this is only called while totalList is empty,
     * which onResume checks first.
     */
    private void getPlayedList() {
        List<MusicAndAdInfo> infoList = MyApplication.mCache.getAsObjectList("播放记录", MusicAndAdInfo.class);
        list.addAll(infoList);
    }

    /**
     * Non-VIP users with cached ads get an ad whenever totalList is about to reach an index of 5,
     * 15, 25 …. The ad is taken from list_ad at ((size+1)/10) % list_ad.size(), so index 5 takes
     * ad 0 and index 15 takes ad 1. With a single ad, every slot takes ad 0. Decrementing i makes
     * the same song be added on the next pass. Ads are only placed before a song, so 5 songs give
     * no ad and 6 songs give an ad at index 5.
     */
    private void addAdtoList() {
        if (Constants.isVIP == 1) {
            totalList.clear();
            totalList.addAll(list);
            Log.i("hong-search","- - - - 无广告- - - - - ");
        } else {
            totalList.clear();
            List<MusicAndAdInfo> list_ad = MyApplication.mCache.getAsObjectList("广告数据", MusicAndAdInfo.class);
            if (list_ad.size() == 0) {
                totalList.clear();
                totalList.addAll(list);
            } else {
                for (int i = 0; i < list.size(); i++) {
                    Log.e("hong","i="+i);
                    if ((totalList.size() + 1) % 10 == 6) {
                        totalList.add(list_ad.get(((totalList.size() + 1) / 10) % list_ad.size()));
                        i=i-1;
                    } else {
                        totalList.add(list.get(i));
                    }
                }
                Log.i("hong-search","- - - - 有广告- - - - - ");
            }
        }
    }
    /**
     * Closes selection mode and saves list back under "播放记录", so deletions made here last after
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        adapter.ChooseMusic(PlayingListAdapter.Choose_State.CLOSE);
        isMultiple=true;
        overridePendingTransition(0, R.anim.fragment_slide_down);
        MyApplication.mCache.put("播放记录",list);
        this.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
