/*
 * Backs a ListView of Bluetooth devices, showing each entry's name, a model picture chosen from
 * that name, and a highlight on one selected row. The caller supplies the list through the
 * constructor or setData and marks the selected row with setSeclection. getView reads both each
 * time a row is drawn and reuses row views through the ViewHolder kept in the view tag.
 */
package com.dorsarex.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsarex.music.R;
import com.dorsarex.music.pojo.DeviceEntry;

import java.util.List;

public class BlueAdapter extends BaseAdapter {
	private Context context;
	private List<DeviceEntry> list;
	/**
	 * Position of the highlighted row; -1 matches no position, so no row is highlighted until
	 * setSeclection is called.
	 */
	private int clickTemp = -1;

	public BlueAdapter(Context context, List<DeviceEntry> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference and does not refresh the view, so callers notify the adapter after
	 * setting new data.
	 */
	public void setData(List<DeviceEntry> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Like setData, this only records the position; rows pick up the new highlight on their next
	 * getView.
	 */
	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceEntry deviceItem = list.get(position);
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device,null);
			initView(viewHolder,convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String deviceStr = "";
        // A DIY entry's name takes precedence over the Bluetooth device's own name; a device whose
        // name is not known yet shows none.
        if(deviceItem.getDeviceDiy()!=null){
			deviceStr = deviceItem.getDeviceDiy().getName();
		}else if(deviceItem.getDevice().getName()!=null){
			deviceStr = deviceItem.getDevice().getName();
		}
		viewHolder.deviceName.setText(deviceStr);
		// The model checks are independent and run in order, so a later match wins: a name
		// containing both "Mini" and "MIII" ends up with the MIII picture.
		if(deviceStr.contains("Mini")){
			viewHolder.deviceImg.setImageResource(R.drawable.minilb);
		}
		if(deviceStr.contains("Boom Box")){
			viewHolder.deviceImg.setImageResource(R.drawable.boom);
		}
		if(deviceStr.contains("MIII")){
			viewHolder.deviceImg.setImageResource(R.drawable.m3lb);
		}
		if(deviceStr.contains("Guts Singer")){
			viewHolder.deviceImg.setImageResource(R.drawable.singerlb);
		}
		// A recycled row may still hold another model's picture, so a name that matches none of
		// the four models clears the image with resource 0.
		if(!deviceStr.contains("Mini")&&!deviceStr.contains("Boom Box")&&!deviceStr.contains("MIII") &&!deviceStr.contains("Guts Singer")){
			viewHolder.deviceImg.setImageResource(0);
		}

		// Both branches set the text and background colors because a recycled row keeps the colors
		// of its previous position.
		if (clickTemp == position) {
			viewHolder.deviceName.setTextColor(context.getResources().getColor(R.color.colorWhite));
			convertView.setBackgroundColor(context.getResources().getColor(R.color.half_white));

		} else {
			viewHolder.deviceName.setTextColor(context.getResources().getColor(R.color.black));
			convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		return convertView;
	}

	public class ViewHolder {
		TextView deviceName;
		ImageView deviceImg;

	}

	private void initView(ViewHolder viewHolder, View convertView) {
		viewHolder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
		viewHolder.deviceImg = (ImageView) convertView.findViewById(R.id.deviceImg);
	}
}
