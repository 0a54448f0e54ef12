/*
 * Wraps the default BluetoothAdapter, which is null on devices without Bluetooth.
 * getBlueToothStatus handles that null, while findDevice and stopFindDevice call the adapter
 * directly and so require a device with Bluetooth.
 */
package com.dorsarex.music.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * 蓝牙控制: 打开蓝牙、状态、搜索设备
 */
public class BlueToothController {

    /**
     * Fetched once, when the controller is constructed.
     */
    private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

    public BluetoothAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 是否支持蓝牙且已打开
     */
    public boolean getBlueToothStatus() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * 请求打开蓝牙: 已打开时也请求，结果由activity的onActivityResult按requestCode处理
     */
    public void turnOnBlueTooth(Activity activity, int requestCode) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 开始搜索设备，结果通过广播返回
     */
    public boolean findDevice() {
        // Returns false when discovery could not start, for example while Bluetooth is off.
        return mAdapter.startDiscovery();
    }

    /**
     * 停止搜索设备
     */
    public boolean stopFindDevice() {
        return mAdapter.cancelDiscovery();
    }
}
