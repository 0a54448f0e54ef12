/*
 * Shows a list of local songs as RecyclerView rows, each with a title, a singer and a 1-based
 * number. Only the row at index mpos changes its look, based on the public code isPlay: it can
 * show a progress view, an animated GIF or the plain number. Callers set mpos and isPlay and then
 * trigger a rebind. Every holder also registers a completion listener on the static
 * MusicPlayService.player, and that listener writes isPlay. A single handlerUtils is shared by all
 * rows, so at most one progress view is driven at a time.
 */
package com.dorsarex.music.ui.adapter;

import android.content.Context;
import android.media.MediaPlayer;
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
import com.dorsarex.music.bean.LocalMusicInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.constant.MusicControl;
import com.dorsarex.music.constant.RingTypeConstants;
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.utils.HandlerUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.DownProgressView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicListAdapter extends RecyclerView.Adapter<LocalMusicListAdapter.MyViewHolder> {
	public List<LocalMusicInfo> list = new ArrayList<>();
    private Context context;

    /**
     * Swaps in the caller's list by reference rather than copying it, then rebinds every row.
     */
    public void addList(List<LocalMusicInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The context is used to inflate rows, to load the GIF with Glide and, in each holder, to
     * reach MyApplication.
     */
    public LocalMusicListAdapter(Context context) {
        this.context = context;
    }

	private boolean isClick = true ;
	private MusicControl music;
	/**
	 * Index of the row that gets the state UI; -1 matches no position, so every row binds as a
	 * plain numbered row until it is set.
	 */
	public int mpos = -1;
	/**
	 * State code read only for the row at mpos. The initial -2, and any code other than 1, 2, 4,
	 * 5, 6 or -1, matches no branch, so that row keeps whatever visibility its recycled holder
	 * last had.
	 */
	public int isPlay = -2;
	
	private MyApplication application ;

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab_homepage_list, parent, false), onItemClickListener);
		return holder;
	}

    @Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		holder.tv_title.setText(list.get(position).getSong()); // 标题歌名
		holder.tv_singername.setText(list.get(position).getSinger()); // 演唱者
		// Rows other than mpos always fall through to the reset branch below, which matters
		// because holders are reused for other positions.
		if (position == mpos) {
			if (isPlay == 1){
				holder.ll_part2.setVisibility(View.VISIBLE);
				holder.iv_gif.setVisibility(View.GONE);
				holder.iv_play.setVisibility(View.VISIBLE);
				holder.tv_num.setVisibility(View.GONE);
				holder.ll_part1.setClickable(false) ;
				holder.iv_play.setStatus(DownProgressView.Status.Starting);
				holder.iv_play.setClickable(true);
				// The old handler's messages are removed before it is replaced, so progress
				// updates never reach a view now bound to another song.
				if(handlerUtils != null){
					Log.i("hong-test-position","asdasdaad");
					handlerUtils.removeMessages() ;
				}
				handlerUtils = new HandlerUtils(holder.iv_play);
				handlerUtils.sendMessages();
			}else if(isPlay == 2){
				holder.ll_part2.setVisibility(View.VISIBLE);
				holder.iv_gif.setVisibility(View.GONE);
				holder.iv_play.setVisibility(View.VISIBLE);
				holder.tv_num.setVisibility(View.GONE);
				holder.ll_part1.setClickable(false) ;
				holder.iv_play.setStatus(DownProgressView.Status.End);
				// Restores the progress kept in the static HandlerUtils.cur_progress. The previous
				// handler is stopped, and a handler is built for this view but not started.
				holder.iv_play.setProgress(HandlerUtils.cur_progress);
				// Same hand-over as state 1, but the new handler is not sent messages, so the
				// progress view stays frozen at the restored value.
				if(handlerUtils != null){
					handlerUtils.removeMessages() ;
				}
				handlerUtils = new HandlerUtils(holder.iv_play);
				Log.i("hong-test-position","asdasd123546789");
			} else if(isPlay == 4){
				holder.tv_num.setVisibility(View.GONE);
				holder.iv_gif.setVisibility(View.GONE);
				// Here it is the progress view that becomes unclickable, not ll_part1, which keeps
				// its last clickable state.
				holder.iv_play.setClickable(false) ;
				holder.iv_play.setVisibility(View.VISIBLE);
				holder.iv_play.setStatus(DownProgressView.Status.End);
				holder.ll_part2.setVisibility(View.VISIBLE);
			} else if (isPlay == 5){
				holder.ll_part2.setVisibility(View.GONE);
				holder.iv_play.setVisibility(View.GONE);
				holder.tv_num.setVisibility(View.VISIBLE);
				holder.iv_gif.setVisibility(View.GONE);
				holder.iv_play.setStatus(DownProgressView.Status.End);
				handlerUtils.removeMessages(); 
				list.get(position).setClick(true);
			} else if (isPlay == 6) {
				holder.ll_part2.setVisibility(View.GONE);
				holder.iv_play.setVisibility(View.GONE);
				holder.tv_num.setVisibility(View.VISIBLE);
				holder.iv_gif.setVisibility(View.GONE);
				holder.ll_part1.setClickable(true) ;
				// Marks the item at cur_position clickable, not the bound position; cur_position
				// is a public field the owner must set.
				list.get(cur_position).setClick(true);
			}else if(isPlay == -1){
				holder.ll_part2.setVisibility(View.VISIBLE);
				holder.iv_play.setVisibility(View.GONE);
				holder.iv_gif.setVisibility(View.VISIBLE);
				holder.tv_num.setVisibility(View.GONE);
				holder.ll_part1.setClickable(false) ;
				// Glide loads the GIF resource into iv_gif on every bind of this row while the
				// state is -1.
				Glide.with(context).load(R.drawable.gif2).asGif().into(holder.iv_gif);
			}
		} else {
			// Plain row: the number shows, the second part and both indicators are hidden, and the
			// progress status is reset to End.
			holder.ll_part2.setVisibility(View.GONE);
			holder.iv_play.setVisibility(View.GONE);
			holder.tv_num.setVisibility(View.VISIBLE);
			holder.iv_gif.setVisibility(View.GONE);
			holder.iv_play.setStatus(DownProgressView.Status.End);
		}
		// A new listener is attached on each bind. It reads getLayoutPosition() at click time, so
		// the callback gets the row's current position even if items moved after binding.
		holder.ll_part1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickListen.onItemClick(holder.ll_part1, holder.getLayoutPosition());
			}
		});
		// Numbers start at 1; for example, position 0 shows "1".
		holder.tv_num.setText(""+(position+1));
	}

	@Override
	public int getItemCount() {
		// A null list yields 0 rows instead of throwing.
		return (list != null && list.size() != 0) ? list.size() : 0;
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
			tv_collect_del.setText("删除");
			iv_collect.setImageResource(R.drawable.bf_sc_icon_30);
			// Each holder constructed replaces the player's single completion listener, so the
			// last holder created owns it. The listener only writes this adapter's isPlay, to 1
			// when looping or to 0 after posting the finish event, and the rows change only at the
			// next bind.
			MusicPlayService.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(RingTypeConstants.isLoopPlay){
						isPlay = 1 ;
					}else{
						isPlay =0;
						EventBus.getDefault().post(Constants.NotifyPlayFinish) ;
					}
				}
			});

			// Caches the application's MusicControl in the adapter field, so every holder
			// overwrites it with the same object.
			application = (MyApplication) context.getApplicationContext();
			music = application.music;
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
	 * Receives every ll_part1 click; it must be set before the first click, since the click
	 * handler calls it without a null check.
	 */
	onItemClickListen onItemClickListen ;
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
	 * Row index used by state 6 to find the item it re-enables; nothing in this adapter assigns
	 * it.
	 */
	public int cur_position ;
}
