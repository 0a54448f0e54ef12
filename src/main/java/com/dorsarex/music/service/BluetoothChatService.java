/*
 * The four states move under this object's lock. start gives LISTEN and keeps one AcceptThread
 * running. connect gives CONNECTING with a ConnectThread, and either thread's success calls
 * connected(), which gives CONNECTED. A failed connect or a dropped link sends a toast and returns
 * to LISTEN through start(), and stop gives NONE. Each change of state posts a message to the
 * Handler.
 */
package com.dorsarex.music.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorsarex.music.ui.activity.bluetooth.BluelistActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 经典蓝牙串口 (RFCOMM) 服务: 监听接入的连接 (start)，连接设备 (connect)，收发数据 (write)。
 * 状态和结果通过Handler发给界面 (消息类型和键名取自 BluelistActivity): 状态改变 (arg1 为状态)，
 * 已连接设备名，提示。
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";
    private static final String NAME = "BluetoothChat";
    // 串口服务 (SPP) UUID
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 状态
    private static final int STATE_NONE = 0;       // 空闲
    private static final int STATE_LISTEN = 1;     // 监听接入的连接
    private static final int STATE_CONNECTING = 2; // 正在连接
    private static final int STATE_CONNECTED = 3;  // 已连接

    private final BluetoothAdapter mAdapter;
    /**
     * Messages run on the thread whose Looper this Handler belongs to, not on the worker threads.
     */
    private final Handler mHandler;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    /**
     * This is synchronized and is called from other synchronized methods; the lock is reentrant.
     * The message carries the new state as arg1, with -1 in arg2.
     */
    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(BluelistActivity.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * 开始监听接入的连接
     */
    public synchronized void start() {
        // This runs from the UI and from worker threads via connectionFailed and connectionLost. A
        // running AcceptThread is kept, so the listener is not recreated.
        cancelConnect();
        cancelConnected();
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /**
     * 连接设备
     */
    public synchronized void connect(BluetoothDevice device) {
        Log.d(TAG, "connect to: " + device);
        // The AcceptThread keeps running while an outgoing attempt is pending, so an incoming
        // connection can still complete first.
        if (mState == STATE_CONNECTING) {
            cancelConnect();
        }
        cancelConnected();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // connect() holds the lock, and ConnectThread must take the same lock in connected(). So
        // CONNECTED can never be set before this CONNECTING.
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        // The connect thread is not cancelled here. When ConnectThread itself calls this, its
        // socket is the one handed to ConnectedThread, and cancel() would close it.
        mConnectThread = null;
        cancelConnected();
        // Closing the server socket stops listening, so only one link exists at a time.
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        // The device name message is posted before the CONNECTED state change, so the handler gets
        // the name first.
        Message msg = mHandler.obtainMessage(BluelistActivity.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(BluelistActivity.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /**
     * 停止所有线程
     */
    public synchronized void stop() {
        cancelConnect();
        cancelConnected();
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * 发送数据 (未连接时不发送)
     */
    public void write(byte[] out) {
        // The lock covers only reading the state and the thread reference, so a slow write does
        // not block state changes. When not connected, the bytes are dropped silently.
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            r = mConnectedThread;
        }
        // A write failure is only logged. The read loop in ConnectedThread is what notices a dead
        // link.
        r.write(out);
    }

    /**
     * Both cancel helpers run only inside synchronized methods, so the thread fields change under
     * the lock.
     */
    private void cancelConnect() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
    }

    private void cancelConnected() {
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void sendToast(String text) {
        Message msg = mHandler.obtainMessage(BluelistActivity.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(BluelistActivity.TOAST, text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Both failure paths end in listening, not idle.
     */
    private void connectionFailed() {
        sendToast("无法连接设备");
        start();
    }

    private void connectionLost() {
        sendToast("设备连接已断开");
        start();
    }

    /**
     * Close errors are logged, not thrown, so cancel paths always continue.
     */
    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close() failed", e);
        }
    }

    /**
     * 监听接入的连接，直到连上或被取消
     */
    private class AcceptThread extends Thread {
        /**
         * This stays null if listening fails, and run then exits at once.
         */
        private BluetoothServerSocket mmServerSocket;

        AcceptThread() {
            try {
                mmServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "listen() failed", e);
            }
        }

        @Override
        public void run() {
            setName("AcceptThread");
            while (mState != STATE_CONNECTED && mmServerSocket != null) {
                BluetoothSocket socket;
                try {
                    // accept() blocks until a peer connects or until the server socket is closed.
                    // Closing it makes accept() throw, which is how cancel() ends this loop.
                    socket = mmServerSocket.accept();
                } catch (IOException e) {
                    Log.i(TAG, "accept() ended: " + e);
                    break;
                }
                // The state is checked under the same lock that connect and stop use, so the
                // decision matches the current state.
                synchronized (BluetoothChatService.this) {
                    switch (mState) {
                        case STATE_LISTEN:
                        case STATE_CONNECTING:
                            // In CONNECTING, an incoming link is taken while an outgoing attempt
                            // is still pending.
                            connected(socket, socket.getRemoteDevice());
                            break;
                        default:
                            // 未就绪或已连接: 关闭新的连接
                            close(socket);
                            break;
                    }
                }
            }
        }

        void cancel() {
            close(mmServerSocket);
            interrupt();
        }
    }

    /**
     * 连接设备，成功或失败后结束
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                // If creating the socket fails, mmSocket ends up null.
                tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "create() failed", e);
            }
            mmSocket = tmp;
        }

        @Override
        public void run() {
            setName("ConnectThread");
            // Connecting while device discovery is running is slow, so discovery is cancelled
            // first.
            mAdapter.cancelDiscovery();
            try {
                // This blocks until it connects or fails; cancel() closes the socket to make it
                // throw.
                mmSocket.connect();
            } catch (Exception e) {
                Log.e(TAG, "connect() failed", e);
                close(mmSocket);
                connectionFailed();
                return;
            }
            connected(mmSocket, mmDevice);
        }

        void cancel() {
            close(mmSocket);
        }
    }

    /**
     * 已连接: 读取对方数据 (只为发现断开)，发送数据
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        /**
         * This is volatile because cancel() sets it on another thread and run() reads it.
         */
        private volatile boolean canceled;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        @Override
        public void run() {
            setName("ConnectedThread");
            // What is read is discarded; reading serves only to find out when the link ends.
            byte[] buffer = new byte[1024];
            try {
                // read returns -1 at end of stream and throws once the socket is closed; either
                // ends the loop.
                while (mmInStream.read(buffer) != -1) {
                    // 设备发来的数据不处理
                }
            } catch (IOException e) {
                Log.i(TAG, "read ended: " + e);
            }
            // A local cancel() sets canceled first, so only a drop from the other side triggers
            // the toast and the return to listening.
            if (!canceled) {
                connectionLost();
            }
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                // Flushing after each write sends every buffer immediately.
                mmOutStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        void cancel() {
            // The flag is set before the socket closes, so the read loop woken by the close
            // already sees it.
            canceled = true;
            close(mmSocket);
            interrupt();
        }
    }
}
