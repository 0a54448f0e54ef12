/*
 * Turns broadcast actions into calls on MyApplication's MusicControl instance, posting EventBus
 * codes for play/pause and app shutdown; when that instance is null, every action is ignored.
 */
package com.dorsarex.music.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorsarex.music.MyApplication;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.constant.MusicControl;
import com.dorsarex.music.utils.AppManager;

import de.greenrobot.event.EventBus;

public class MusicControlReceiver extends BroadcastReceiver {


    private MyApplication application;
    private MusicControl music;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context must be a MyApplication, or this cast throws ClassCastException.
        application = (MyApplication) context.getApplicationContext();
        String control_code = intent.getAction();
        music = application.music;

        if (music != null) {

            if ("PlayOrPause".equals(control_code)) {

                // The branch follows the global Constants.PLAY_STATE: PAUSE calls onPause and
                // Continue calls onContinue, each then posting NotifyControl; PLAY only logs, and
                // STOP, RESET or any other value does nothing. PLAY_STATE starts at 0, equal to
                // PLAY, so until something changes it this action has no effect.
                if (Constants.PLAY_STATE == Constants.PlayerService.PAUSE) {
                    music.onPause();
                    EventBus.getDefault().post(Constants.NotifyControl);
                    Log.i("hong-notify", "- - - - - Pause - - - - - ");
                } else if (Constants.PLAY_STATE == Constants.PlayerService.Continue) {
                    music.onContinue();
                    EventBus.getDefault().post(Constants.NotifyControl);
                    Log.i("hong-notify", "- - - - - Play - - - - - ");
                } else if (Constants.PLAY_STATE == Constants.PlayerService.PLAY) {
                    Log.i("hong-notify", "- - - - - Null - - - - - ");
                }
            } else if ("continue".equals(control_code)) {
                music.onContinue();
                Log.i("hong-notify", "- - - - - Continue - - - - - ");
            } else if ("stop".equals(control_code)) {
                music.onStop();
            } else if ("reset".equals(control_code)) {
                music.onReset();
            } else if ("finishAll".equals(control_code)) {
                Log.i("hong-notify", "- - - - - FinishAll - - - - - ");
                // FinishAPP is posted first, then every activity tracked by AppManager is
                // finished.
                EventBus.getDefault().post(Constants.FinishAPP);
                AppManager mAppManager = MyApplication.getInstance()
                        .getActivityManager();
                mAppManager.finishAllActivity();
            }
        }
    }

}
