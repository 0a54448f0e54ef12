/*
 * Shows a list of MusicAndAdInfo songs as item_tab_homepage_list rows, with the playing row
 * highlighted and an optional choose mark on each row. When Constants.isVIP is 0, every row whose
 * 1-based number ends in 6 becomes an ad row, filled from the title, content and pic of the same
 * item. ChooseMusic rewrites the choose state of every item when a selection mode is entered,
 * filled, cleared or closed, and then redraws. The host supplies data with addList, moves the
 * highlight with updatePlayingPosition, and receives taps on the row body through
 * onItemClickListen.
 */
package com.dorsarex.music.ui.adapter;

import android.content.Context;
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
import com.dorsarex.music.R;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.DownProgressView;

import java.util.ArrayList;
import java.util.List;

public class PlayingListAdapter extends RecyclerView.Adapter<PlayingListAdapter.MyViewHolder> {
    /**
     * Held by reference; ChooseMusic mutates these same items, so the caller's objects carry the
     * choose state too.
     */
    public List<MusicAndAdInfo> list = new ArrayList<>();
    private Context context;
    private OnItemClickListener onItemClickListener;
    onItemClickListen onItemClickListen;
    /**
     * Each mode sets item choose states in ChooseMusic: BEGIN and NO_CHOOSE set every item to 1
     * (unselected mark), ALL_CHOOSE sets 2 (selected mark), and CLOSE sets 0 (mark hidden).
     * CHOOSED only records the mode.
     */
    public enum Choose_State{
        BEGIN,CHOOSED,NO_CHOOSE,ALL_CHOOSE,CLOSE
    }
    private int cur_position;

