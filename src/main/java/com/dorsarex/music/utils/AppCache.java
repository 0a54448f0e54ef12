/*
 * Keeps one process-wide static reference to PlayerService; null means the service is not bound
 * yet or has disconnected.
 */
package com.dorsarex.music.utils;

import com.dorsarex.music.service.PlayerService;

/**
 * Holds the PlayerService that LoadingActivity binds.
 */
public class AppCache {
    private static PlayerService mPlayService;

    public static PlayerService getPlayService() {
        return mPlayService;
    }

    public static void setPlayService(PlayerService service) {
        mPlayService = service;
    }
}
