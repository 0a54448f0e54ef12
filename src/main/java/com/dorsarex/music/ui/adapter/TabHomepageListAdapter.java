/*
 * Binds a list of MusicAndAdInfo entries to RecyclerView rows. Song rows show a collect state. For
 * non-VIP users an ad row appears every ten rows, starting from the sixth. The row whose index
 * equals mpos is highlighted. Row taps are passed to the onItemClickListen callback with the
 * tapped view, so the host decides what each part does. Clickplay either plays a saved file
 * through MusicPlayService, or fetches a preview or stream address on a worker thread and hands it
 * to the view holder's Handler. That Handler enqueues a DownloadManager request into the app's
 * external song folder and registers a completion receiver, which checks the file size and starts
 * the service. State passes between these steps through isPlay, mpos, cur_position, the per-item
 * click flags and static fields on Constants.
 */
package com.dorsarex.music.ui.adapter;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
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
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.utils.FileSizeUtil;
import com.dorsarex.music.utils.FileUtil;
import com.dorsarex.music.utils.HandlerUtils;
import com.dorsarex.music.utils.StringUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.DownProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TabHomepageListAdapter extends RecyclerView.Adapter<TabHomepageListAdapter.MyViewHolder> {

    /**
     * addList stores the caller's list object itself, not a copy, so changes the caller makes
     * later show up on the next notify.
     */
    public List<MusicAndAdInfo> list = new ArrayList<>();
    private Context context;
    /**
     * Row source tag; Clickplay writes type - 1 into Constants.HomePage_PlayLocation, so type 1
     * stores 0 and type 2 stores 1.
     */
    private int type;
    private OnItemClickListener onItemClickListener;
    onItemClickListen onItemClickListen;
    /**
     * Index of the row last tapped or started. The download handler and receiver read it later to
     * name the song and to reset click flags, so it must still point at that row when the download
     * finishes.
     */
    public int cur_position;
    private boolean isClick = true;
    /**
     * Values set in this class: -2 before anything plays, -1 while a song is being prepared, 1
     * once a file is handed to the service, 4 on any error. The value 6 is only tested here, never
     * assigned.
     */
    public int isPlay = -2; //播放状态
    public int playOnPause = 0;
    /**
     * -1 matches no row, so nothing is highlighted until Clickplay or updatePlayingPosition sets
     * it.
     */
    private int mpos = -1; //记录当前播放项
    private MyApplication application;
    private MusicControl music;
    public HandlerUtils handlerUtils;
    public static int cur_progress;
    public DownloadManager downloadManager;
    private String path;
    int progress;
    private String songLocation;
    private String songName;
    private DownloadManager.Request request;
    /**
     * ID returned by enqueue for the latest request; the receiver looks up the ID carried by the
     * broadcast instead and uses down_Id only in a log line.
     */
    public long down_Id;
    private BroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
    /**
     * Becomes true once a request has been enqueued and the receiver registered.
     */
    public boolean isDownloading = false;

    public TabHomepageListAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setOnItemClickListen(onItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the list and redraws every row; mpos and cur_position are kept, so they then index
     * into the new list.
     */
    public void addList(List<MusicAndAdInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * One callback for every tappable part of a row; the host tells them apart by the view
     * argument.
     */
    public interface onItemClickListen {
        void onItemClick(View view, int position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab_homepage_list, parent, false), onItemClickListener);
        return holder;
    }

    /**
     * Read once when the adapter is built, so onBindViewHolder does not see a later login or
     * logout until a new adapter is created.
     */
    private UserInfo loginuser = MyApplication.getInstance().readLoginUser();

    /**
     * Fills a row in three stages: content (VIP song, ad slot or normal song), the highlight for
     * mpos, then which of the song and ad layouts is visible. Both branches of each stage set
     * every visibility and color, because holders are recycled and would otherwise keep the
     * previous row's look.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.i("hong-test-position", "  position=" + position + "  mpos=" + mpos + "  isPlay=" + isPlay + "  click=" + list.get(position).isClick() + "  cur_position=" + cur_position + "  type=" + type);
        // With isVIP == 1 no row becomes an ad, and the collect state is shown without checking
        // login.
        if (Constants.isVIP == 1) {
            holder.tv_title.setText(list.get(position).getSongName());
            holder.tv_singername.setText(list.get(position).getSingerName());
            // getIsCollected 0 gives the uncollected label and icon, 1 the collected ones; any
            // other value leaves those views as they were last bound.
            if (list.get(position).getIsCollected() == 0) {
                holder.tv_collect.setText("收藏");
                holder.iv_collect.setImageResource(R.drawable.bf_sc_icon_40);
            } else if (list.get(position).getIsCollected() == 1) {
                holder.tv_collect.setText("已收藏");
                holder.iv_collect.setImageResource(R.drawable.bf_sc_icon_30);
            }
        } else if ((position + 1) % 10 == 6) {
            holder.tv_title.setText(list.get(position).getTitle());
            holder.tv_ad.setText(list.get(position).getContent());
            Glide.with(context).load(list.get(position).getPic()).into(holder.iv_ad);
        } else {
            holder.tv_title.setText(list.get(position).getSongName());
            holder.tv_singername.setText(list.get(position).getSingerName());
            // Collect state is shown only when a user was logged in when the adapter was created.
            if (loginuser != null) {
                if (list.get(position).getIsCollected() == 0) {
                    holder.tv_collect.setText("收藏");
                    holder.iv_collect.setImageResource(R.drawable.bf_sc_icon_40);
                } else if (list.get(position).getIsCollected() == 1) {
                    holder.tv_collect.setText("已收藏");
                    holder.iv_collect.setImageResource(R.drawable.bf_sc_icon_30);
                }
            }
        }
        // The highlight depends only on the bound position matching mpos; iv_play stays hidden and
        // tv_num shown in both branches.
        if (position == mpos) {  //正在播放
            holder.ll_part2.setVisibility(View.VISIBLE);
            holder.iv_play.setVisibility(View.GONE);
            holder.tv_num.setVisibility(View.VISIBLE);
            holder.playing_mark.setVisibility(View.VISIBLE);
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorTheme));
            holder.tv_singername.setTextColor(context.getResources().getColor(R.color.colorTheme));
            holder.tv_playtimes.setTextColor(context.getResources().getColor(R.color.colorTheme));
            holder.tv_num.setTextColor(context.getResources().getColor(R.color.colorTheme));
        } else {  //未播放
            holder.ll_part2.setVisibility(View.GONE);
            holder.iv_play.setVisibility(View.GONE);
            holder.tv_num.setVisibility(View.VISIBLE);
            holder.playing_mark.setVisibility(View.GONE);
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.tv_singername.setTextColor(context.getResources().getColor(R.color.colorGray));
            holder.tv_playtimes.setTextColor(context.getResources().getColor(R.color.colorGray));
            holder.tv_num.setTextColor(context.getResources().getColor(R.color.colorGray));
        }

        // cur_position takes the position captured at bind time, while the callback gets
        // holder.getLayoutPosition(), which can differ if rows move without a rebind.
        // onItemClickListen is called without a null check, so it must be set before any tap.
        holder.ll_part1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cur_position = position;//记录点击位置
                onItemClickListen.onItemClick(holder.ll_part1, holder.getLayoutPosition()); //显示歌曲信息
            }
        });
        // Row numbers are 1-based: position 0 displays 1.
        holder.tv_num.setText(position + 1 + "");
        if (Constants.isVIP == 1) {
            holder.rl_songinfo.setVisibility(View.VISIBLE);
            holder.rl_ad.setVisibility(View.GONE);
            holder.iv_ad.setVisibility(View.GONE);
        } else if ((position + 1) % 10 == 6) {
            holder.rl_songinfo.setVisibility(View.GONE);
            holder.rl_ad.setVisibility(View.VISIBLE);
            holder.iv_ad.setVisibility(View.VISIBLE);
        } else {
            holder.rl_songinfo.setVisibility(View.VISIBLE);
            holder.rl_ad.setVisibility(View.GONE);
            holder.iv_ad.setVisibility(View.GONE);
        }


        // These buttons only forward the tapped view and the current layout position; they leave
        // cur_position unchanged.
        holder.rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListen.onItemClick(holder.rl_share, holder.getLayoutPosition());
            }
        });
        holder.rl_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListen.onItemClick(holder.rl_set, holder.getLayoutPosition());
            }
        });
        holder.rl_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListen.onItemClick(holder.rl_collect, holder.getLayoutPosition());
            }
        });
        holder.rl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListen.onItemClick(holder.rl_download, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, otherwise its size.
        return list != null && list.size() != 0 ? list.size() : 0;
    }

    /**
     * Acts only if the row's click flag is true. It resets the service unless isPlay is -1, -2, 4
     * or 6. It then marks the row as playing and either plays the saved file or fetches an address
     * on a worker thread. The worker posts its result to the tapped row's holder.handler as
     * DOWNLOAD_RING.
     */
    private void Clickplay(final MyViewHolder holder, final int position) {
        if (list.get(position).isClick()) {
            onItemClickListen.onItemClick(holder.ll_part1, holder.getLayoutPosition()); //显示歌曲信息
            Log.e("hong", "play===Click");
            Log.i("hong-isPlay", "isPlay=" + isPlay);
            if (isPlay != -1 && isPlay != -2 && isPlay != 4 && isPlay != 6) {
                MusicPlayService.onReset();
            }
            //播放音乐
            isPlay = -1;
            mpos = position;
            cur_position = position;
            // type 1 stores 0, type 2 stores 1.
            Constants.HomePage_PlayLocation = type - 1;
            Log.i("hong-test-po_num", "HomePage_PlayLocation=" + Constants.HomePage_PlayLocation + "  isPlay=" + isPlay);

            // Redraws right away so the new mpos highlight appears before the download or playback
            // starts.
            notifyDataSetChanged();

            // The file name depends on the tier, so a preview clip and a full stream of the same
            // song are saved as separate files. songName keeps the name for the handler and the
            // receiver.
            if (Constants.isVIP == 0) {
                songName = list.get(position).getSongName() + "-试听片段.mp3";
            } else {
                songName = list.get(position).getSongName() + "-试听全曲.mp3";
            }
            songLocation = context.getExternalFilesDir(null) + "/song/" + songName;//getExternalFilesDir获得文件夹
            Log.e("hong-download", "歌曲位置songLocation=" + songLocation);
            // Only the chosen row gets false, which blocks a second Clickplay on it, and every
            // other row is re-enabled. The same reset follows every outcome.
            list.get(cur_position).setClick(false);
            for (int i = 0; i < list.size(); i++) {
                if (i != cur_position) {
                    list.get(i).setClick(true);
                }
            }
            // No saved file: tier 0 asks for a DownloadResult, otherwise a StreamRsp. Each call
            // runs on a new thread, and the holder's handler takes the result back to the thread
            // that created the holder.
            if (FileUtil.fileIsExists(songLocation) == false) {
                if (Constants.isVIP == 0) {
                    new Thread() {
                        @Override
                        public void run() {
                            // position is the captured final parameter, so the worker reads the
                            // song ID of the row that was tapped, even if cur_position changes
                            // meanwhile.
                            DownloadResult downloadResult = VibrateRingManagerInterface.getRingPrelisten(context, list.get(position).getSongId());
                            holder.handler.obtainMessage(DOWNLOAD_RING, downloadResult).sendToTarget();
                        }
                    }.start();
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            StreamRsp s = OnlineListenerMusicInterface.getStream(context, list.get(position).getSongId(), "0");
                            holder.handler.obtainMessage(DOWNLOAD_RING, s).sendToTarget();
                        }
                    }.start();
                }
            } else {
                // Resolves to the same file as songLocation; its string form is the path handed to
                // the service.
                path = String.valueOf(context.getExternalFilesDir("song/" + songName));
                Log.e("hong-download", "path=" + path);
                Log.e("hong_play", "歌曲大小size=" + FileSizeUtil.getAutoFileOrFilesSize(path));
                // A size under 1024, as reported by FileSizeUtil, counts as broken. The file is
                // deleted, isPlay becomes 4 and a toast is shown. The row stays disabled until
                // another row is chosen.
                if (FileSizeUtil.getAutoFileOrFilesSize(path) < 1024) {
                    Log.e("hong_play", "歌曲文件错误");
                    FileUtil.deleteFile(path);
                    isPlay = 4;
                    ToastUtils.shortToast(context, "歌曲文件有误，请反馈给我们~");
                } else {
                    Log.e("hong_play", "已存在歌曲");
                    isPlay = 1;
                    // handlerUtils is public and may be null; when it is set, pending progress
                    // messages are dropped and progress is reset to -1 before the new song starts.
                    if (handlerUtils != null) { //初始化进度条
                        handlerUtils.removeMessages();
                        handlerUtils.setCur_progress(-1);
                    }
                    // The static current-song fields are updated before the service is started, so
                    // anything reading them sees the new song.
                    Constants.CurSingger = null;
                    Constants.CurSongName = null;
                    Constants.CurSongName = list.get(cur_position).getSongName();
                    Constants.CurSingger = list.get(cur_position).getSingerName();
                    // A path extra plus play_msg 0 is the request this adapter sends to
                    // MusicPlayService to play a file.
                    Intent intent = new Intent(context, MusicPlayService.class);
                    intent.putExtra("path", path);
                    intent.putExtra("play_msg", 0);
                    context.startService(intent);
                }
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


    public static final int PROGRESS_CIRCLE_STARTING = 272;
    /**
     * Message code used for results from both tiers; the handler picks the cast from
     * Constants.isVIP.
     */
    private static final int DOWNLOAD_RING = 288;
    /**
     * Address from the most recent DOWNLOAD_RING result; it is cleared at the start of each one.
     */
    public String downUrl = null;

    /**
     * Holds the row's views and its own Handler. Clickplay posts worker results to the holder of
     * the row that was tapped.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_num, tv_title, tv_singername, tv_time, tv_playtimes, tv_ad, tv_collect;
        private RelativeLayout rl_songinfo, rl_ad, rl_share, rl_collect, rl_set, rl_download;
        private LinearLayout ll_part1, ll_part2;
        private DownProgressView iv_play;
        private ImageView iv_ad, iv_collect, iv_gif;

        private View playing_mark;

        /**
         * Built with the no-argument Handler constructor, so messages run on the looper of the
         * thread that built the holder.
         */
        Handler handler = new Handler() {
            //接收子线程消息
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWNLOAD_RING: {
                        DownloadResult downloadResult = null;
                        StreamRsp s = null;
                        // The cast follows isVIP when the message is handled. It matches the
                        // object sent only if the tier is the same as when the worker thread
                        // started.
                        if (Constants.isVIP == 0) {
                            downloadResult = (DownloadResult) msg.obj;
                        } else {
                            s = (StreamRsp) msg.obj;
                        }
                        // A null result from either call goes to the final else: a toast and
                        // isPlay 4, with the click flags left as Clickplay set them.
                        if (downloadResult != null || s != null) {
                            downUrl = null;
                            if (Constants.isVIP == 0) {
                                // An empty address stops here: isPlay becomes 4, the flags are
                                // reset and the rows redrawn. The break leaves the switch, so
                                // nothing is enqueued.
                                if (StringUtils.isEmpty(downloadResult.getDownUrl())) {
                                    ToastUtils.shortToast(context, "试听地址有误，请联系我们");
                                    isPlay = 4; //错误直接停止态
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
                                    downUrl = downloadResult.getDownUrl();
                                }
                            } else {
                                if (StringUtils.isEmpty(s.getStreamUrl())) {
                                    ToastUtils.shortToast(context, "试听地址有误，请联系我们");
                                    isPlay = 4; //错误直接停止态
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
                                    downUrl = s.getStreamUrl();
                                }
                            }
                            Log.i("hong-download", "downUrl=" + downUrl);

                            // 从下载链接里读取数据
                            request = new DownloadManager.Request(Uri.parse(downUrl));
                            // 设置在哪个目录创建文件
                            request.setDestinationInExternalFilesDir(context, "song", songName);
                            Log.i("hong-download", "songName=" + songName);
                            // The receiver rebuilds the file path from this static name, so it
                            // must be set before the request can complete.
                            Constants.Download_Name = songName;
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN); //隐藏通知
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                                    | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverMetered(true);//移动网络下载
                            request.setAllowedOverRoaming(true);//允许在漫游情况下下载
                            //获取下载管理器
                            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            //将下载请求加入下载队列，加入下载队列后会给该任务返回一个long型的ID
                            //通过该ID可以取消任务，重启任务等等
                            down_Id = downloadManager.enqueue(request);
                            Constants.PLAY_STATE = 0;
                            // The receiver is built once per adapter and reused. It is registered
                            // again on every enqueue and removed through unregisterReceiverSafe
                            // after a successful download.
                            if (null == broadcastReceiver) {
                                intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                                broadcastReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) { //已完成下载
                                        DownloadManager.Query query = new DownloadManager.Query();
                                        // Matches the finished download by the ID carried in the
                                        // broadcast, defaulting to -1 when it is absent, rather
                                        // than by down_Id.
                                        query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
                                        Cursor cursor = downloadManager.query(query);
                                        // An empty cursor, or any status other than successful, is
                                        // ignored and the receiver stays registered.
                                        if (cursor.moveToFirst()) {
                                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                            switch (status) {
                                                case DownloadManager.STATUS_SUCCESSFUL:  //下载完成
                                                    // When isPlay is 6 the finished file is neither
                                                    // checked nor played, and the receiver stays
                                                    // registered.
                                                    if (isPlay != 6) {
                                                        Log.e("hong-download", "下载完成");
                                                        // Uses Constants.Download_Name, set when the request
                                                        // was enqueued, rather than the adapter's songName
                                                        // field.
                                                        path = String.valueOf(context.getExternalFilesDir("song/" + Constants.Download_Name));
                                                        Log.e("hong-download", "path=" + path);
                                                        Log.i("hong-download", " 完成+" + down_Id);
                                                        Log.i("hong-test-position", "cur_position=" + cur_position);

                                                        // The file is deleted so that the next Clickplay on
                                                        // this song downloads it again instead of finding
                                                        // the broken file.
                                                        if (FileSizeUtil.getAutoFileOrFilesSize(path) < 1024) {  //文件过小视为下载有误
                                                            File file = new File(path);
                                                            file.delete();
                                                            isPlay = 4; //错误直接停止态
                                                            ToastUtils.shortToast(context, "资源有误，请反馈给我们~");
                                                        } else {
                                                            isPlay = 1;
                                                            if (handlerUtils != null) {
                                                                handlerUtils.removeMessages();
                                                                handlerUtils.setCur_progress(-1);
                                                            }
                                                            Constants.CurSingger = null;
                                                            Constants.CurSongName = null;
                                                            // cur_position is read when the download completes,
                                                            // so if another row was tapped in between, that
                                                            // row's song name and singer are stored.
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
                                                        // Goes through the try/catch wrapper because the
                                                        // same receiver object may already have been
                                                        // removed.
                                                        unregisterReceiverSafe(broadcastReceiver);
                                                        notifyDataSetChanged();
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                };

                            }
                            // Registered with the filter built alongside the receiver, on every
                            // DOWNLOAD_RING result that reached enqueue.
                            context.registerReceiver(broadcastReceiver, intentFilter);
                            isDownloading = true;
                        } else {
                            ToastUtils.shortToast(context, "资源有误，请反馈");
                            isPlay = 4; //错误直接停止态
                            notifyDataSetChanged();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };


        /**
         * Looks up each row view once, so binds don't search the layout again.
         */
        public MyViewHolder(View itemView, final OnItemClickListener onItemClickListener) {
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
            iv_play = Utils.findViewsById(itemView, R.id.item_tabhome_iv_play);
            iv_gif = Utils.findViewsById(itemView, R.id.item_tabhome_iv_gif);

            playing_mark = Utils.findViewsById(itemView, R.id.item_playing_mark);
        }
    }

    /**
     * Only stores mpos. The caller must trigger a redraw for the highlight to move, and -1 clears
     * it.
     */
    public void updatePlayingPosition(int position) {
        mpos = position;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * here the exception is logged and swallowed.
     */
    private void unregisterReceiverSafe(BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.i("hong-download", "Exception＝" + e.getMessage());
        }
    }

}