    /**
     * Records the last mode passed to ChooseMusic and starts as CLOSE; the adapter itself only
     * writes it.
     */
    public Choose_State state = Choose_State.CLOSE;
    public interface onItemClickListen {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListen(onItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    private String path;

    public PlayingListAdapter(Context context) {
        this.context = context;

    }

    public void setOnItemClickListener(
            OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addList(List<MusicAndAdInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab_homepage_list, parent, false), onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.i("play", "position=" + position + "  choose=" + list.get(position).getChooseState());

        holder.tv_num.setText((position + 1) + "");
        // Only isVIP values 0 and 1 set the row text and visibility; any other value leaves the
        // recycled holder's previous content.
        switch (Constants.isVIP) {
            case 0:
                // The ad slot falls where (position + 1) % 10 == 6, that is positions 5, 15 and
                // 25, shown as rows 6, 16 and 26. The ad fields are read from the item at that
                // index, so the list must carry the ad entry there.
                if ((position + 1) % 10 == 6) {
                    holder.tv_title.setText(list.get(position).getTitle());
                    holder.tv_ad.setText(list.get(position).getContent());
                    Glide.with(context).load(list.get(position).getPic()).into(holder.iv_ad);
                    holder.rl_songinfo.setVisibility(View.GONE);
                    holder.rl_ad.setVisibility(View.VISIBLE);
                    holder.iv_ad.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_title.setText(list.get(position).getSongName());
                    holder.tv_singer.setText(list.get(position).getSingerName());
                    holder.rl_songinfo.setVisibility(View.VISIBLE);
                    holder.rl_ad.setVisibility(View.GONE);
                    holder.iv_ad.setVisibility(View.GONE);
                }
                break;

            case 1:
                holder.tv_title.setText(list.get(position).getSongName());
                holder.tv_singer.setText(list.get(position).getSingerName());
                holder.rl_songinfo.setVisibility(View.VISIBLE);
                holder.rl_ad.setVisibility(View.GONE);
                holder.iv_ad.setVisibility(View.GONE);
                break;
        }

        // Both branches set the mark and all four colours, so a recycled holder never keeps the
        // highlight of another position.
        if (position == mpos) {
            holder.playing_mark.setVisibility(View.VISIBLE);
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorTheme));
            holder.tv_singer.setTextColor(context.getResources().getColor(R.color.colorTheme));
            holder.tv_playtimes.setTextColor(context.getResources().getColor(R.color.colorTheme));
            holder.tv_num.setTextColor(context.getResources().getColor(R.color.colorTheme));
        } else {
            holder.playing_mark.setVisibility(View.GONE);
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.tv_singer.setTextColor(context.getResources().getColor(R.color.colorGray));
            holder.tv_playtimes.setTextColor(context.getResources().getColor(R.color.colorGray));
            holder.tv_num.setTextColor(context.getResources().getColor(R.color.colorGray));
        }
        // Applies the same ad-slot test as above, so ad rows never show a choose mark. In song
        // rows, choose state 2 shows the pressed icon, 1 shows the normal icon, and any other
        // value hides the mark.
        switch (Constants.isVIP) {
            case 0:
                if ((position + 1) % 10 == 6) {
                    holder.iv_choose.setVisibility(View.GONE);
                } else {
                    if (list.get(position).getChooseState() == 2) {
                        holder.iv_choose.setVisibility(View.VISIBLE);
                        holder.iv_choose.setImageResource(R.drawable.icon_play_choose_pressed);
                    } else if (list.get(position).getChooseState() == 1) {
                        holder.iv_choose.setVisibility(View.VISIBLE);
                        holder.iv_choose.setImageResource(R.drawable.icon_play_choose_normal);
                    } else {
                        holder.iv_choose.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:

                if (list.get(position).getChooseState() == 2) {
                    holder.iv_choose.setVisibility(View.VISIBLE);
                    holder.iv_choose.setImageResource(R.drawable.icon_play_choose_pressed);
                } else if (list.get(position).getChooseState() == 1) {
                    holder.iv_choose.setVisibility(View.VISIBLE);
                    holder.iv_choose.setImageResource(R.drawable.icon_play_choose_normal);
                } else {
                    holder.iv_choose.setVisibility(View.GONE);
                }
                break;
        }

        // The tap reports the layout position at click time rather than the bound position, so it
        // stays correct if rows shift before a rebind.
        holder.ll_music_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListen.onItemClick(holder.ll_music_info, holder.getLayoutPosition());
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null or empty list both give zero rows, so onBindViewHolder is never asked for an
        // item.
        return list == null || list.size() == 0 ? 0 : list.size();
    }

    /**
     * Stores the mode, rewrites each item's choose state, then redraws every row. In ALL_CHOOSE,
     * items where isFromSDK() is true are skipped and keep their earlier value, for example 1
     * after BEGIN, so they stay unselected. CHOOSED changes no item and only triggers the redraw.
     */
    public void ChooseMusic(Choose_State mState) {
        state = mState;
        if (mState == Choose_State.ALL_CHOOSE) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).isFromSDK()) {
                    list.get(i).setChooseState(2);
                }
            }
        } else if (mState == Choose_State.NO_CHOOSE) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setChooseState(1);
            }
        } else if (mState == Choose_State.BEGIN) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setChooseState(1);
            }
        } else if (mState == Choose_State.CLOSE) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setChooseState(0);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The action panel and progress view are hidden once, when the holder is built, and
     * onBindViewHolder never shows them again, so these rows only ever show the number, song or ad
     * content, the playing mark and the choose mark.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View view, OnItemClickListener onItemClickListener) {
            super(view);
            tv_num = Utils.findViewsById(view, R.id.item_tabhome_tv_num);
            tv_title = Utils.findViewsById(view, R.id.item_tabhome_tv_title);
            tv_singer = Utils.findViewsById(view, R.id.item_tabhome_tv_singername);
            tv_time = Utils.findViewsById(view, R.id.item_tabhome_tv_time);
            tv_playtimes = Utils.findViewsById(view, R.id.item_tabhome_tv_playtimes);
            tv_ad = Utils.findViewsById(view, R.id.item_tabhome_tv_ad);
            ll_function = Utils.findViewsById(view, R.id.item_tabhome_ll_part2);
            ll_music_info = Utils.findViewsById(view, R.id.item_tabhome_ll_part1);
            rl_songinfo = Utils.findViewsById(view, R.id.item_tabhome_rl_songinfo);
            rl_ad = Utils.findViewsById(view, R.id.item_tabhome_rl_ad);
            iv_ad = Utils.findViewsById(view, R.id.item_tabhome_iv_ad);
            iv_play = Utils.findViewsById(view, R.id.item_tabhome_iv_play);
            playing_mark = Utils.findViewsById(view, R.id.item_playing_mark);
            iv_choose = Utils.findViewsById(view, R.id.item_iv_choose);


            iv_play.setVisibility(View.GONE);
            ll_function.setVisibility(View.GONE);
            tv_num.setVisibility(View.VISIBLE);

        }

        private TextView tv_num;
        private TextView tv_title;//歌名
        private TextView tv_singer;//演唱者
        private TextView tv_time;//时间
        private TextView tv_playtimes;//播放次数
        private TextView tv_ad;

        private LinearLayout ll_music_info, ll_function;
        private RelativeLayout rl_songinfo, rl_ad;
        private ImageView iv_ad, iv_choose;
        private DownProgressView iv_play;
        private View playing_mark;
    }

    /**
     * -1 matches no position, so no row is highlighted until updatePlayingPosition is called.
     */
    private int mpos = -1;

    /**
     * Redraws every row after storing the index, so the previously highlighted row loses its theme
     * colours in the same pass in which the new one gains them.
     */
    public void updatePlayingPosition(int position) {
        mpos = position;
        notifyDataSetChanged();
    }


}
