/*
 * Lists ringback tones and lets the user preview one and set it as the ringback. Previews play
 * through MusicPlayService, and setting a tone calls RingbackManagerInterface on a worker thread.
 * A row tap records the row in mpos and cur_position, starts the service with the preview URL and
 * rebinds. onBindViewHolder then reads mpos and the isPlay state code to show either the row
 * number or the play/pause and set controls. The play/pause button moves isPlay between states by
 * calling the shared MusicControl, the player's completion callback resets it to 0, and the
 * set-tone result comes back to handler_sdk as message 0 and is shown as a toast.
 */
package com.dorsarex.music.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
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

import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.Result;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.bean.CaiLingListInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.constant.MusicControl;
import com.dorsarex.music.constant.RingTypeConstants;
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CaiLingListAdapter extends RecyclerView.Adapter<CaiLingListAdapter.MyViewHolder> {

    /**
     * Replaced by reference in addList, not copied; getItemCount treats null as empty.
     */
    public List<CaiLingListInfo> list = new ArrayList<>();
    private int type;
    onItemClickListen onItemClickListen;
    private OnItemClickListener onItemClickListener;
    private Context context;
    private boolean isClick = true;
    /**
     * Index of the row that shows the expanded controls; -1 means no row is selected.
     */
    private int mpos = -1;
    /**
     * Playback state of the selected row: 0 is ready with the play icon, 1 is playing with the
     * pause icon, 2 is paused with the play icon, and 3 hides the controls and makes the row
     * clickable again.
     */
    public int isPlay = -1;
    /**
     * Filled in by the MyViewHolder constructor from the application object, so it is set once the
     * first row exists and before any play/pause tap can happen.
     */
    private MusicControl music;
    private MyApplication application;
    private String path;
    /**
     * Row whose click flag onBindViewHolder updates from isPlay; a row tap sets it together with
     * mpos.
     */
    public int cur_position;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter; the set-tone worker thread posts its Result here so the toast is shown
     * on that thread.
     */
    Handler handler_sdk = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Result result = (Result) msg.obj;
                    Log.i("hong-test", "设置彩铃=" + result.toString());
                    // A response code of "000000" counts as success; any other code shows the
                    // SDK's own message.
                    if (result.getResCode().equals("000000")) {
                        ToastUtils.shortToast(context, "设置彩铃成功");
                    } else {
                        ToastUtils.shortToast(context, "设置失败，" + result.getResMsg());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public CaiLingListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListen(onItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addList(List<CaiLingListInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_systemring_list, parent, false), onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv_num.setText("" + (position + 1));
        holder.tv_title.setText(list.get(position).getToneName());
        holder.tv_time.setText("有效期至 " + list.get(position).getToneValidDay());

        // Every bind of the selected row rewrites cur_position's click flag. It is false in states
        // 0, 1 and 2, so tapping that row again does nothing, and true in state 3.
        if (position == mpos) {
            if (isPlay == 1) {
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
            // Rows other than the selected one collapse back to their number, because a recycled
            // holder may still show controls from an earlier row.
            holder.rl_set.setVisibility(View.GONE);
            holder.iv_play.setVisibility(View.GONE);
            holder.tv_num.setVisibility(View.VISIBLE);
        }

        //点击试听铃声
        holder.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rows whose flag is set respond, and the row already being previewed has its
                // flag cleared below. onItemClickListen has no null check, so setOnItemClickListen
                // must be called before rows can be tapped.
                if (list.get(position).isClick) {
                    onItemClickListen.onItemClick(holder.ll_all, holder.getLayoutPosition());
                    isPlay = 0;
                    // Stops any current preview before the new one starts; with isPlay at 0 and
                    // mpos set, the rebind shows this row expanded with the play icon.
                    MusicPlayService.player.reset();

                    mpos = position;
                    cur_position = position;
                    notifyDataSetChanged();

                    String url = list.get(position).getTonePreListenAddress();
                    // Takes the last four characters, so a URL ending in a.wav yields ".wav" and
                    // is rejected with a toast, leaving the row selected in state 0. A URL shorter
                    // than four characters makes substring throw.
                    String lastStr = url.substring(url.length() - 4, url.length());
                    if(lastStr.equals(".wav")){
                        ToastUtils.shortToast(context,"彩铃试听有误，请联系我们");
                    }else{
                        path = list.get(position).getTonePreListenAddress();

                        Log.e("hong-path=", path);
                        // Publishes the name and singer of the tone being previewed through
                        // Constants.
                        Constants.CurSingger = null;
                        Constants.CurSongName = null;
                        Constants.CurSongName = list.get(position).getToneName();
                        Constants.CurSingger = list.get(position).getSingerName();

                        // The service receives the preview URL as "path" together with play_msg 0.
                        Intent intent = new Intent(context, MusicPlayService.class);
                        intent.putExtra("path", path);
                        intent.putExtra("play_msg", 0);
                        context.startService(intent);
                        // Example: tapping row 2 leaves mpos and cur_position at 2 and isPlay at
                        // 1. The rebind then shows row 2 with the pause icon, and every other row
                        // is collapsed and clickable.
                        isPlay = 1;
                        Constants.SetCaiLing_PlayLocation = 1;
                        list.get(position).setClick(false);
                        // Re-enables every other row so that any of them can start a new preview.
                        for (int i = 0; i < list.size(); i++) {
                            if (i != position) {
                                list.get(i).setClick(true);
                            }
                        }
                        notifyDataSetChanged();
                    }

                }
            }
        });

        //播放完毕回调
        MusicPlayService.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When looping is on, the state is left unchanged. Otherwise the row returns to
                // state 0 with the play icon, and a NotifyPlayFinish event is posted on EventBus.
                if (!RingTypeConstants.isLoopPlay) {
                    isPlay = 0;
                    notifyDataSetChanged();
                    EventBus.getDefault().post(Constants.NotifyPlayFinish);
                }
            }
        });

        //暂停/播放
        holder.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps cycle 1 to 2 through pause, 2 to 1 through continue, and 0 to 1 through
                // play. In state 3 the button is hidden and a tap changes nothing. The icon is set
                // directly here, without a rebind.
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

        //点击设置为彩铃
        holder.rl_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("hong-test", "toneID=" + list.get(position).getToneID());

                // The ringback SDK call runs on a new thread, and its Result goes back to
                // handler_sdk as message 0 for the toast.
                new Thread() {
                    @Override
                    public void run() {
                        Result result = RingbackManagerInterface.setDefaultCrbt(context, list.get(position).getToneID(), "0", "", "", "");
                        Message message = handler_sdk.obtainMessage(0, result);
                        message.sendToTarget();
                    }
                }.start();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 both when no list is set and when the list is empty.
        return (list != null && list.size() != 0) ? list.size() : 0;
    }

    /**
     * Non-static so its constructor can fill the adapter's application and music fields; the
     * listener parameter is not stored.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_play;
        private TextView tv_num;
        private TextView tv_title;
        private TextView tv_time;
        private RelativeLayout rl_set;
        private LinearLayout ll_all;

        public MyViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            tv_num = Utils.findViewsById(itemView, R.id.item_systemring_tv_num);
            tv_title = Utils.findViewsById(itemView, R.id.item_systemring_tv_title);
            tv_time = Utils.findViewsById(itemView, R.id.item_systemring_tv_time);
            rl_set = Utils.findViewsById(itemView, R.id.item_systemring_rl_set);
            ll_all = Utils.findViewsById(itemView, R.id.item_systemring_ll_all);
            iv_play = Utils.findViewsById(itemView, R.id.item_systemring_iv_play);

            application = (MyApplication) context.getApplicationContext();
            music = application.music;
        }
    }

    /**
     * Callback for row taps; it receives the row view and its layout position.
     */
    public interface onItemClickListen {
        public void onItemClick(View v, int position);
    }
}
