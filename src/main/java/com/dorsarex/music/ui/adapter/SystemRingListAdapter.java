/*
 * Lists system ringtone files, plays the one tapped through MusicPlayService, and lets the user
 * set the playing file as a ring of the type given to the constructor. isPlay and mpos are the
 * shared play state: a row tap sets them and starts the service, the play button cycles them, and
 * the player's completion callback resets them. Each change is redrawn with notifyDataSetChanged.
 * Each item's isClick flag stops a second tap on the row already selected from restarting
 * playback.
 */
package com.dorsarex.music.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.bean.SystemRingInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.constant.MusicControl;
import com.dorsarex.music.constant.RingTypeConstants;
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.SettingRingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SystemRingListAdapter extends RecyclerView.Adapter<SystemRingListAdapter.MyViewHolder> {
    public List<SystemRingInfo> list = new ArrayList<>();
    onItemClickListen onItemClickListen;
    public int cur_position;
    private OnItemClickListener onItemClickListener;
    private Context context;
    private String path;
    /**
     * Taken from the application object in each ViewHolder constructor, so it is set once the
     * first row exists, before any play button can be tapped.
     */
    private MusicControl music;
    private MyApplication application;
    private boolean isClick = true;
    /**
     * Row that shows the play button and set-ring control; -1 means no row is selected.
     */
    private int mpos = -1;
    private int type;

    public SystemRingListAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setOnItemClickListen(onItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addList(List<SystemRingInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creating the holder also fills the adapter's application and music fields, see the
        // MyViewHolder constructor.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_systemring_list, parent, false), onItemClickListener);
        return holder;
    }

    //播放状态
    public int isPlay = -1;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.i("hong-test-position", "  position=" + position + "  mpos=" + mpos + "  isPlay=" + isPlay);
        Log.i("hong-localmusic", " 歌名=" + list.get(position).getSong() + "  歌手=" + list.get(position).getSinger() + "  时长=" + list.get(position).getDuration() + "  文件位置=" + list.get(position).getPath());
        holder.tv_num.setText((position + 1) + "");
        // Drops the last four characters, so "alarm.ogg" is shown as "alarm"; a song name shorter
        // than four characters makes substring throw.
        holder.tv_title.setText(list.get(position).getSong().substring(0, list.get(position).getSong().length() - 4));
        // On the selected row the play icon swaps with the number, and the current item is marked
        // not clickable except in state 3, which reopens it for another tap.
        if (position == mpos) {
            if (isPlay == 1) {
                //正在播放
                holder.rl_set.setVisibility(View.VISIBLE);
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.GONE);
                holder.iv_play.setImageResource(R.drawable.dqls_zt_icon_03);
                list.get(cur_position).setClick(false);
            } else if (isPlay == 2) {
                holder.rl_set.setVisibility(View.VISIBLE);
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.GONE);
                holder.iv_play.setImageResource(R.drawable.dqls_bf_icon_03);
                list.get(cur_position).setClick(false);
            } else if (isPlay == 3) {
                holder.rl_set.setVisibility(View.GONE);
                holder.iv_play.setVisibility(View.GONE);
                holder.tv_num.setVisibility(View.VISIBLE);
                list.get(cur_position).setClick(true);
            } else if (isPlay == 0) {
                holder.rl_set.setVisibility(View.VISIBLE);
                holder.tv_num.setVisibility(View.GONE);
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.iv_play.setImageResource(R.drawable.dqls_bf_icon_03);
                list.get(cur_position).setClick(false);
            }
        } else {
            holder.rl_set.setVisibility(View.GONE);
            holder.iv_play.setVisibility(View.GONE);
            holder.tv_num.setVisibility(View.VISIBLE);
        }
        holder.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row marked not clickable, normally the one already playing, ignores taps, so
                // playback is not restarted.
                if (list.get(position).isClick) {
                    onItemClickListen.onItemClick(holder.ll_all, holder.getLayoutPosition());
                    // State 0 is drawn first, then the service is started and the state becomes 1
                    // with a second refresh, so the row ends up showing the playing icon.
                    isPlay = 0;
                    mpos = position;
                    cur_position = position;
                    notifyDataSetChanged();

                    path = list.get(position).getPath();
                    Log.e("hong-path=", path);

                    Constants.CurSingger = null;
                    Constants.CurSongName = null;

                    Constants.CurSongName = list.get(cur_position).getSong().substring(0, list.get(cur_position).getSong().length() - 4);

                    Intent intent = new Intent(context, MusicPlayService.class);
                    intent.putExtra("path", path);
                    // play_msg 0 with the file path is what this adapter sends to MusicPlayService
                    // to start a new file.
                    intent.putExtra("play_msg", 0);
                    context.startService(intent);

                    //点击播放模式
                    isPlay = 1;
                    Constants.SetSystemRing_PlayLocation = 1;

                    list.get(position).setClick(false);
                    // Only the chosen item stays blocked; every other row becomes tappable again,
                    // so choosing a new ring works from any row.
                    for (int i = 0; i < list.size(); i++) {
                        if (i != position) {
                            list.get(i).setClick(true);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
        holder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles playing to paused, paused to playing, and selected-but-stopped to
                // playing; in state 3 or -1 the tap does nothing.
                if (isPlay == 1) {
                    music.onPause();
                    holder.iv_play.setImageResource(R.drawable.dqls_bf_icon_03);
                    isPlay = 2;
                } else if (isPlay == 2) {
                    music.onContinue();
                    holder.iv_play.setImageResource(R.drawable.dqls_zt_icon_03);
                    isPlay = 1;
                } else if (isPlay == 0) {
                    music.onPlay();
                    holder.iv_play.setImageResource(R.drawable.dqls_zt_icon_03);
                    isPlay = 1;
                }
            }
        });
        // Set again on every bind, so the listener from the latest bind replaces the earlier ones
        // on the shared static player.
        MusicPlayService.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With loop play off, a finished ring drops the row back to state 0 and posts
                // NotifyPlayFinish on the default EventBus.
                if (!RingTypeConstants.isLoopPlay) {
                    isPlay = 0;
                    notifyDataSetChanged();
                    EventBus.getDefault().post(Constants.NotifyPlayFinish);
                }
            }
        });
        holder.rl_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 setting a ringtone needs the write-settings permission; without
                // it the user is sent to that system screen for this package and must tap again
                // after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        // The context may not be an Activity, so the new-task flag is needed to
                        // start the settings screen from it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        SettingRingDialog.setRing(context, type, list.get(position).getPath(), list.get(position).getSong());
                    }
                } else {
                    SettingRingDialog.setRing(context, type, list.get(position).getPath(), list.get(position).getSong());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give 0 rows.
        return (list != null && list.size() != 0) ? list.size() : 0;
    }

    // 点击回调接口
    public interface onItemClickListen {
        void onItemClick(View v, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_num;
        private TextView tv_title;
        private TextView tv_time;
        private RelativeLayout rl_set;
        private LinearLayout ll_all;
        private ImageView iv_play;

        public MyViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            tv_num = Utils.findViewsById(itemView, R.id.item_systemring_tv_num);
            tv_title = Utils.findViewsById(itemView, R.id.item_systemring_tv_title);
            tv_time = Utils.findViewsById(itemView, R.id.item_systemring_tv_time);
            rl_set = Utils.findViewsById(itemView, R.id.item_systemring_rl_set);
            ll_all = Utils.findViewsById(itemView, R.id.item_systemring_ll_all);
            iv_play = Utils.findViewsById(itemView, R.id.item_systemring_iv_play);

            // Fills the adapter's own application and music fields, which is why the holder is an
            // inner class; every holder stores the same application object again.
            application = (MyApplication) context.getApplicationContext();
            music = application.music;

        }
    }
}
