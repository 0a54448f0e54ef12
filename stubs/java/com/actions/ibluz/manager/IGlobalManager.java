/*
 * Stand-in for the speaker SDK's IGlobalManager (com.actions.ibluz, not available): the commands a
 * screen sends to a connected speaker. Only the members the app calls.
 */
package com.actions.ibluz.manager;

public interface IGlobalManager {

    void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener);

    void sendCustomCommand(int key, int code, int subcode, byte[] data);

    void release();
}
