/*
 * Drives a RecyclerView list of songs in which one row at a time can be prepared, played and
 * paused, with its audio fetched and cached on external storage before playback. A tap on a row's
 * main area (ll_part1) records the row in mpos and cur_position and sets isPlay to -1. It then
 * either plays the cached file through MusicPlayService, or fetches a URL on a worker thread,
 * after which the row's Handler queues a DownloadManager request and a broadcast receiver starts
 * playback on completion. Binding reads the shared isPlay code only for the mpos row, so every
 * state change must be followed by notifyDataSetChanged before it shows. The adapter fields, the
 * static Constants and HandlerUtils progress, and the player's single completion listener are
 * state that all holders share.
 */
package com.dorsarex.music.ui.adapter;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cmsc.cmmusic.common.OnlineListenerMusicInterface;
import com.cmsc.cmmusic.common.VibrateRingManagerInterface;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.StreamRsp;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.constant.MusicControl;
import com.dorsarex.music.constant.RingTypeConstants;
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.utils.FileSizeUtil;
import com.dorsarex.music.utils.FileUtil;
import com.dorsarex.music.utils.HandlerUtils;
import com.dorsarex.music.utils.StringUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.DownProgressView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holders read and write the adapter's fields directly. The only per-row state is each
 * MusicAndAdInfo click flag, which locks the row being prepared or played against repeat taps.
 */
public class TabSettingCaiLingListAdapter extends RecyclerView.Adapter<TabSettingCaiLingListAdapter.MyViewHolder> {

    /**
     * addList stores the caller's list itself rather than a copy of it, so changes the caller
     * makes later show on the next bind; getItemCount treats null as empty.
     */
    public List<MusicAndAdInfo> list = new ArrayList<>();

    private boolean isClick = true;

    private Context context;
    onItemClickListen onItemClickListen;
    private OnItemClickListener onItemClickListener;
    private MusicControl music;
    private MyApplication application;
    /**
     * Read once when the adapter is built. If nobody is logged in at that moment, binding never
     * sets the collect label or icon, even after a later login.
     */
    private UserInfo loginuser = MyApplication.getInstance().readLoginUser();
    int progress;
    /**
     * Position of the row whose playback state is drawn. -1 means no row is selected, so every row
     * binds in its idle look.
     */
    int mpos = -1;

    private static final int PROGRESS_CIRCLE_STARTING = 0x110;
    private static final int DOWNLOAD_RING = 0x120;

    /**
     * Drives the progress ring of the selected row. Binding in states 1 and 2 replaces it with one
     * tied to the freshly bound view, because a rebind may give the row a different recycled view.
     */
    public HandlerUtils handlerUtils;
    /**
     * Row that the current preparation belongs to. The handler drops fetched URLs for any other
     * row, and the download receiver plays and names the song of this row.
     */
    public int cur_position;
    /**
     * -2 is the start value. Like -1, 4 and 6, it skips the player reset when a row is tapped.
     */
    public int isPlay = -2;//-1：准备歌曲；0：播放完成；1：正在播放；2：暂停播放；4：播放出错，重置；6：下载完成；5:下载暂停
    /**
     * path is the location that is size-checked and handed to the service; songLocation is used
     * only for the existence check on tap.
     */
    private String path, songLocation;

    public DownloadManager downloadManager;
    public String downUrl;
    /**
     * Id of the most recently queued download. The receiver reads it when a broadcast arrives, so
     * only the latest download's status is acted on.
     */
    public long down_Id;
    private DownloadManager.Request request;
    private IntentFilter intentFilter;
    /**
     * Created on the first download and reused afterwards, so every register and unregister call
     * refers to the same object.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * File name for the current row, set on each tap. It is used for the cache check, as the
     * download destination and for the path checked on completion.
     */
    private String songName;

    public DownProgressView.StateProgressListner stateProgressListner;

    public TabSettingCaiLingListAdapter(Context context) {
        this.context = context;

    }

    public void setOnItemClickListen(onItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the whole list and rebinds every row. mpos and isPlay are kept, so a new list shows
     * the old playback look at the same position.
     */
    public void addList(List<MusicAndAdInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder's constructor also re-sets the shared player's completion listener.
        MyViewHolder holder = new MyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_tab_homepage_list, parent, false)
                , onItemClickListener, stateProgressListner);

