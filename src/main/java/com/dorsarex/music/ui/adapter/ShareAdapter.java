/*
 * Binds two parallel arrays, icon resource ids and names, to share rows. The item count comes from
 * icons alone, so names must have at least as many entries. A tap on a row's container goes to the
 * optional OnItemClickListener, which receives the holder's position at the moment of the tap.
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
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.utils.Utils;

/**
 * 分享弹窗中的平台列表：每项一个图标和其下的名字，点击回调条目位置。
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.MyViewHolder> {

    private Context context;
    private int[] icons;
    private String[] names;
    /**
     * May stay null; taps are then ignored.
     */
    private OnItemClickListener onItemClickListener;

    public ShareAdapter(Context context, int[] icons, String[] names) {
        this.context = context;
        this.icons = icons;
        this.names = names;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.iv_icon.setImageResource(icons[position]);
        holder.tv_name.setText(names[position]);
        // A new listener is attached on every bind because holders are reused. It reads the
        // position from the holder when tapped rather than capturing the bind-time position.
        holder.ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only icons sets the count; if names is shorter, binding a later row throws at
        // names[position].
        return icons.length;
    }

    /**
     * Looks up the three child views once per holder so binding does no lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_parent;
        private ImageView iv_icon;
        private TextView tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_parent = Utils.findViewsById(itemView, R.id.item_share_ll_parent);
            iv_icon = Utils.findViewsById(itemView, R.id.item_share_iv_icon);
            tv_name = Utils.findViewsById(itemView, R.id.item_share_tv_name);
        }
    }
}
