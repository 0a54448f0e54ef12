/*
 * Binds a list of MusicAndAdInfo songs into item_tab_homepage_list rows. Each row shows its
 * 1-based number, title, singer and collected state. The row whose index equals mpos is repainted
 * in the theme colour, with its second panel and playing mark shown. The host supplies rows
 * through addList, sets the highlighted index through updatePlayingPosition, and hears every tap
 * through the single onItemClickListen callback. That callback covers the row body and its share,
 * set, collect and download areas, and it tells them apart by the View it is passed.
 */
package com.dorsarex.music.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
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

public class MyDownloadListAdapter extends RecyclerView.Adapter<MyDownloadListAdapter.MyViewHolder> {
	/**
	 * addList replaces this reference outright rather than copying, so later edits the caller
	 * makes to its own list show up at the next bind.
	 */
	public List<MusicAndAdInfo> list = new ArrayList<>();
	private Context context;
	private int type;
	private OnItemClickListener onItemClickListener;
	/**
	 * Every click handler set in onBindViewHolder calls this without a check, so
	 * setOnItemClickListen must run before any row can be tapped.
	 */
	onItemClickListen onItemClickListen;
	public interface onItemClickListen {
		void onItemClick(View v, int position);
		
	}
	public void setOnItemClickListen (onItemClickListen onItemClickListen) {
		this.onItemClickListen = onItemClickListen;
	}
	private String path;
	private MyApplication application;
	private boolean isClick = true;
	private long down_Id;//下载的id
	/**
	 * Handed to each holder as onCreateViewHolder builds it, so only holders created after it is
	 * assigned receive it.
	 */
	public DownProgressView.StateProgressListner stateProgressListner;
	public MyDownloadListAdapter(Context context,int type) {
		this.context = context;
		this.type=type;

	}
	public void setOnItemClickListener(
			OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	/**
	 * Swaps the backing list by reference and redraws every row, so the numbering, colours and
	 * collected icons are all recomputed.
	 */
	public void addList(List<MusicAndAdInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder =new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab_homepage_list, parent, false),onItemClickListener, stateProgressListner);
		return holder;
	}
	int progress;
	/**
	 * -1 matches no row, because adapter positions start at 0, so nothing is highlighted until
	 * updatePlayingPosition is called.
	 */
	int mpos = -1;

	/**
	 * Both branches of each check set every property they touch, because holders are recycled.
	 * Without the else branch, a row reused from the highlighted position would keep the theme
	 * colours and the open panel.
	 */
	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {

		holder.tv_title.setText(list.get(position).getSongName());
		holder.tv_singername.setText(list.get(position).getSingerName());
		// Only 0 and 1 are handled; any other value leaves whatever text and icon the recycled
		// holder last showed.
		if(list.get(position).getIsCollected()==0){
			holder.tv_collect.setText("收藏");
			holder.iv_collect.setImageResource(R.drawable.bf_sc_icon_40);
		}else if(list.get(position).getIsCollected()==1){
			holder.tv_collect.setText("已收藏");
			holder.iv_collect.setImageResource(R.drawable.bf_sc_icon_30);
		}
		// For example, with mpos = 3 the fourth row shows "4", and its title, singer, play count
		// and number turn the theme colour while ll_part2 and the playing mark appear.
		if (position==mpos){
			holder.ll_part2.setVisibility(View.VISIBLE);
			holder.playing_mark.setVisibility(View.VISIBLE);
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorTheme));
			holder.tv_singername.setTextColor(context.getResources().getColor(R.color.colorTheme));
			holder.tv_playtimes.setTextColor(context.getResources().getColor(R.color.colorTheme));
			holder.tv_num.setTextColor(context.getResources().getColor(R.color.colorTheme));
		}else {
			holder.ll_part2.setVisibility(View.GONE);
			holder.playing_mark.setVisibility(View.GONE);
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.colorBlack));
			holder.tv_singername.setTextColor(context.getResources().getColor(R.color.colorGray));
			holder.tv_playtimes.setTextColor(context.getResources().getColor(R.color.colorGray));
			holder.tv_num.setTextColor(context.getResources().getColor(R.color.colorGray));
		}
		// Listeners are re-created on every bind. They report holder.getLayoutPosition() at tap
		// time, while cur_position records the position captured when the row was bound.
		holder.ll_part1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cur_position = position;
				onItemClickListen.onItemClick(holder.ll_part1, holder.getLayoutPosition());
			}
		});
		// Display numbers are 1-based, so position 0 shows "1".
		holder.tv_num.setText((position+1)+"");
		holder.rl_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickListen.onItemClick(holder.rl_share, holder.getLayoutPosition());
			}
		});
		holder.rl_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickListen.onItemClick(holder.rl_set, holder.getLayoutPosition());
			}
		});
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
			}
		});
	}
	
	@Override
	public int getItemCount() {
		// A null or empty list both report zero rows, so binding never runs on a missing list.
		return list==null||list.size()==0?0:list.size();
	}
	private MusicControl music;

	public class MyViewHolder extends RecyclerView.ViewHolder {
	public MyViewHolder(View view, OnItemClickListener onItemClickListener, DownProgressView.StateProgressListner stateProgressListner) {
		super(view);
		tv_num = Utils.findViewsById(view,R.id.item_tabhome_tv_num);
		tv_title=Utils.findViewsById(view,R.id.item_tabhome_tv_title);
		tv_singername=Utils.findViewsById(view,R.id.item_tabhome_tv_singername);
		tv_time=Utils.findViewsById(view,R.id.item_tabhome_tv_time);
		tv_playtimes=Utils.findViewsById(view,R.id.item_tabhome_tv_playtimes);
		tv_ad=Utils.findViewsById(view,R.id.item_tabhome_tv_ad);
		tv_download_del=Utils.findViewsById(view,R.id.item_tabhome_tv_download);
		tv_collect=Utils.findViewsById(view,R.id.item_tabhome_tv_collect);
		iv_collect=Utils.findViewsById(view,R.id.item_tabhome_iv_collect);
		iv_ad=Utils.findViewsById(view,R.id.item_tabhome_iv_ad);
		rl_songinfo=Utils.findViewsById(view,R.id.item_tabhome_rl_songinfo);
		rl_ad=Utils.findViewsById(view,R.id.item_tabhome_rl_ad);
		rl_share=Utils.findViewsById(view,R.id.item_tabhome_rl_share);
		rl_collect=Utils.findViewsById(view,R.id.item_tabhome_rl_collect);
		rl_set=Utils.findViewsById(view,R.id.item_tabhome_rl_set);
		rl_download=Utils.findViewsById(view,R.id.item_tabhome_rl_download);
		ll_part1=Utils.findViewsById(view,R.id.item_tabhome_ll_part1);
		ll_part2=Utils.findViewsById(view,R.id.item_tabhome_ll_part2);
		iv_download_del=Utils.findViewsById(view,R.id.item_tabhome_iv_download);
		iv_play=Utils.findViewsById(view,R.id.item_tabhome_iv_play);
		iv_gif=Utils.findViewsById(view,R.id.item_tabhome_iv_gif);
		playing_mark = Utils.findViewsById(view,R.id.item_playing_mark);
		// Set once per holder because every row of this adapter turns the download slot into a
		// delete slot and hides the progress view in favour of the row number.
		tv_download_del.setText("删除");
		iv_download_del.setImageResource(R.drawable.sc_sc_icon_03);
		iv_play.setVisibility(View.GONE);
		tv_num.setVisibility(View.VISIBLE);

	}
		private TextView tv_num;
		private TextView tv_title;//歌名
		private TextView tv_singername;//演唱者
		private TextView tv_time;//时间
		private TextView tv_playtimes;//播放次数
		private TextView tv_ad;
		private TextView tv_download_del;
		private TextView tv_collect;
		private ImageView iv_collect,iv_ad;

		private RelativeLayout rl_songinfo,rl_ad, rl_share, rl_collect, rl_set, rl_download;
		private LinearLayout ll_part1, ll_part2;
		private ImageView iv_download_del, iv_gif;
		private DownProgressView iv_play;

		private View playing_mark;

	}
	/**
	 * Only stores the index; rows change colour when they are next bound, for example after
	 * addList or another notifyDataSetChanged.
	 */
	public void updatePlayingPosition(int position){
		mpos = position;

	}
	public int cur_position;
	private BroadcastReceiver broadcastReceiver;
	public HandlerUtils handlerUtils;
	private boolean cur_isPlay = false;

	private String songName;
	private static final int DOWNLOAD_RING = 288;
	public static final int PROGRESS_CIRCLE_STARTING = 272;
	public int isPlay;
}
