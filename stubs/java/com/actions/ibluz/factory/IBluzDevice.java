/*
 * Stand-in for the speaker SDK's IBluzDevice (com.actions.ibluz, not available): a connector that
 * finds speakers and opens the data link to one over Android's BluetoothAdapter. Only the members
 * the app calls. Connection states it reports: 3 disconnected, 4 connecting failed,
 * 11 data link connected.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {

    interface OnDiscoveryListener {
        void onConnectionStateChanged(BluetoothDevice device, int state);

        void onDiscoveryStarted();

        void onDiscoveryFinished();

        void onFound(BluetoothDevice device);
    }

    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    boolean isEnabled();

    void startDiscovery();

    void connect(BluetoothDevice device);

    void retry(BluetoothDevice device);

    /** The device the data link is open to, or null. */
    BluetoothDevice getConnectedDevice();

    /** A device playing over A2DP, or null. */
    BluetoothDevice getConnectedA2dpDevice();

    void setOnDiscoveryListener(OnDiscoveryListener listener);

    void setOnConnectionListener(OnConnectionListener listener);
}
