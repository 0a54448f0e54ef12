/*
 * Shows collected rings from a MusicAndAdInfo list as RecyclerView rows. The row at mpos is
 * highlighted in the theme color and shows its second part and a playing mark. All other rows use
 * black and gray text and keep those parts hidden. Clicks on the row body and on the share, set,
 * collect and download areas all go to one onItemClickListen callback, which passes the clicked
 * view so the receiver can tell the actions apart. updatePlayingPosition only stores the index, so
 * the caller must notify the adapter before the highlight moves.
 */
package com.dorsarex.music.ui.adapter;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.constant.MusicControl;
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.utils.HandlerUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.DownProgressView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectRingAdapter extends RecyclerView.Adapter<MyCollectRingAdapter.MyViewHolder> {
	public List<MusicAndAdInfo> list = new ArrayList<>();
    private Context context;

    /**
     * Keeps the caller's list reference and rebinds all rows.
     */
    public void addList(List<MusicAndAdInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public MyCollectRingAdapter(Context context) {
        this.context = context;
    }

	private boolean isClick = true ;
	private MusicControl music;

	private MyApplication application ;

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab_homepage_list, parent, false), onItemClickListener);
		return holder;
	}

    @Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv_title.setText(list.get(position).getSongName()); // 标题歌名
		holder.tv_singername.setText(list.get(position).getSingerName()); // 演唱者

		// Both branches set every color and visibility they touch, because a recycled holder may
		// still carry the highlight from a previous position.
		if (position == mpos) {
			holder.ll_part2.setVisibility(View.VISIBLE);
			holder.playing_mark.setVisibility(View.VISIBLE);
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorTheme));
			holder.tv_singername.setTextColor(context.getResources().getColor(R.color.colorTheme));
			holder.tv_playtimes.setTextColor(context.getResources().getColor(R.color.colorTheme));
			holder.tv_num.setTextColor(context.getResources().getColor(R.color.colorTheme));

		} else {
			holder.ll_part2.setVisibility(View.GONE);
			holder.playing_mark.setVisibility(View.GONE);
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorBlack));
			holder.tv_singername.setTextColor(context.getResources().getColor(R.color.colorGray));
			holder.tv_playtimes.setTextColor(context.getResources().getColor(R.color.colorGray));
			holder.tv_num.setTextColor(context.getResources().getColor(R.color.colorGray));
		}

		holder.ll_part1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the position captured at bind time, while the callback gets
				// getLayoutPosition() at click time; the two can differ if rows shift without a
				// rebind.
				cur_position = position ;
				onItemClickListen.onItemClick(holder.ll_part1,holder.getLayoutPosition());
			}
		});
		// 1-based number; position 4 shows "5".
		holder.tv_num.setText(""+(position+1));

		// Each of the action areas reports its own view with the row's current layout position
		// through the same callback.
		holder.rl_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickListen.onItemClick(holder.rl_share,holder.getLayoutPosition());
			}
		});
		holder.rl_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickListen.onItemClick(holder.rl_set,holder.getLayoutPosition());
			}
		});
		holder.rl_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickListen.onItemClick(holder.rl_collect,holder.getLayoutPosition());
			}
		});
		holder.rl_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickListen.onItemClick(holder.rl_download,holder.getLayoutPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		// Returns 0 rather than throwing when the list is null.
		return (list != null && list.size() != 0) ? list.size() : 0;
	}

    public int isPlay = -2;
    /**
     * -1 means no row is highlighted.
     */
    int mpos = -1;

	/**
	 * Only records the index, with no notify call. Example: moving from 2 to 5 needs both rows
	 * rebound, or row 2 stays highlighted.
	 */
	public void updatePlayingPosition(int position) {
		mpos = position;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		private TextView tv_num; // 序号
		private TextView tv_title; // 标题歌名
		private TextView tv_singername; // 演唱者
		private TextView tv_time; // 时长
		private TextView tv_playtimes; // 播放次数
		private TextView tv_ad; // 广告
		private ImageView iv_ad ; // 广告标志
		private RelativeLayout rl_songinfo; // 歌曲信息布局
		private RelativeLayout rl_ad ; // 广告布局
		private RelativeLayout rl_share, rl_collect, rl_set, rl_download; // 分享、收藏、设置和下载的布局
		private LinearLayout ll_part1 , ll_part2 ; // 第一部分和第二部分
		private DownProgressView iv_play ; // 进度条
		private ImageView iv_gif, iv_collect ;
		private TextView tv_collect_del ;
		private View playing_mark;

		/**
		 * The progress view is hidden and the number shown once, at creation; onBindViewHolder
		 * never changes either, so this holds for every row.
		 */
		public MyViewHolder(View itemView, OnItemClickListener onItemClickListener) {
			super(itemView);
			tv_num = Utils.findViewsById(itemView, R.id.item_tabhome_tv_num);
			tv_title = Utils.findViewsById(itemView, R.id.item_tabhome_tv_title);
			tv_singername = Utils.findViewsById(itemView, R.id.item_tabhome_tv_singername);
			tv_time = Utils.findViewsById(itemView, R.id.item_tabhome_tv_time);
			tv_playtimes = Utils.findViewsById(itemView, R.id.item_tabhome_tv_playtimes);
			tv_ad = Utils.findViewsById(itemView, R.id.item_tabhome_tv_ad);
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
			iv_collect = Utils.findViewsById(itemView, R.id.item_tabhome_iv_collect) ;
			tv_collect_del = Utils.findViewsById(itemView,R.id.item_tabhome_tv_collect);
			playing_mark = Utils.findViewsById(itemView, R.id.item_playing_mark);
			// Relabels the collect area with the delete text and icon, since this adapter reuses
			// the home list row layout.
			tv_collect_del.setText("删除");
			iv_collect.setImageResource(R.drawable.bf_sc_icon_30);
			iv_play.setVisibility(View.GONE);
			tv_num.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 进度条UI进行处理
	 */
	public HandlerUtils handlerUtils;

	private String path ;
	private String songName , songLocation;
	public String downUrl ;
	public long down_Id;
	/**
	 * Must be set before any row is clicked, because all five click handlers call it directly.
	 */
	onItemClickListen onItemClickListen ;
	private DownloadManager.Request request ;
	int progress ;

	public void setOnItemClickListen(onItemClickListen onItemClickListen) {
		this.onItemClickListen = onItemClickListen;
	}

	public interface onItemClickListen {
		public void onItemClick(View v,int position);
	}

	private OnItemClickListener onItemClickListener ;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private static final int PROGRESS_CIRCLE_STARTING = 0x0110 ; //开始进度

	private static final int DOWNLOAD_RING = 0x0120 ; // 下载铃声

	/**
	 * Written on each ll_part1 click; it holds the index of the last row body that was tapped.
	 */
	public int cur_position ;
	public DownloadManager downloadManager ;
	private BroadcastReceiver broadcastReceiver ;
	private IntentFilter intentFilter ;
}
