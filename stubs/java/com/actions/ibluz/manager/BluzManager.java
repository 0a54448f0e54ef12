/*
 * Stand-in for the speaker SDK's BluzManager (com.actions.ibluz, not available): custom commands
 * to the speaker the connector is connected to, over its data link (com.actions.ibluz.b.BluzLink),
 * and the speaker's answers back to the listener on the main thread.
 */
package com.actions.ibluz.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.actions.ibluz.b.BluzLink;
import com.actions.ibluz.factory.IBluzDevice;

public class BluzManager implements IGlobalManager {
    private static final String TAG = "BluzManager";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluzLink link;
    private BluzManagerData.OnCustomCommandListener commandListener;

    /** A command key from its type and command byte. */
    public static int buildKey(int type, int command) {
        return BluzLink.key(type, command);
    }

    public BluzManager(Context context, IBluzDevice device, final BluzManagerData.OnManagerReadyListener listener) {
        BluetoothDevice connected = device.getConnectedDevice();
        link = connected == null ? null : BluzLink.get(connected.getAddress());
        if (link == null) {
            Log.w(TAG, "no speaker connected");
            return;
        }
        link.setReceiver(new BluzLink.Receiver() {
            @Override
            public void onCommand(final int key, final int code, final int subcode, final byte[] data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (commandListener != null) {
                            commandListener.onReady(key, code, subcode, data);
                        }
                    }
                });
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (link != null) {
                    listener.onReady();
                }
            }
        });
    }

    @Override
    public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
        commandListener = listener;
    }

    @Override
    public void sendCustomCommand(int key, int code, int subcode, byte[] data) {
        if (link == null || !link.send(key, code, subcode, data)) {
            Log.w(TAG, "command " + Integer.toHexString(key) + " not sent");
        }
    }

    @Override
    public void release() {
        if (link != null) {
            link.setReceiver(null);
            link = null;
        }
        commandListener = null;
    }
}
