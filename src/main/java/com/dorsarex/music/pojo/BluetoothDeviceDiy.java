/*
 * An immutable name and address pair, fixed in the constructor.
 */
package com.dorsarex.music.pojo;

/**
 * 列表中固定加入的设备 (不是扫描到的蓝牙设备)
 */
public class BluetoothDeviceDiy {

    private String name;
    private String address;

    public BluetoothDeviceDiy(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
