/*
 * One class covers two sources: server speaker models fill id, name and pic, while scanned devices
 * fill address, device and the two status flags. Whatever a source does not set stays 0 or null.
 */
package com.dorsarex.music.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 音箱: /api/sheet/bluetooth-list 的型号 (id, name, pic)，以及扫描到的设备 (address, device, 连接/配对状态)
 */
public class BluetoothDeviceInfo {

    private int id;
    private String name;
    private String pic;
    private String address;
    private BluetoothDevice device;
    /**
     * An Integer, so null means the status was never set, which differs from any number.
     */
    private Integer isConnected;//1已连接
    /**
     * This has a setter but no getter in this class.
     */
    private Integer isPaired;//1已配对

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public Integer getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(Integer isConnected) {
        this.isConnected = isConnected;
    }

    public void setIsPaired(Integer isPaired) {
        this.isPaired = isPaired;
    }
}
