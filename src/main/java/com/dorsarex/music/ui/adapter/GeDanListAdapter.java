/*
 * Binds a list of playlist entries to rows that each show a name and a center-cropped picture
 * loaded by Glide, and reports row taps through the onItemClickListen callback. addList swaps in a
 * new list and redraws every row.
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

import com.bumptech.glide.Glide;
import com.dorsarex.music.R;
import com.dorsarex.music.bean.GeDanListInfo;
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GeDanListAdapter extends RecyclerView.Adapter<GeDanListAdapter.MyViewHolder> {

    /**
     * Replaced by reference in addList; getItemCount counts null as empty.
     */
    public List<GeDanListInfo> list = new ArrayList<>();
    onItemClickListen onItemClickListen;
    private OnItemClickListener onItemClickListener;
    private Context context;
    private int mpos = -1;

    public GeDanListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListen(onItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addList(List<GeDanListInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gedan_list, parent, false), onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv_name.setText(list.get(position).getName());
        // Glide loads the picture asynchronously into the recycled ImageView, cropping it to fill
        // the view's bounds.
        Glide.with(context).load(list.get(position).getPic()).centerCrop().into(holder.iv_pic);
        holder.ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the holder's current layout position rather than the bound position, so
                // the index matches where the row sits when it is tapped. There is no null check,
                // so setOnItemClickListen must be called first.
                onItemClickListen.onItemClick(holder.ll_parent, holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero for a null or empty list.
        return (list != null && list.size() != 0) ? list.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private ImageView iv_pic;
        private LinearLayout ll_parent;

        /**
         * The listener parameter is not kept; taps go through onItemClickListen instead.
         */
        public MyViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            tv_name = Utils.findViewsById(itemView, R.id.item_gedan_tv_name);
            iv_pic = Utils.findViewsById(itemView, R.id.item_gedan_iv_pic);
            ll_parent = Utils.findViewsById(itemView, R.id.item_gedan_parent);
        }
    }

    public interface onItemClickListen {
        public void onItemClick(View v, int position);
    }
}
