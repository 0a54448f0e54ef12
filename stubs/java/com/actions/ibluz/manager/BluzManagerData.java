/*
 * Stand-in for the speaker SDK's BluzManagerData (com.actions.ibluz, not available): the listener
 * types of BluzManager that the app uses.
 */
package com.actions.ibluz.manager;

public class BluzManagerData {

    /** Called on the main thread once the manager can send commands. */
    public interface OnManagerReadyListener {
        void onReady();
    }

    /** Called on the main thread for each command the speaker sends back. */
    public interface OnCustomCommandListener {
        void onReady(int keyCommand, int code, int subcode, byte[] data);
    }
}
