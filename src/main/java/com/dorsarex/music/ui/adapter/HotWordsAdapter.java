/*
 * Shows search hot words as a ranked list. Each row gets its one-based rank, the keyword, and a
 * popularity icon chosen from the item's hot value. Taps are reported through onItemClickListen
 * with the row's layout position, and addList replaces the whole list and redraws it.
 */
package com.dorsarex.music.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsarex.music.R;
import com.dorsarex.music.bean.HotWordsInfo;
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HotWordsAdapter extends RecyclerView.Adapter<HotWordsAdapter.MyViewHolder> {
    
    /**
     * Replaced by reference in addList; a null list counts as empty.
     */
    public List<HotWordsInfo> list = new ArrayList<>();
    onItemClickListen onItemClickListen;
    private OnItemClickListener onItemClickListener;
    private Context context;
    private boolean isClick = true;

    public HotWordsAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListen(onItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addList(List<HotWordsInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_hotwords, parent, false), onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Rank is one-based, so position 0 shows 1.
        holder.tv_num.setText(""+(position+1));
        holder.tv_hotwords.setText(list.get(position).getKeyword());
        // Only hot values 0 and 1 pick an icon. For any other value the ImageView keeps whatever
        // it showed before, which on a recycled holder is the previous row's icon.
        if(list.get(position).getHot()==0){
            holder.iv_popularity.setImageResource(R.drawable.zr_ss_icon_07);
        }else if(list.get(position).getHot()==1){
            holder.iv_popularity.setImageResource(R.drawable.zr_xj_icon_07);
        }
        holder.ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the layout position at the time of the tap. There is no null check, so
                // setOnItemClickListen must be called before rows are tapped.
                onItemClickListen.onItemClick(holder.ll_parent,holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero for a null or empty list.
        return (list != null && list.size() != 0) ? list.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_num;
        private TextView tv_hotwords;
        private ImageView iv_popularity;
        private LinearLayout ll_parent;

        /**
         * The listener parameter is not stored; taps go through onItemClickListen.
         */
        public MyViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            tv_num = Utils.findViewsById(itemView, R.id.item_search_hotwords_tv_num);
            tv_hotwords = Utils.findViewsById(itemView, R.id.item_search_hotwords_tv_hotwords);
            iv_popularity = Utils.findViewsById(itemView, R.id.item_search_hotwords_iv_popularity);
            ll_parent = Utils.findViewsById(itemView, R.id.item_search_hotwords_ll_parent);
        }
    }

    public interface onItemClickListen {
        public void onItemClick(View v, int position);
    }
}
