/*
 * Turns status-bar button broadcasts into player-service commands. The string extra under EXTRA
 * picks next, play/pause, previous or close-app, and each choice is forwarded through
 * PlayerService.startCommand with the matching Actions constant.
 */
package com.dorsarex.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorsarex.music.constant.Actions;
import com.dorsarex.music.service.PlayerService;

public class StatusBarReceiver extends BroadcastReceiver {
    public static final String ACTION_STATUS_BAR = "com.dorsarex.music.STATUS_BAR_ACTIONS";

    public static final String EXTRA = "extra";
    public static final String EXTRA_PREV = "prev";
    public static final String EXTRA_PLAY_PAUSE = "play_pause";
    public static final String EXTRA_NEXT = "next";
    public static final String EXTRA_CLOSE_APP = "close_app";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any intent with a non-empty action passes; the action is not compared to
        // ACTION_STATUS_BAR, so only the extra decides what happens.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // TextUtils.equals accepts null, so a missing or unknown extra matches no branch and no
        // command is sent.
        String extra = intent.getStringExtra(EXTRA);
        if (TextUtils.equals(extra, EXTRA_NEXT)) {
            PlayerService.startCommand(context, Actions.ACTION_MEDIA_NEXT);
        } else if (TextUtils.equals(extra, EXTRA_PLAY_PAUSE)) {
            PlayerService.startCommand(context, Actions.ACTION_MEDIA_PLAY_PAUSE);
        } else if (TextUtils.equals(extra, EXTRA_PREV)) {
            PlayerService.startCommand(context, Actions.ACTION_MEDIA_PREVIOUS);
        }  else if (TextUtils.equals(extra, EXTRA_CLOSE_APP)) {
            PlayerService.startCommand(context, Actions.ACTION_CLOSE_APP);
        }
    }
}
