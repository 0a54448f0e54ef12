/*
 * Animates a DownProgressView from 0 to 100 with a Handler whose message reschedules itself, one
 * step per message. The count lives in the static cur_progress, so all instances share it.
 * sendMessages starts the loop and removeMessages stops it. At 100 the count resets to 0, the view
 * is set to End, and when loop play is on it restarts at once. The no-argument Handler binds to
 * the Looper of the thread that builds it.
 */
package com.dorsarex.music.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.constant.RingTypeConstants;
import com.dorsarex.music.views.DownProgressView;

public class HandlerUtils {

    Handler handler;
    private final int PROGRESS_CIRCLE_STARTING = 0x110;
    private DownProgressView iv_play;
    /**
     * Static, so it is shared by every instance and can be preset through setCur_progress; a new
     * loop resumes from whatever value is left here.
     */
    public static int cur_progress;

    public static void setCur_progress(int cur_progress) {
        Log.i("hong-handler","cur_progress="+cur_progress);
        HandlerUtils.cur_progress = cur_progress;
    }

    public HandlerUtils(){
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                Log.i("hong-handler","cur_progress="+cur_progress);
                // This constructor sets no view, so there is nothing to drive.
                if (iv_play == null) return;
                // Pre-increment, so the first message shows 1 and the hundredth shows 100.
                iv_play.setProgress(++cur_progress);
                if (cur_progress >= 100) {
                    // Clears any other pending tick so it cannot keep counting after the reset.
                    handler.removeMessages(PROGRESS_CIRCLE_STARTING);
                    cur_progress= 0;
                    iv_play.setProgress(cur_progress);
                    iv_play.setStatus(DownProgressView.Status.End);
                    if(RingTypeConstants.isLoopPlay){
                        iv_play.setStatus(DownProgressView.Status.Starting);
                        Message message = Message.obtain();
                        message.what = PROGRESS_CIRCLE_STARTING;
                        handler.sendMessage(message);
                    }
                } else {
                    // With a SongDuration of 30000, each tick waits 300 ms, so 100 ticks span the
                    // whole duration; integer division makes the delay zero below 100.
                    handler.sendEmptyMessageDelayed(PROGRESS_CIRCLE_STARTING,Constants.SongDuration/100);
                }
            }
        };
    }

    public HandlerUtils(DownProgressView iv_play) {
        handler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    Log.i("hong-handler","cur_progress="+ cur_progress);
                // Same loop as the other constructor, but without the null check; iv_play here is
                // the captured constructor parameter.
                iv_play.setProgress(++cur_progress);
                if (cur_progress >= 100) {
                    handler.removeMessages(PROGRESS_CIRCLE_STARTING);
                    cur_progress=0;
                    iv_play.setProgress(cur_progress);
                    iv_play.setStatus(DownProgressView.Status.End);
                    if(RingTypeConstants.isLoopPlay){
                        iv_play.setStatus(DownProgressView.Status.Starting);
                        Message message = Message.obtain();
                        message.what = PROGRESS_CIRCLE_STARTING;
                        handler.sendMessage(message);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(PROGRESS_CIRCLE_STARTING,Constants.SongDuration/100);
                }
            }
        };
        this.cur_progress = cur_progress;
        this.iv_play = iv_play;
    }

    /**
     * 系统发送播放消息
     */
    public HandlerUtils sendMessages(){
        // Each call starts its own chain of ticks, so two calls without removeMessages in between
        // advance the count twice per interval.
        Message message = Message.obtain();
        message.what = PROGRESS_CIRCLE_STARTING;
        handler.sendMessage(message);
        return this;
    }

    /**
     * 系统停止播放消息
     */
    public HandlerUtils removeMessages(){
        if(handler != null){
            // Only stops ticking; cur_progress keeps its value, so the next sendMessages continues
            // from there.
            handler.removeMessages(PROGRESS_CIRCLE_STARTING);
        }
        return this;

    }

}
