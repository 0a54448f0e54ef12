/*
 * Binds a list of MusicAndAdInfo rows to a RecyclerView and plays a preview for one selected row
 * at a time. Tapping a row's main area makes it current (mpos and cur_position) and shows a
 * loading GIF. If a cached file exists under the app's external "song" directory, it is handed to
 * MusicPlayService. Otherwise a clip URL is fetched on a worker thread, passed to the holder's
 * Handler and enqueued with DownloadManager, and a completion broadcast starts playback. One
 * integer, isPlay, is written by the bind code, the click listeners, the handler, the receiver and
 * the player's completion listener; each change that should show is followed by
 * notifyDataSetChanged so the current row is redrawn. onItemClickListen must be set before any
 * row, share, set, collect or download tap, because those taps call it without a null check.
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

public class TabSettingRingListAdapter extends RecyclerView.Adapter<TabSettingRingListAdapter.MyViewHolder> {
    /**
     * Public and replaced as a whole by addList; getItemCount treats null as empty. The per-item
     * click flags set below are written on the objects in this list.
     */
    public List<MusicAndAdInfo> list = new ArrayList<>();
    private boolean isClick = true;
    private OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * Taken from the application in the holder constructor, so it is null until the first holder
     * exists; click handlers only run on bound holders, by which time it is set.
     */
    private MusicControl music;
    private MyApplication application;
    /**
     * Position of the one row drawn from isPlay; -1, the start value, matches no position, so
     * every row gets the idle layout.
     */
    int mpos = -1;
    /**
     * Read once when the adapter is built; the collect label and icon are only written while this
     * is non-null.
     */
    private UserInfo loginuser = MyApplication.getInstance().readLoginUser();
    int progress;
    /**
     * Row whose fetch, download or playback is in progress. The handler compares msg.arg1 with it,
     * and the receiver uses it to name the now-playing song and reset click flags.
     */
    public int cur_position;
    public long down_Id;
    private IntentFilter intentFilter;
    private BroadcastReceiver broadcastReceiver;
    private static final int PROGRESS_CIRCLE_STARTING = 0x110;
    /**
     * What-code for the message that carries a fetched clip result, with the row position in arg1
     * and the result in obj.
     */
    private static final int DOWNLOAD_RING = 0x120;
    /**
     * Drives the progress ring of the current row's iv_play. It is rebuilt on bind for states 1
     * and 2, and its static cur_progress is what a paused ring shows.
     */
    public HandlerUtils handlerUtils;
    public DownProgressView.StateProgressListner stateProgressListner;
    /**
     * Playback state of the current row: -2 before any tap, -1 fetching, 0 finished without
     * looping, 1 playing, 2 paused, 4 error. 5 and 6 are read here but never assigned in this
     * class.
     */
    public int isPlay = -2;
    public DownloadManager downloadManager;
    private DownloadManager.Request request;
    /**
     * Built on each row tap and read later by the handler and receiver, so it always names the
     * file of the latest tap.
     */
    private String songName;
    private String songLocation;
    public String downUrl;
    private String path;
    onItemClickListen onItemClickListen;

    public interface onItemClickListen {
        public void onItemClick(View view, int pos);
    }

    /**
     * The context is used for inflating, for the external files directory, for system services and
     * for registering the download receiver.
     */
    public TabSettingRingListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListen(onItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws every row.
     */
    public void addList(List<MusicAndAdInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab_homepage_list, parent, false), onItemClickListener, stateProgressListner);
        return holder;
    }

    /**
     * Only the row at mpos shows play controls, chosen by isPlay. Every other row gets the idle
     * layout with its number. Listeners are attached again on each bind and capture this position
     * and holder.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv_title.setText(list.get(position).getSongName());
        holder.tv_singername.setText(list.get(position).getSingerName());
        // isCollected values other than 0 or 1 write nothing, so the views keep whatever a
        // recycled holder last showed.
        if (loginuser != null) {
            if (list.get(position).getIsCollected() == 0) {
                holder.tv_collect.setText("收藏");
                holder.iv_collect.setImageResource(R.drawable.bf_sc_icon_40);
            } else if (list.get(position).getIsCollected() == 1) {
                holder.tv_collect.setText("已收藏");
                holder.iv_collect.setImageResource(R.drawable.bf_sc_icon_30);
            }
        }

        // States 0 and -2 at mpos match no branch here and leave the row's views as they were.
        if (position == mpos) {
            // Playing: the ring starts ticking. The previous handler's messages are removed before
            // a new HandlerUtils is bound to this holder's ring, so two handlers never advance at
            // once after a rebind.
            if (isPlay == 1) {
                holder.ll_part2.setVisibility(View.VISIBLE);
                holder.iv_gif.setVisibility(View.GONE);
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.GONE);
                holder.ll_part1.setClickable(false);
                holder.iv_play.setStatus(DownProgressView.Status.Starting);
                holder.iv_play.setClickable(true);

                if (null != handlerUtils) {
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
            } else if (isPlay == 4) {
                holder.tv_num.setVisibility(View.GONE);
                holder.iv_gif.setVisibility(View.GONE);
                holder.iv_play.setClickable(false);
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.iv_play.setStatus(DownProgressView.Status.End);
                holder.ll_part2.setVisibility(View.VISIBLE);
            } else if (isPlay == 5) {
                holder.ll_part2.setVisibility(View.GONE);
                holder.iv_play.setVisibility(View.GONE);
                holder.tv_num.setVisibility(View.VISIBLE);
                holder.iv_gif.setVisibility(View.GONE);
                holder.iv_play.setStatus(DownProgressView.Status.End);
                // A row stopped while its clip was still being fetched has no handler yet.
                if (handlerUtils != null) {
                    handlerUtils.removeMessages();
                }
                list.get(position).setClick(true);
            } else if (isPlay == 6) {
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
                Glide.with(context).load(R.drawable.gif2).asGif().into(holder.iv_gif);
            }

        } else {
            // Idle look for all rows that are not current: the number shows and the ring is hidden
            // and reset to End.
            holder.ll_part2.setVisibility(View.GONE);
            holder.iv_play.setVisibility(View.GONE);
            holder.tv_num.setVisibility(View.VISIBLE);
            holder.iv_gif.setVisibility(View.GONE);
            holder.iv_play.setStatus(DownProgressView.Status.End);
        }
        // The ring toggles playback. A ticking ring pauses the player and moves to state 2.
        // Otherwise, unless in error, it starts ticking and either starts from the beginning (from
        // 0) or continues (from 2), both moving to state 1. In any other state only the ring
        // changes.
        holder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.iv_play.getStatus() == DownProgressView.Status.Starting) {
                    holder.iv_play.setStatus(DownProgressView.Status.End);
                    handlerUtils.removeMessages();
                    music.onPause();
                    isPlay = 2;
                } else {
                    if (isPlay != 4) {
                        holder.iv_play.setStatus(DownProgressView.Status.Starting);
                        handlerUtils.sendMessages();
                        if (isPlay == 0) {
                            music.onPlay();
                            isPlay = 1;
                            Log.e("hong", "000");
                        } else if (isPlay == 2) {
                            music.onContinue();
                            isPlay = 1;
                            Log.e("hong", "111");
                        }
                    }
                }
            }
        });
        holder.ll_part1.setOnClickListener(new View.OnClickListener() {
            // Main row tap. The current row's click flag is false, so tapping it again does
            // nothing until a state change sets the flag back.
            @Override
            public void onClick(View v) {
                if (list.get(position).isClick()) {
                    onItemClickListen.onItemClick(holder.ll_part1, holder.getLayoutPosition());
                    Log.e("hong", "play===Click");
                    // In -1, -2, 4 and 6 nothing is playing, so the player is not reset.
                    if (isPlay == -1 || isPlay == -2 || isPlay == 4 || isPlay == 6) {

                    } else {
                        music.onReset();
                        // State 5 has no progress handler when the row was stopped before its clip
                        // came back.
                        if (handlerUtils != null) {
                            handlerUtils.removeMessages();
                        }
                    }
                    // State -1 and the new mpos are set before the redraw, so the GIF appears on
                    // this row at once and the old row goes idle.
                    isPlay = -1;
                    mpos = position;
                    cur_position = position;
                    notifyDataSetChanged();
                    // Constants.isVIP picks both the file-name suffix and which service fetches
                    // the clip. The handler checks it again to cast msg.obj, so the two checks
                    // must agree.
                    if (Constants.isVIP == 0) {
                        songName = list.get(position).getSongName() + "-试听片段.mp3";
                    } else {
                        songName = list.get(position).getSongName() + "-试听全曲.mp3";
                    }
                    // Example: with an external files directory D, the file is D/song/ followed by
                    // the song name and the suffix chosen above.
                    songLocation = (context.getExternalFilesDir(null) + "/song/" + songName);
                    Log.e("hong-download", "歌曲位置songLocation=" + songLocation);

                    // Only the tapped row is disabled; all others are re-enabled, so one row at a
                    // time can be in progress.
                    list.get(cur_position).setClick(false);
                    for (int i = 0; i < list.size(); i++) {
                        if (i != cur_position) {
                            list.get(i).setClick(true);
                        }
                    }

                    // A missing file triggers a fetch. An existing file is played without network
                    // access.
                    if (!FileUtil.fileIsExists(songLocation)) {
                        if (Constants.isVIP == 0) {
                            // The fetch is a blocking network call, so it runs on its own thread.
                            // The result, which may be null, goes back to holder.handler as a
                            // DOWNLOAD_RING message that carries the row's position.
                            new Thread() {
                                @Override
                                public void run() {
                                    DownloadResult ring = VibrateRingManagerInterface
                                            .getRingPrelisten(context, list.get(position).getSongId());
                                    holder.handler.obtainMessage(DOWNLOAD_RING, position, 0, ring).sendToTarget();
                                }
                            }.start();
                        } else {
                            new Thread() {
                                @Override
                                public void run() {
                                    StreamRsp ring = OnlineListenerMusicInterface
                                            .getStream(context, list.get(position).getSongId(), "0");
                                    holder.handler.obtainMessage(DOWNLOAD_RING, position, 0, ring).sendToTarget();
                                }
                            }.start();
                        }
                    } else {
                        // Names the same file as songLocation, through the files-directory call,
                        // for the size check and the service.
                        path = String.valueOf(context.getExternalFilesDir("song/" + songName));
                        Log.e("hong-download", "path=" + path);
                        Log.e("hong_play", "歌曲大小size=" + FileSizeUtil.getAutoFileOrFilesSize(path));
                        // A file whose reported size is under 1024 is deleted and the row goes to
                        // error state 4. The next tap then finds no file and fetches it again.
                        if (FileSizeUtil.getAutoFileOrFilesSize(path) < 1024) {
                            Log.e("hong_play", "歌曲文件错误");
                            File file = new File(path);
                            file.delete();
                            isPlay = 4;
                            ToastUtils.shortToast(context, "歌曲文件有误，请反馈给我们~");
                        } else {
                            Log.e("hong_play", "已存在歌曲");
                            // Valid cache: state 1, and the progress is reset to -1 so the ring
                            // starts over. The shared now-playing fields are set before
                            // MusicPlayService is started with the path and play_msg 0.
                            isPlay = 1;
                            if (handlerUtils != null) {
                                handlerUtils.removeMessages();
                                handlerUtils.setCur_progress(-1);
                            }
                            Constants.SetSystemRing_PlayLocation = 0;
                            Constants.CurSingger = null;
                            Constants.CurSongName = null;
                            Constants.CurSongName = list.get(cur_position).getSongName();
                            Constants.CurSingger = list.get(cur_position).getSingerName();
                            Intent intent = new Intent(context, MusicPlayService.class);
                            intent.putExtra("path", path);
                            intent.putExtra("play_msg", 0);
                            context.startService(intent);
                        }
                        // The click flags are applied again, and the redraw shows state 1 or 4 on
                        // the current row.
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
        // Numbers are 1-based: position 0 shows 1.
        holder.tv_num.setText((position + 1) + "");
        // Every row is drawn as a song, and the ad views are always hidden.
        holder.rl_songinfo.setVisibility(View.VISIBLE);
        holder.rl_ad.setVisibility(View.GONE);
        holder.iv_ad.setVisibility(View.GONE);
        holder.rl_share.setOnClickListener(new View.OnClickListener() {
            // Share, set and download all pause playback before handing off, and set state 2 only
            // once a HandlerUtils exists, as state 2 needs one. Collect does not touch the player.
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
        // Collect only forwards the tap; the list owner is expected to update isCollected and call
        // addList or notify.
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

    /**
     * A null or empty list both give zero rows.
     */
    @Override
    public int getItemCount() {
        if (list == null || list.size() == 0) {
            return 0;
        } else {
            return list.size();
        }
    }

    /**
     * 安全取消广播
     *
     * @param receiver
     */
    private void unregisterReceiverSafe(BroadcastReceiver receiver) {
        // context.unregisterReceiver throws for a receiver that is not registered. Catching it
        // lets this be called whether or not the receiver is registered, which the re-registration
        // and the completion branches rely on.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.i("hong-download", "Exception＝" + e.getMessage());
        }
    }

    /**
     * Holds one row's views and its own Handler. The constructor also hooks the shared player's
     * completion and picks up the application's music control.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Created without a Looper, so it binds to the thread that builds the holder. Holders are
         * built in onCreateViewHolder, so fetch results are handled on the UI thread.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // DOWNLOAD_RING is the only message handled; any other what-code is ignored.
                switch (msg.what) {
                    case DOWNLOAD_RING:
                        // A result for a row tapped before the current one is dropped, so it is
                        // not saved under the current row's file name.
                        if (msg.arg1 != cur_position) {
                            break;
                        }
                        // Only the variable matching isVIP is filled, so a null msg.obj leaves
                        // both null.
                        StreamRsp result=null;
                        DownloadResult ring=null;
                        if (Constants.isVIP == 0) {
                            ring = (DownloadResult) msg.obj;
                        }else {
                            result = (StreamRsp) msg.obj;
                        }
                        // A null result sets error state 4 and redraws; the click flags are left
                        // as the row tap set them.
                        if (ring == null&&result==null) {
                            ToastUtils.shortToast(context, "资源有误，请反馈");
                            isPlay = 4;
                            notifyDataSetChanged();
                        } else {
                            // downUrl is cleared first, so it never keeps a URL from an earlier
                            // row.
                            downUrl = null;
                            if (Constants.isVIP == 0) {
                                // An empty URL sets error state 4, refreshes the click flags and
                                // redraws. The break leaves the switch, so no download is
                                // enqueued.
                                if (StringUtils.isEmpty(ring.getDownUrl())) {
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
                                } else {
                                    downUrl = ring.getDownUrl();
                                }
                            }else {
                                if (StringUtils.isEmpty(result.getStreamUrl())) {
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
                                } else {
                                    downUrl = result.getStreamUrl();
                                }
                            }
                            Log.i("hong-download", "downUrl=" + downUrl);


                            // The destination is the song folder in external files with songName,
                            // the same path the row tap checks. A finished download is therefore
                            // found as cached on the next tap.
                            request = new DownloadManager.Request(Uri.parse(downUrl));
                            request.setDestinationInExternalFilesDir(context, "song", songName);
                            // Hidden notification; mobile and Wi-Fi networks, metered connections
                            // and roaming are all allowed, so the clip is fetched on any data
                            // connection.
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

                            request.setAllowedOverMetered(true);
                            request.setAllowedOverRoaming(true);


                            // The download service is looked up here and kept in a field, because
                            // the receiver queries it later.
                            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            // down_Id is kept so that callers and the receiver can refer to the enqueued download.
                            down_Id = downloadManager.enqueue(request);
                            Constants.PLAY_STATE = 0;

                            // Created once and reused. Its onReceive reads down_Id, songName and
                            // cur_position when it runs, so it always acts on the latest enqueue.
                            if (broadcastReceiver == null) {
                                intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                                broadcastReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // The query is limited to down_Id, so the cursor holds at
                                        // most that one download.
                                        DownloadManager.Query query = new DownloadManager.Query();
                                        query.setFilterById(down_Id);
                                        Cursor cursor = downloadManager.query(query);
                                        // The query reads the status of down_Id, the current row's
                                        // download, whichever download the broadcast is for, so an
                                        // earlier row's completion is not taken for it. An empty
                                        // cursor means the download was removed, and the broadcast
                                        // is dropped.
                                        if (cursor.moveToFirst()) {
                                            // The status column of the matching row decides the
                                            // outcome below.
                                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                            // Only STATUS_SUCCESSFUL and STATUS_FAILED change state.
                                            // Any other status leaves isPlay and the row as they are.
                                            switch (status) {
                                                case DownloadManager.STATUS_PAUSED:
                                                case DownloadManager.STATUS_PENDING:
                                                case DownloadManager.STATUS_RUNNING:
                                                case DownloadManager.ERROR_CANNOT_RESUME:
                                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                                    break;
                                                case DownloadManager.STATUS_SUCCESSFUL:
                                                    // While isPlay is 6 a completion is ignored: nothing
                                                    // starts and the receiver stays registered.
                                                    if (isPlay != 6) {
                                                        //完成
                                                        Log.e("hong-download", "下载完成");
                                                        // The path is recomputed from the current songName,
                                                        // the name used when the download was enqueued.
                                                        path = String.valueOf(context.getExternalFilesDir("song/" + songName));
                                                        Log.e("hong-download", "path=" + path);
                                                        // Same size rule as a cached file: under 1024 means
                                                        // the file is deleted and state 4 is set. Otherwise
                                                        // playback starts exactly as in the cached branch.
                                                        if (FileSizeUtil.getAutoFileOrFilesSize(path) < 1024) {
                                                            File file = new File(path);
                                                            file.delete();
                                                            isPlay = 4;
                                                            ToastUtils.shortToast(context, "资源有误，请反馈给我们~");
                                                        } else {
                                                            isPlay = 1;
                                                            if (handlerUtils != null) {
                                                                handlerUtils.removeMessages();
                                                                handlerUtils.setCur_progress(-1);
                                                            }
                                                            Constants.SetSystemRing_PlayLocation = 0;
                                                            Constants.CurSingger = null;
                                                            Constants.CurSongName = null;
                                                            Constants.CurSongName = list.get(cur_position).getSongName();
                                                            Constants.CurSingger = list.get(cur_position).getSingerName();
                                                            Intent intents = new Intent(context, MusicPlayService.class);
                                                            intents.putExtra("path", path);
                                                            intents.putExtra("play_msg", 0);
                                                            context.startService(intents);
                                                        }
                                                        // Only the current row stays disabled; all other
                                                        // rows are re-enabled.
                                                        list.get(cur_position).setClick(false);
                                                        for (int i = 0; i < list.size(); i++) {
                                                            if (i != cur_position) {
                                                                list.get(i).setClick(true);
                                                            }
                                                        }
                                                        // The receiver is unregistered after a
                                                        // successful, non-ignored completion.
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
                                        // The cursor is closed whether or not it had a row.
                                        cursor.close();

                                    }
                                };
                            }
                            // Registration happens on every enqueue, even when the receiver object
                            // is reused, so any earlier registration is dropped first.
                            unregisterReceiverSafe(broadcastReceiver);
                            // Registered with the context, so the receiver is called for every
                            // download completion, not only this adapter's.
                            context.registerReceiver(broadcastReceiver, intentFilter);

                        }
                        break;
                    default:
                        break;

                }


            }
        };
        /**
         * Row views, looked up once per holder in the constructor.
         */
        private TextView tv_num, tv_title, tv_singername, tv_time, tv_playtimes, tv_ad, tv_collect;
        private ImageView iv_collect, iv_ad;
        private RelativeLayout rl_songinfo, rl_ad, rl_share, rl_collect, rl_set, rl_download;
        private LinearLayout ll_part1, ll_part2;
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

            // MusicPlayService.player is static, and each setOnCompletionListener call replaces
            // the last one, so the newest holder's listener is the one called. It only writes
            // adapter fields, so which holder set it does not matter.
            MusicPlayService.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // With loop play on, the state stays 1. Otherwise it becomes 0, so the next
                    // ring tap restarts from the beginning, and the finish event is posted. No
                    // redraw is requested here.
                    if (RingTypeConstants.isLoopPlay) {
                        isPlay = 1;
                    } else {
                        isPlay = 0;
                        EventBus.getDefault().post(Constants.NotifyPlayFinish);
                    }
                }
            });
            // The application object is read again for every holder. music is the field the click
            // handlers call pause, play, continue and reset on.
            application = (MyApplication) context.getApplicationContext();
            music = application.music;
        }
    }

}