        return holder;
    }

    /**
     * Binds the title, singer and collect state, then a playback look chosen only by whether
     * position equals mpos, and wires the click handlers. It runs on every notifyDataSetChanged,
     * so these state branches are how the rest of the class shows its changes.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv_title.setText(list.get(position).getSongName());
        holder.tv_singername.setText(list.get(position).getSingerName());
        if (loginuser != null) {
            if (list.get(position).getIsCollected() == 0) {
                holder.tv_collect.setText("收藏");
                holder.iv_collect.setImageResource(R.drawable.bf_sc_icon_40);
            } else if (list.get(position).getIsCollected() == 1) {
                holder.tv_collect.setText("已收藏");
                holder.iv_collect.setImageResource(R.drawable.bf_sc_icon_30);
            }
        }

        if (position == mpos) {
            // Playing. The previous HandlerUtils is stopped before a new one is created for this
            // view; otherwise the earlier one would keep sending progress messages alongside the
            // new one.
            if (isPlay == 1) {
                holder.ll_part2.setVisibility(View.VISIBLE);
                holder.iv_gif.setVisibility(View.GONE);
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.GONE);
                holder.ll_part1.setClickable(false);
                holder.iv_play.setStatus(DownProgressView.Status.Starting);
                holder.iv_play.setClickable(true);
                if (handlerUtils != null) {
                    Log.i("hong-test-position", "asdasdaad");
                    handlerUtils.removeMessages();
                }
                handlerUtils = new HandlerUtils(holder.iv_play);
                handlerUtils.sendMessages();
            } else if (isPlay == 2) {
                holder.ll_part2.setVisibility(View.VISIBLE);
                holder.iv_gif.setVisibility(View.GONE);
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.GONE);
                holder.ll_part1.setClickable(false);
                holder.iv_play.setStatus(DownProgressView.Status.End);
                holder.iv_play.setProgress(HandlerUtils.cur_progress);
                handlerUtils = new HandlerUtils(holder.iv_play);
                Log.i("hong-test-position", "asdasd123546789");
            } else if (isPlay == 4) {      //4：播放出错，重置
                holder.tv_num.setVisibility(View.GONE);
                holder.iv_gif.setVisibility(View.GONE);
                holder.iv_play.setClickable(false);
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.iv_play.setStatus(DownProgressView.Status.End);
                holder.ll_part2.setVisibility(View.VISIBLE);

            } else if (isPlay == 5) { //下载暂停
                holder.ll_part2.setVisibility(View.GONE);
                holder.iv_play.setVisibility(View.GONE);
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.iv_gif.setVisibility(View.GONE);
                holder.iv_play.setStatus(DownProgressView.Status.End);
                // handlerUtils exists from an earlier bind in state 1 or 2, unless the row was
                // stopped while its clip was still being fetched.
                if (handlerUtils != null) {
                    handlerUtils.removeMessages();
                }
                list.get(position).setClick(true);
            } else if (isPlay == 6) {      //下载完成
                holder.ll_part2.setVisibility(View.GONE);
                holder.iv_play.setVisibility(View.GONE);
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.iv_gif.setVisibility(View.GONE);
                holder.ll_part1.setClickable(true);
                list.get(cur_position).setClick(true);


            } else if (isPlay == -1) {
                holder.ll_part2.setVisibility(View.VISIBLE);
                holder.iv_play.setVisibility(View.GONE);
                holder.iv_gif.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.GONE);
                holder.ll_part1.setClickable(false);
                Glide.with(context).load(R.drawable.gif2)
                        .asGif()
                        .into(holder.iv_gif);
            }

        } else {
            // Every unselected row shows its number and an idle ring, so a recycled view drops the
            // playback look of the row it held before.
            holder.ll_part2.setVisibility(View.GONE);
            holder.iv_play.setVisibility(View.GONE);
            holder.tv_num.setVisibility(View.VISIBLE);
            holder.iv_gif.setVisibility(View.GONE);
            holder.iv_play.setStatus(DownProgressView.Status.End);
        }

        // The button's status, not isPlay, decides between pause and resume. From state 0 the clip
        // is replayed with onPlay and from 2 it continues with onContinue; with any other code
        // only the ring restarts.
        holder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.iv_play.getStatus() == DownProgressView.Status.Starting) {   //暂停
                    holder.iv_play.setStatus(DownProgressView.Status.End);
                    handlerUtils.removeMessages();
                    music.onPause();
                    isPlay = 2;
                } else if (isPlay != 4) {
                    holder.iv_play.setStatus(DownProgressView.Status.Starting);
                    handlerUtils.sendMessages();
                    if (isPlay == 0) {  //完成
                        music.onPlay();
                        isPlay = 1;
                        Log.e("hong", "000");
                    } else if (isPlay == 2) { //暂停-继续
                        music.onContinue();
                        isPlay = 1;
                        Log.e("hong", "111");
                    }
                }
            }

        });

        // Starting a row. The tap is ignored while the row's click flag is false, which is how the
        // row being prepared or played blocks repeat taps.
        holder.ll_part1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (list.get(position).isClick()) {
                    onItemClickListen.onItemClick(holder.ll_part1, holder.getLayoutPosition());
                    Log.e("hong", "play===Click");
                    // For codes other than -1, -2, 4 and 6 the player is reset and the ring
                    // stopped before the new row is prepared.
                    if (isPlay != -1 && isPlay != -2 && isPlay != 4 && isPlay != 6) {
                        music.onReset();
                        // State 5 has no progress handler when the row was stopped before its clip
                        // came back.
                        if (handlerUtils != null) {
                            handlerUtils.removeMessages();
                        }
                    }
                    isPlay = -1;
                    mpos = position;
                    cur_position = position;
                    // Rebinds at once so the tapped row shows the preparing gif and the previous
                    // row returns to idle.
                    notifyDataSetChanged();
                    // Non-VIP users get the clip name and VIP users the full-song name, so the two
                    // are cached as separate files; a song titled A with isVIP 0 becomes
                    // "A-试听片段.mp3".
                    if (Constants.isVIP == 0) {
                        songName = list.get(position).getSongName() + "-试听片段.mp3";
                    } else {
                        songName = list.get(position).getSongName() + "-试听全曲.mp3";
                    }
                    songLocation = context.getExternalFilesDir(null) + "/song/" + songName;
                    Log.e("hong-download", "歌曲位置songLocation=" + songLocation);
                    // Locks the tapped row and unlocks every other one. For example, with three
                    // rows and a tap on row 1, rows 0 and 2 become tappable and row 1 does not.
                    list.get(cur_position).setClick(false);
                    for (int i = 0; i < list.size(); i++) {
                        if (i != cur_position) {
                            list.get(i).setClick(true);
                        }
                    }

                    // With no cached file, the URL is fetched on a background thread, and the
                    // result is passed to holder.handler as DOWNLOAD_RING with the row's position.
                    // Non-VIP requests a prelisten result; VIP requests a stream.
                    if (!FileUtil.fileIsExists(songLocation)) {
                        if (Constants.isVIP == 0) {
                            new Thread() {
                                @Override
                                public void run() {
                                    DownloadResult downloadResult = VibrateRingManagerInterface.getRingPrelisten(context, list.get(position).getSongId());
                                    holder.handler.obtainMessage(DOWNLOAD_RING, position, 0, downloadResult).sendToTarget();
                                }
                            }.start();

                        } else {
                            new Thread() {
                                @Override
                                public void run() {
                                    StreamRsp s = OnlineListenerMusicInterface.getStream(context, list.get(position).getSongId(), "0");
                                    holder.handler.obtainMessage(DOWNLOAD_RING, position, 0, s).sendToTarget();
                                }
                            }.start();
                        }

                    } else {
                        // Cached file found. A size below 1024, as FileSizeUtil reports it, counts
                        // as broken, so the file is deleted and the row goes to state 4 instead of
                        // playing.
                        path = String.valueOf(context.getExternalFilesDir("song/" + songName));
                        Log.e("hong-download", "path=" + path);
                        Log.e("hong_play","歌曲大小size="+FileSizeUtil.getAutoFileOrFilesSize(path));
                        if (FileSizeUtil.getAutoFileOrFilesSize(path) < 1024) {
                            Log.e("hong_play","歌曲文件错误");
                            File file = new File(path);
                            file.delete();
                            isPlay = 4;
                            ToastUtils.shortToast(context, "歌曲文件有误，请反馈给我们~");
                        } else {
                            Log.e("hong_play","已存在歌曲");
                            isPlay = 1;
                            // The ring is stopped and the shared progress cleared, so progress for
                            // the new file starts from the beginning.
                            if (handlerUtils != null) {
                                handlerUtils.removeMessages();
                                HandlerUtils.setCur_progress(-1);
                            }
                            // The shared Constants tell other parts of the app what is now
                            // playing; the service is given the file path with play_msg 0.
                            Constants.SetCaiLing_PlayLocation = 0;
                            Constants.CurSingger = null;
                            Constants.CurSongName = null;
                            Constants.CurSongName = list.get(cur_position).getSongName();
                            Constants.CurSingger = list.get(cur_position).getSingerName();
                            Intent intent = new Intent(context, MusicPlayService.class);
                            intent.putExtra("path", path);
                            intent.putExtra("play_msg", 0);
                            context.startService(intent);
                        }
                        // Relocks the row after either outcome and rebinds it to show state 1 or
                        // 4.
                        list.get(cur_position).setClick(false);
                        for (int i = 0; i < list.size(); i++) {
                            if (i != cur_position) {
                                list.get(i).setClick(true);
                            }
                        }
                        notifyDataSetChanged();

                    }
                }
            }
        });

        // Row numbers are 1-based, so position 0 shows "1". The ad views are always hidden in this
        // list.
        holder.tv_num.setText("" + (position + 1));
        holder.rl_songinfo.setVisibility(View.VISIBLE);
        holder.rl_ad.setVisibility(View.GONE);
        holder.iv_ad.setVisibility(View.GONE);
        // Share, set and download pause any playback and set state 2, so the play button offers to
        // resume afterwards. Both happen only once a HandlerUtils exists, as state 2 needs one.
        holder.rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListen.onItemClick(holder.rl_share, holder.getLayoutPosition());

                holder.iv_play.setStatus(DownProgressView.Status.End);
                if (handlerUtils != null) {
                    handlerUtils.removeMessages();
                    music.onPause();
                    isPlay = 2;
                }
            }
        });
        holder.rl_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListen.onItemClick(holder.rl_set, holder.getLayoutPosition());
                holder.iv_play.setStatus(DownProgressView.Status.End);
                if (handlerUtils != null) {
                    handlerUtils.removeMessages();
                    music.onPause();
                    isPlay = 2;
                }
            }
        });
        // Collect only forwards the click. The label and icon change once the list's isCollected
        // values change and the row is rebound.
        holder.rl_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListen.onItemClick(holder.rl_collect, holder.getLayoutPosition());
            }
        });
        holder.rl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListen.onItemClick(holder.rl_download, holder.getLayoutPosition());
                holder.iv_play.setStatus(DownProgressView.Status.End);
                if (handlerUtils != null) {
                    handlerUtils.removeMessages();
                    music.onPause();
                    isPlay = 2;
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        return (list == null || list.size() == 0) ? 0 : list.size();
    }

    /**
     * Holds one row's views and the Handler that receives the URL fetched for that row; all
     * playback state it touches belongs to the adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_num;
        private TextView tv_title;
        private TextView tv_singername;
        private TextView tv_time;
        private TextView tv_playtimes;
        private TextView tv_ad;
        private TextView tv_collect;
        private ImageView iv_collect;
        private ImageView iv_ad;
        private RelativeLayout rl_songinfo, rl_ad, rl_share, rl_download, rl_set, rl_collect;
        private LinearLayout ll_part1;
        private LinearLayout ll_part2;

        private ImageView iv_gif;
        private DownProgressView iv_play;


        public MyViewHolder(View itemView, OnItemClickListener onItemClickListener, DownProgressView.StateProgressListner stateProgressListner) {
            super(itemView);
            tv_num = Utils.findViewsById(itemView, R.id.item_tabhome_tv_num);
            tv_title = Utils.findViewsById(itemView, R.id.item_tabhome_tv_title);
            tv_singername = Utils.findViewsById(itemView, R.id.item_tabhome_tv_singername);
            tv_time = Utils.findViewsById(itemView, R.id.item_tabhome_tv_time);
            tv_playtimes = Utils.findViewsById(itemView, R.id.item_tabhome_tv_playtimes);
            tv_ad = Utils.findViewsById(itemView, R.id.item_tabhome_tv_ad);
            tv_collect = Utils.findViewsById(itemView, R.id.item_tabhome_tv_collect);
            iv_collect = Utils.findViewsById(itemView, R.id.item_tabhome_iv_collect);
            iv_ad = Utils.findViewsById(itemView, R.id.item_tabhome_iv_ad);
            rl_songinfo = Utils.findViewsById(itemView, R.id.item_tabhome_rl_songinfo);
            rl_ad = Utils.findViewsById(itemView, R.id.item_tabhome_rl_ad);
            rl_share = Utils.findViewsById(itemView, R.id.item_tabhome_rl_share);
            rl_collect = Utils.findViewsById(itemView, R.id.item_tabhome_rl_collect);
            rl_set = Utils.findViewsById(itemView, R.id.item_tabhome_rl_set);
            rl_download = Utils.findViewsById(itemView, R.id.item_tabhome_rl_download);

            ll_part1 = Utils.findViewsById(itemView, R.id.item_tabhome_ll_part1);
            ll_part2 = Utils.findViewsById(itemView, R.id.item_tabhome_ll_part2);

            iv_gif = Utils.findViewsById(itemView, R.id.item_tabhome_iv_gif);
            iv_play = Utils.findViewsById(itemView, R.id.item_tabhome_iv_play);

            // MediaPlayer keeps a single completion listener, so each new holder replaces the
            // previous one with the same code. In loop mode the state stays 1; otherwise it
            // becomes 0 and a finish event is posted. Neither case rebinds the list.
            MusicPlayService.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (RingTypeConstants.isLoopPlay) {
                        isPlay = 1;
                    } else {
                        isPlay = 0;
                        EventBus.getDefault().post(Constants.NotifyPlayFinish);
                    }
                }
            });
            // The player controls come from the application object, so every holder shares the
            // same music instance.
            application = (MyApplication) context.getApplicationContext();
            music = application.music;
        }


        /**
         * Created on the thread that builds the holder, so messages sent by the worker threads are
         * handled there, where views and the list are updated.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DownloadResult result = null;
                StreamRsp streamRsp = null;
                switch (msg.what) {
                    case DOWNLOAD_RING:
                        // A result for a row tapped before the current one is dropped, so it is
                        // not saved under the current row's file name.
                        if (msg.arg1 != cur_position) {
                            break;
                        }
                        // The reply's type follows the same isVIP test that chose the request:
                        // DownloadResult for non-VIP users, StreamRsp for VIP users.
                        if (Constants.isVIP == 0) {
                            result = (DownloadResult) msg.obj;
                        } else {
                            streamRsp = (StreamRsp) msg.obj;
                        }
                        // A null reply goes to the final else branch. An empty URL shows a toast,
                        // sets state 4, keeps the row locked and unlocks the others.
                        if (result != null || streamRsp != null) {
                            downUrl = null;
                            if(Constants.isVIP == 0){
                                if (StringUtils.isEmpty(result.getDownUrl())){
                                    ToastUtils.shortToast(context, "试听地址有误，请联系我们");
                                    isPlay = 4;
                                    list.get(cur_position).setClick(false);
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i != cur_position) {
                                            list.get(i).setClick(true);
                                        }
                                        Log.i("hong-Click", i + " " + list.get(i).isClick());
                                    }
                                    notifyDataSetChanged();
                                    break;
                                }else {
                                    downUrl = result.getDownUrl();
                                }
                            }else {
                                if (StringUtils.isEmpty(streamRsp.getStreamUrl())){
                                    ToastUtils.shortToast(context, "试听地址有误，请联系我们");
                                    isPlay = 4;
                                    list.get(cur_position).setClick(false);
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i != cur_position) {
                                            list.get(i).setClick(true);
                                        }
                                        Log.i("hong-Click", i + " " + list.get(i).isClick());
                                    }
                                    notifyDataSetChanged();
                                    break;
                                }else {
                                    downUrl = streamRsp.getStreamUrl();
                                }
                            }
                                Log.i("hong-download", "downUrl=" + downUrl);

                                // The download lands in the song folder of the app's external
                                // files dir under songName, which is where the cache check on a
                                // later tap looks.
                                request = new DownloadManager.Request(Uri.parse(downUrl));
                                //设置下载状态显示在状态栏，以及下载路径
                                request.setDestinationInExternalFilesDir(context, "song", songName);
                                // The notification appears only when the download completes;
                                // Wi-Fi, mobile, metered and roaming networks are all allowed.
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
//通过WIFI或者蜂窝网络下载
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                request.setAllowedOverMetered(true);

                                // 允许漫游时下载
                                request.setAllowedOverRoaming(true);

                                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                down_Id = downloadManager.enqueue(request);
                                Constants.PLAY_STATE = 0;
                                // The receiver is built once and reused. Any earlier registration
                                // is dropped before it is registered for this enqueue, and it is
                                // unregistered once a completion or failure is handled.
                                if (broadcastReceiver == null) {
                                    intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                                    broadcastReceiver = new BroadcastReceiver() {
                                        @Override
                                        public void onReceive(Context context, Intent intent) {
                                            // The receiver works the same way for any broadcast,
                                            // since it looks up the status by id instead of
                                            // reading the intent's extras.
                                            DownloadManager.Query query = new DownloadManager.Query();
                                            // The query reads the status of down_Id, the download of
                                            // the current row, whichever download the broadcast is
                                            // for, so an earlier row's completion is not taken for it.
                                            query.setFilterById(down_Id);
                                            Cursor cursor = downloadManager.query(query);
                                            // Only the row for down_Id is read. Paused, pending
                                            // and running statuses are ignored, and the receiver
                                            // stays registered for the next broadcast.
                                            if (cursor.moveToFirst()) {
                                                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                                                switch (status) {

                                                    case DownloadManager.STATUS_PAUSED:
                                                    case DownloadManager.STATUS_PENDING:
                                                    case DownloadManager.STATUS_RUNNING:

                                                        break;

                                                    case DownloadManager.STATUS_SUCCESSFUL:
                                                        // When the state is not 6, a success runs the same
                                                        // size check, progress reset and service start as a
                                                        // tap on a cached file, then relocks the row.
                                                        if(isPlay != 6) {
                                                            Log.e("hong-download", "下载完成");
                                                            path = String.valueOf(context.getExternalFilesDir("song/" + songName));
                                                            Log.e("hong-download", "path=" + path);
                                                            if (FileSizeUtil.getAutoFileOrFilesSize(path) < 1024) {
                                                                File file = new File(path);
                                                                file.delete();
                                                                isPlay = 4;
                                                                ToastUtils.shortToast(context, "资源有误，请反馈给我们~");
                                                            } else {
                                                                isPlay = 1;
                                                                if (handlerUtils != null) {
                                                                    handlerUtils.removeMessages();
                                                                    HandlerUtils.setCur_progress(-1);
                                                                }
                                                                Constants.SetCaiLing_PlayLocation = 0;
                                                                Constants.CurSingger = null;
                                                                Constants.CurSongName = null;
                                                                Constants.CurSongName = list.get(cur_position).getSongName();
                                                                Constants.CurSingger = list.get(cur_position).getSingerName();
                                                                Intent intent1 = new Intent(context, MusicPlayService.class);
                                                                intent1.putExtra("path", path);
                                                                intent1.putExtra("play_msg", 0);
                                                                context.startService(intent1);
                                                            }
                                                            list.get(cur_position).setClick(false);
                                                            for (int i = 0; i < list.size(); i++) {
                                                                if (i != cur_position) {
                                                                    list.get(i).setClick(true);
                                                                }
                                                            }
                                                            // Unregistered before rebinding, so broadcasts from
                                                            // other downloads are ignored until the next enqueue
                                                            // registers the receiver again.
                                                            unregisterReceiverSafe(broadcastReceiver);
                                                            notifyDataSetChanged();

                                                        }
                                                        break;

                                                    case DownloadManager.STATUS_FAILED:
                                                        // A failed download ends in the error state 4,
                                                        // as a broken file does.
                                                        if (isPlay != 6) {
                                                            isPlay = 4;
                                                            ToastUtils.shortToast(context, "资源有误，请反馈给我们~");
                                                            unregisterReceiverSafe(broadcastReceiver);
                                                            notifyDataSetChanged();
                                                        }
                                                        break;

                                                }
                                            }
                                            // The cursor is closed on every path through the
                                            // query, including when it has no rows.
                                            cursor.close();


                                        }
                                    };
                                }
                                // Unregistering first keeps the receiver registered only once,
                                // even while an earlier download is still pending.
                                unregisterReceiverSafe(broadcastReceiver);
                                context.registerReceiver(broadcastReceiver, intentFilter);

                            }
                        else {
                            // A null reply ends in state 4 without changing the click flags, so
                            // the row stays locked.
                            ToastUtils.shortToast(context, "资源有误，请反馈");
                            isPlay = 4;
                            notifyDataSetChanged();
                        }

                    default:
                        break;
                }

            }
        };


    }

    /**
     * Called both before each registration and after each handled outcome, so it often runs for a
     * receiver that is not registered. The exception Android throws then is only logged.
     */
    private void unregisterReceiverSafe(BroadcastReceiver broadcastReceiver) {
        try {
            context.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.i("hong-download", "Exception＝" + e.getMessage());
        }
    }

    /**
     * Receives taps on the row's main area and on its share, set, collect and download areas,
     * together with the holder's layout position.
     */
    public interface onItemClickListen {
        void onItemClick(View view, int position);
    }


}
