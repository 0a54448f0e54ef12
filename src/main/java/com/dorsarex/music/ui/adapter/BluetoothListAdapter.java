/*
 * Feeds a RecyclerView of Bluetooth products. Each row shows a name, a picture loaded with Glide
 * and a connected or disconnected icon, and the last row alone also shows a hint text. addList
 * replaces the backing list and refreshes the whole view. Row taps go to the listener set through
 * setOnItemClickListen, which receives the tapped row's view and position.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorsarex.music.R;
import com.dorsarex.music.bean.BluetoothDeviceInfo;
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BluetoothListAdapter extends RecyclerView.Adapter<BluetoothListAdapter.MyViewHolder> {
    private Context context;
    //监听器
    private OnItemClickListener onItemClickListener;
    public List<BluetoothDeviceInfo> list=new ArrayList<>();
    onItemClickListen onItemClickListen;
    int  mpos=-1 ;
    public void setOnItemClickListen(BluetoothListAdapter.onItemClickListen onItemClickListen) {
        this.onItemClickListen = onItemClickListen;
    }

    public interface onItemClickListen{
        void onItemClick(View view,int position);
    }
    /**定义设置监听的方法*/
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public BluetoothListAdapter(Context context) {
        this.context = context;
    }
    public void addList(List<BluetoothDeviceInfo> list){
        // The list is held by reference, so changes the caller later makes to it show up on the
        // next bind.
        this.list=list;
        notifyDataSetChanged();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bluetooth_list, parent, false), onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.i("bluetooth","position="+position+"  size="+list.size());
        // The short tag is built from the last two octets of the address without the colon. For
        // "AA:BB:CC:DD:EE:FF" (17 characters), substring(12,14) gives "EE" and substring(15,17)
        // gives "FF", so the tag is " (EEFF)". An address shorter than five characters would make
        // substring throw.
        int macLength=list.get(position).getDevice().getAddress().length();
        String mac= " ("+list.get(position).getDevice().getAddress().substring(macLength-5,macLength-3)+list.get(position).getDevice().getAddress().substring(macLength-2,macLength)+")";
        holder.tv_products.setText(list.get(position).getName());
        Glide.with(context).load(list.get(position).getPic()).into(holder.iv_products);
        // getIsConnected is an int flag; only the value 1 counts as connected, and any other value
        // shows the disconnected icon.
        if(list.get(position).getIsConnected() == 1){
            holder.iv_bluetooth.setImageResource(R.drawable.icon_bluetooth_connected);
        }else{
            holder.iv_bluetooth.setImageResource(R.drawable.icon_bluetooth_disconnected);
        }
        // Rows are recycled, so the hint must be hidden on every row except the last, or it would
        // reappear on reused views.
        if(position==list.size()-1){
            holder.tv_tishi.setVisibility(View.VISIBLE);
        }else{
            holder.tv_tishi.setVisibility(View.GONE);
        }
        holder.ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read when the row is tapped, so the reported position
                // follows the row's current place even if items moved after it was bound.
                onItemClickListen.onItemClick(holder.ll_parent,holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, otherwise the list's size.
        return list == null || list.size() == 0 ? 0 : list.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created so that binding does not
     * search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_products;
        private ImageView iv_products;
        private ImageView iv_bluetooth;
        private LinearLayout ll_parent;
        private TextView tv_tishi;

        public MyViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            tv_products = Utils.findViewsById(itemView, R.id.item_bluetooth_tv_products_name);
            iv_products = Utils.findViewsById(itemView, R.id.item_bluetooth_iv_products_pic);
            iv_bluetooth = Utils.findViewsById(itemView, R.id.item_bluetooth_iv_bluetooth_pic);
            ll_parent = Utils.findViewsById(itemView, R.id.item_bluetooth_ll_parent);
            tv_tishi = Utils.findViewsById(itemView, R.id.item_bluetooth_tv_tishi);
        }
    }

}
