/*
 * Stand-in for the speaker SDK's data link (com.actions.ibluz, not available): the link between the
 * phone and one connected speaker, with the stand-in speaker at its far end. Each direction sends a
 * command as one chunk through g.ChunkQueue (at most 10 waiting, read out in pieces of up to 80
 * bytes) into the receiver's g.ByteQueue, whose reader takes whole commands back out. The speaker
 * keeps its own state per address for as long as the process lives: the first unlock command it
 * gets unlocks it, and it answers the check command with what the last unlock command on this link
 * did (0: it unlocked the speaker, 1: it did nothing, or no unlock came).
 */
package com.actions.ibluz.b;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class BluzLink {

    /** Receives the commands that reach one end of the link (on the link's own thread). */
    public interface Receiver {
        void onCommand(int key, int code, int subcode, byte[] data);
    }

    private static final String TAG = "BluzLink";
    /** key, code, subcode and data length, 4 bytes each */
    private static final int HEADER = 16;
    private static final int KEY_CHECK = key(0x3, 0x80);
    private static final int KEY_CHECK_ANSWER = key(0x5, 0x80);
    private static final int KEY_UNLOCK = key(0x4, 0x81);
    private static final int KEY_UNLOCK_ANSWER = key(0x4, 0x80);

    private static final Map<String, Boolean> unlockedSpeakers = new HashMap<>();
    private static final Map<String, BluzLink> links = new HashMap<>();

    private final String address;
    private final Pipe toSpeaker;
    private final Pipe toPhone;
    private final Thread speakerThread;
    private final Thread phoneThread;
    private volatile Receiver phoneReceiver;
    /** what the last unlock command on this link did; 1 until one arrives */
    private int lastUnlock = 1;

    public static int key(int type, int command) {
        return (type << 8) | (command & 0xff);
    }

    /** Opens the link to the speaker at this address, closing an older one. */
    public static synchronized BluzLink open(String address) {
        BluzLink old = links.get(address);
        if (old != null) {
            old.close();
        }
        BluzLink link = new BluzLink(address);
        links.put(address, link);
        return link;
    }

    /** The open link to this address, or null. */
    public static synchronized BluzLink get(String address) {
        return links.get(address);
    }

    private BluzLink(String address) {
        this.address = address;
        toSpeaker = new Pipe("to speaker " + address);
        toPhone = new Pipe("to phone " + address);
        speakerThread = reader(toSpeaker.in, "speaker " + address, new Receiver() {
            @Override
            public void onCommand(int key, int code, int subcode, byte[] data) {
                speakerAnswers(key);
            }
        });
        phoneThread = reader(toPhone.in, "phone " + address, new Receiver() {
            @Override
            public void onCommand(int key, int code, int subcode, byte[] data) {
                Receiver receiver = phoneReceiver;
                if (receiver != null) {
                    receiver.onCommand(key, code, subcode, data);
                }
            }
        });
    }

    public void setReceiver(Receiver receiver) {
        phoneReceiver = receiver;
    }

    /** Sends a command to the speaker; false when 10 commands are already waiting. */
    public boolean send(int key, int code, int subcode, byte[] data) {
        return toSpeaker.send(key, code, subcode, data);
    }

    public void close() {
        synchronized (BluzLink.class) {
            if (links.get(address) == this) {
                links.remove(address);
            }
        }
        phoneReceiver = null;
        toSpeaker.close();
        toPhone.close();
        speakerThread.interrupt();
        phoneThread.interrupt();
    }

    /** The stand-in speaker's firmware: runs on the speaker's reader thread. */
    private void speakerAnswers(int key) {
        if (key == KEY_UNLOCK) {
            synchronized (unlockedSpeakers) {
                boolean unlocked = Boolean.TRUE.equals(unlockedSpeakers.get(address));
                lastUnlock = unlocked ? 1 : 0;
                unlockedSpeakers.put(address, true);
            }
            toPhone.send(KEY_UNLOCK_ANSWER, lastUnlock, 0, null);
        } else if (key == KEY_CHECK) {
            toPhone.send(KEY_CHECK_ANSWER, lastUnlock, 0, null);
        } else {
            Log.i(TAG, "speaker " + address + " ignores command " + Integer.toHexString(key));
        }
    }

    /** Reads whole commands out of a ByteQueue until the link closes. */
    private static Thread reader(final g.ByteQueue in, String name, final Receiver receiver) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] header = new byte[HEADER];
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        in.read(header, 0, HEADER);
                        ByteBuffer b = ByteBuffer.wrap(header);
                        int key = b.getInt();
                        int code = b.getInt();
                        int subcode = b.getInt();
                        byte[] data = new byte[b.getInt()];
                        in.read(data, 0, data.length);
                        receiver.onCommand(key, code, subcode, data);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "link reader stopped: " + e);
                }
            }
        }, "BluzLink " + name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** One direction: commands wait in a ChunkQueue and go over in pieces into the ByteQueue. */
    private static class Pipe {
        final g.ByteQueue in = new g.ByteQueue();
        final Semaphore ready = new Semaphore(0);
        final g.ChunkQueue out = new g.ChunkQueue(new g.Callback() {
            @Override
            void onChunkReady() {
                ready.release();
            }
        });
        final Thread pump;

        Pipe(String name) {
            pump = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            ready.acquire();
                            // the current chunk is one whole command
                            byte[] piece = out.read();
                            in.startChunk(HEADER + ByteBuffer.wrap(piece).getInt(12));
                            while (true) {
                                in.write(piece);
                                if (out.isCurrentExhausted()) {
                                    break;
                                }
                                piece = out.read();
                            }
                            out.removeCurrent();
                        }
                    } catch (InterruptedException e) {
                        // link closed
                    }
                }
            }, "BluzLink pump " + name);
            pump.setDaemon(true);
            pump.start();
        }

        boolean send(int key, int code, int subcode, byte[] data) {
            int length = data == null ? 0 : data.length;
            ByteBuffer b = ByteBuffer.allocate(HEADER + length);
            b.putInt(key).putInt(code).putInt(subcode).putInt(length);
            if (data != null) {
                b.put(data);
            }
            boolean queued = out.add(b.array());
            if (!queued) {
                Log.w(TAG, "10 commands already waiting, command " + Integer.toHexString(key) + " dropped");
            }
            return queued;
        }

        void close() {
            pump.interrupt();
        }
    }
}
