/*
 * Holds one Bluetooth device entry for a list. Each constructor fills only one of the platform
 * BluetoothDevice or the BluetoothDeviceDiy, and leaves the other null, plus a connection state
 * and an address. When parcelled, only the connection state is written.
 */
package com.dorsarex.music.pojo;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 蓝牙设备
 */
public class DeviceEntry implements Parcelable {
    /**
     * Null unless the BluetoothDeviceDiy constructor was used; callers must check which of the two
     * references is set.
     */
    public BluetoothDeviceDiy deviceDiy = null;
    public BluetoothDevice device = null;
    //连接状态
    public int connectState = 0;
    /**
     * Kept separately from either device object, so it is available whichever constructor built
     * the entry.
     */
    private String address;

    public DeviceEntry(BluetoothDevice device, int connectState, String address) {
        this.device = device;
        this.connectState = connectState;
        this.address = address;
    }

    public DeviceEntry(BluetoothDeviceDiy deviceDiy, int connectState, String address) {
        this.deviceDiy = deviceDiy;
        this.connectState = connectState;
        this.address = address;
    }

    public BluetoothDeviceDiy getDeviceDiy() {
        return deviceDiy;
    }

    public void setDeviceDiy(BluetoothDeviceDiy deviceDiy) {
        this.deviceDiy = deviceDiy;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getConnectState() {
        return connectState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The device references and address are not written, so a parcelled copy carries the state
        // alone.
        dest.writeInt(connectState);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
