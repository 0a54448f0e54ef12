/*
 * Shows a fixed grid of six picture cells, deriving each image's height from the screen width
 * stored in Constants.VmWidth. The list set through addList is not read when binding, and each
 * bind only resizes the cell's image.
 */
package com.dorsarex.music.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorsarex.music.R;
import com.dorsarex.music.bean.GeDanListInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.utils.DensityUtils;
import com.dorsarex.music.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GeDanListItemAdapter extends RecyclerView.Adapter<GeDanListItemAdapter.MyViewHolder> {

    public List<GeDanListInfo> list = new ArrayList<>();
    onItemClickListen onItemClickListen;
    private OnItemClickListener onItemClickListener;
    private Context context;
    private int mpos = -1;

    public GeDanListItemAdapter(Context context) {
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
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gedan_list_item, parent, false), onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        RelativeLayout.LayoutParams ImageParams = (RelativeLayout.LayoutParams) holder.iv_pic.getLayoutParams();
        // Subtracts 8dp converted to pixels and splits the rest into three with integer division.
        // For example, VmWidth 1080 at density 3 gives (1080 - 24) / 3 = 352 pixels. VmWidth must
        // already hold the screen width when rows are bound.
        ImageParams.height = (Constants.VmWidth- DensityUtils.dp2px(context,8.0F))/3;
        // Reassigning the params makes the view request a new layout with the changed height.
        holder.iv_pic.setLayoutParams(ImageParams);

        // Logs the position, width and computed height for each bind.
        Log.i("play-gedan","position="+position+"  VmWidth="+Constants.VmWidth+"  height="+ImageParams.height);
    }

    @Override
    public int getItemCount() {
        // The count is six whatever list holds.
        return 6;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pic;

        public MyViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            iv_pic = Utils.findViewsById(itemView, R.id.item_gedan_item_iv_pic);
        }
    }

    public interface onItemClickListen {
        public void onItemClick(View v, int position);
    }
}
