/*
 * Turns a list of MusicAndAdInfo entries into search result rows, and for non-VIP users replaces
 * every tenth row, starting with the sixth, by an ad card. The host fills rows with addList and
 * marks the playing row with updatePlayingPosition. It receives every tap through the
 * onItemClickListen callback, which must be set before any row can be clicked. onBindViewHolder
 * picks each row's layout and colours from Constants.isVIP, the row index and mpos alone, so a
 * rebind always redraws a recycled row completely.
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
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.DownProgressView;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.MyViewHolder> {
    /**
     * Replaced wholesale by addList rather than copied, so the caller's list and this adapter
     * share the same object.
     */
    public List<MusicAndAdInfo> list = new ArrayList<>();
    public DownProgressView.StateProgressListner stateProgressListner;
    public long down_Id;
    /**
     * Set from the bind-time position when the main part of a row is clicked, so the host can read
     * which row was tapped last.
     */
    public int cur_position;
    public String downUrl;
    onItemClickListen onItemClickListen;
    private OnItemClickListener onItemClickListener;
    private Context context;
    /**
     * Read once when the adapter is created; a later login or logout is not seen by this adapter.
     */
    private UserInfo loginuser = MyApplication.getInstance().readLoginUser();
    //播放状态与正在播放的位置
    public int isPlay = -2;
    /**
     * Index of the row drawn in the theme colour as now playing; -1 matches no row, so every row
     * is drawn normally.
     */
    int mpos = -1;

    public SearchListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListen(onItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The list is swapped in and the whole view refreshed; passing null gives zero rows through
     * getItemCount.
     */
    public void addList(List<MusicAndAdInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout for both songs and ads; onBindViewHolder only toggles
        // which sections are visible.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab_homepage_list, parent, false), onItemClickListener, stateProgressListner);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.i("hong-test-position", "  position=" + position + "  mpos=" + mpos + "  isPlay=" + isPlay);
        // VIP users never get ad rows, so each entry is read as a song.
        if (Constants.isVIP == 1) {
            holder.tv_title.setText(list.get(position).getSongName());
            holder.tv_singername.setText(list.get(position).getSingerName());
        } else {
            // The one-based row number ending in 6 marks an ad slot: position 5 gives (5+1)%10 =
            // 6, and so do 15 and 25, while position 6 gives 7 and shows a song.
            if ((position + 1) % 10 == 6) {
                holder.tv_title.setText(list.get(position).getTitle());
                holder.tv_ad.setText(list.get(position).getContent());
                Glide.with(context).load(list.get(position).getPic()).into(holder.iv_ad);
            } else {
                holder.tv_title.setText(list.get(position).getSongName());
                holder.tv_singername.setText(list.get(position).getSingerName());
                if (loginuser != null) {

                }
            }
        }
        // Both branches hide ll_part2 and set every colour and visibility, because recycled
        // holders keep the look of the row they last showed.
        if (position == mpos) {
            //正在播放：主题色
            holder.ll_part2.setVisibility(View.GONE);
            holder.playing_mark.setVisibility(View.VISIBLE);
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorTheme));
            holder.tv_singername.setTextColor(context.getResources().getColor(R.color.colorTheme));
            holder.tv_playtimes.setTextColor(context.getResources().getColor(R.color.colorTheme));
            holder.tv_num.setTextColor(context.getResources().getColor(R.color.colorTheme));
        } else {
            //正常：黑色
            holder.ll_part2.setVisibility(View.GONE);
            holder.playing_mark.setVisibility(View.GONE);
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.tv_singername.setTextColor(context.getResources().getColor(R.color.colorGray));
            holder.tv_playtimes.setTextColor(context.getResources().getColor(R.color.colorGray));
            holder.tv_num.setTextColor(context.getResources().getColor(R.color.colorGray));
        }

        // Listeners are set again on every bind so they capture this holder; cur_position takes
        // the bind-time index, while the callback gets getLayoutPosition, which is the holder's
        // current place in the layout.
        holder.ll_part1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cur_position = position;
                onItemClickListen.onItemClick(holder.ll_part1, holder.getLayoutPosition());
            }
        });
        // Rows are numbered from 1 for display, so position 0 shows "1".
        holder.tv_num.setText((position + 1) + "");

        // Must match the ad test above: an ad row shows the rl_ad block and image, and a song row
        // shows rl_songinfo, so only one of the two is visible per row.
        if (Constants.isVIP == 1) {
            holder.rl_songinfo.setVisibility(View.VISIBLE);
            holder.rl_ad.setVisibility(View.GONE);
            holder.iv_ad.setVisibility(View.GONE);
        } else {
            if ((position + 1) % 10 == 6) {
                holder.rl_songinfo.setVisibility(View.GONE);
                holder.rl_ad.setVisibility(View.VISIBLE);
                holder.iv_ad.setVisibility(View.VISIBLE);
            } else {
                holder.rl_songinfo.setVisibility(View.VISIBLE);
                holder.rl_ad.setVisibility(View.GONE);
                holder.iv_ad.setVisibility(View.GONE);
            }
        }

        // The share, collect, settings and download areas all forward to the same callback, and
        // the host tells them apart by the View it receives.
        holder.rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListen.onItemClick(holder.rl_share, holder.getLayoutPosition());
            }
        });

        holder.rl_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListen.onItemClick(holder.rl_collect, holder.getLayoutPosition());
            }
        });

        holder.rl_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListen.onItemClick(holder.rl_set, holder.getLayoutPosition());
            }
        });

        holder.rl_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListen.onItemClick(holder.rl_download, holder.getLayoutPosition());
            }
        });

    }

    /**
     * Only stores the index; the caller has to request a refresh (for example
     * notifyDataSetChanged) before the highlight moves on screen.
     */
    public void updatePlayingPosition(int position) {
        this.mpos = position;
    }

    @Override
    public int getItemCount() {
        // A null or empty list both give 0 rows, so binding never runs against a null list.
        return (list != null && list.size() != 0) ? list.size() : 0;
    }

    // 点击回调接口
    public interface onItemClickListen {
        void onItemClick(View v, int position);
    }

    /**
     * Looks up every view of a row once, when the row is created, so later binds reuse the
     * references.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_num;
        private TextView tv_title;
        private TextView tv_singername;
        private TextView tv_time;
        private TextView tv_playtimes;
        private TextView tv_ad;
        private TextView tv_ad_title;
        private ImageView iv_ad;
        private TextView tv_collect;
        private ImageView iv_collect;
        private RelativeLayout rl_songinfo;
        private RelativeLayout rl_ad;
        private RelativeLayout rl_share;
        private RelativeLayout rl_collect;
        private RelativeLayout rl_set;
        private RelativeLayout rl_download;
        private LinearLayout ll_part1;
        private LinearLayout ll_part2;
        private ImageView iv_gif;
        private DownProgressView iv_play;
        private View playing_mark;

        public MyViewHolder(View itemView, OnItemClickListener onItemClickListener, DownProgressView.StateProgressListner stateProgressListner) {
            super(itemView);
            tv_num = Utils.findViewsById(itemView, R.id.item_tabhome_tv_num);
            tv_title = Utils.findViewsById(itemView, R.id.item_tabhome_tv_title);
            tv_singername = Utils.findViewsById(itemView, R.id.item_tabhome_tv_singername);
            tv_time = Utils.findViewsById(itemView, R.id.item_tabhome_tv_time);
            tv_playtimes = Utils.findViewsById(itemView, R.id.item_tabhome_tv_playtimes);
            tv_ad = Utils.findViewsById(itemView, R.id.item_tabhome_tv_ad);
            tv_ad_title = Utils.findViewsById(itemView, R.id.item_tabhome_tv_ad_title);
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
            // Looked up with a plain findViewById and a cast, unlike the other views, which go
            // through Utils.findViewsById.
            iv_play = (DownProgressView) itemView.findViewById(R.id.item_tabhome_iv_play);
            playing_mark = Utils.findViewsById(itemView, R.id.item_playing_mark);

            // Starts every row showing its number rather than the play control; onBindViewHolder
            // never changes these two visibilities.
            iv_play.setVisibility(View.GONE);
            tv_num.setVisibility(View.VISIBLE);

        }
    }
}
