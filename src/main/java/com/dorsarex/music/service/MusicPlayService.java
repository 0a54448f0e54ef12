/*
 * Plays ringtone audio through one static MediaPlayer shared by the service, its binder and the
 * focus listener. Commands arrive three ways: start intents carrying a path and play_msg, the
 * MusicControlListener returned by onBind, and Integer events on EventBus that play the device's
 * default ringtone, notification or alarm sound. Play and continue set Constants.PLAY_STATE to 1,
 * while pause and stop set it to 2. The audio-focus listener reads that value to decide whether a
 * regained focus resumes playback. onCreate must run first, since it builds the player and the
 * audio manager that every path uses.
 */
package com.dorsarex.music.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.constant.MusicControl;
import com.dorsarex.music.constant.RingTypeConstants;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * 铃声播放服务
 */
public class MusicPlayService extends Service implements MediaPlayer.OnCompletionListener{
    /**
     * Set only by onStartCommand; both onPlay versions read it as the data source.
     */
    private String path;
    /**
     * Static so the static onReset and the binder reach the same instance; doPlay replaces it with
     * a new one.
     */
    public static MediaPlayer player;
    private int msg;
    /**
     * onBind hands out this object, and getControl returns it again typed as MusicControl.
     */
    private final MusicControlListener binder = new MusicControlListener();
    public NotificationManager mNotificationManager;

    private AudioManager mAudioManager;

    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) { //获取焦点
                // An explicit pause leaves PLAY_STATE at 2, while a transient focus loss sets it
                // to 1 below, so only focus-driven pauses are resumed here.
                if (!player.isPlaying() && Constants.PLAY_STATE !=2 ) {
                    onContinue();
                }
                // Restores full volume after a duck to 0.3.
                player.setVolume(1.0f, 1.0f);
                Log.i("hong-AudioFocus", "- - - - - AUDIOFOCUS_GAIN - - - - - ");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) { //短暂丢失焦点 暂停
                if (player.isPlaying()) {
                    onPause();
                    // Overrides the 2 that onPause just wrote, marking this pause as caused by
                    // focus so the next AUDIOFOCUS_GAIN resumes it.
                    Constants.PLAY_STATE = 1;
                    Log.i("hong-AudioFocus", "- - - - - AUDIOFOCUS_LOSS_TRANSIENT - - - - - ");
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) { //短暂丢失焦点 降低音量
                player.setVolume(0.3f, 0.3f);
                Log.i("hong-AudioFocus", "- - - - - AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK - - - - - ");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) { //永久丢失焦点 暂停
                // onPause sets PLAY_STATE to 2, so a later gain does not resume.
                onPause();
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public MusicControl getControl() {
        return binder.getControl();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static player can outlive an earlier service instance; it is reset and released
        // before a fresh one takes its place.
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Guarded so a repeated onCreate does not register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The sentinel path only starts the service and leaves playback alone, and so does a null
        // intent (a sticky restart) or one without a path. play_msg values are 0 play, 1 pause,
        // 2 continue, 3 stop and 4 reset; any other value does nothing.
        if (intent != null && intent.getStringExtra("path") != null && !intent.getStringExtra("path").equals("初始化,不播放")) {
            path = intent.getStringExtra("path");
            msg = intent.getIntExtra("play_msg", 0);
            // 播放
            if (msg == 0) {
                onPlay();
            }
            // 暂停
            else if (msg == 1) {
                onPause();
            }
            // 继续
            else if (msg == 2) {
                onContinue();
            }
            // 重置
            else if (msg == 4) {
                onReset();
            }
            else if(msg == 3){
                onStop();
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * True only when focus is granted; both onPlay versions skip playback entirely otherwise.
     */
    private boolean requestFocus() {
        int result = mAudioManager.requestAudioFocus(audioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void onPlay() {
        if (requestFocus()) {
            try {
                // reset returns the player to the idle state that setDataSource requires, whatever
                // it was doing before.
                player.reset();
                player.setDataSource(path);
                if (RingTypeConstants.isLoopPlay)
                    player.setLooping(true);
                // prepare is synchronous, so the calling thread waits until the source is loaded
                // before start.
                player.prepare();
                player.start();
                Constants.SongDuration = player.getDuration();
                Constants.PLAY_STATE = 1;

                showNotification( );
            } catch (IOException e) {
                // On a failed load, PLAY_STATE and SongDuration keep their previous values.
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless audio is playing, so a repeated pause leaves PLAY_STATE untouched.
     */
    public void onPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            Constants.PLAY_STATE = 2;
            showNotification( );
        }
    }

    /**
     * Resumes from the position where pause stopped and refreshes the stored duration.
     */
    public void onContinue() {
        player.start();
        Constants.PLAY_STATE = 1;
        Constants.SongDuration = player.getDuration();
        showNotification( );
    }

    /**
     * After stop, only onPlay's reset and prepare sequence brings the player back to a playable
     * state.
     */
    public void onStop() {
        if (player != null) {
            player.stop();
            Constants.PLAY_STATE = 2;
        }
    }

    /**
     * Static so it can be called without a service instance; unlike the binder version, it leaves
     * SongDuration alone.
     */
    public static void onReset() {
        if (player != null) {
            player.reset();
        }
    }


    public class MusicPlayerBinder extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    /**
     * Binder given to bound clients; its methods repeat the outer service's logic on the same
     * static player and shared Constants state.
     */
    public class MusicControlListener extends Binder implements MusicControl {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }

        public MusicControl getControl() {
            return MusicControlListener.this;
        }

        @Override
        public void onPlay() {
            if (requestFocus()) {
                try {
                    player.reset();
                    player.setDataSource(path);
                    if (RingTypeConstants.isLoopPlay)
                        player.setLooping(true);
                    player.prepare();
                    player.start();
                    Constants.SongDuration = player.getDuration();
                    Constants.PLAY_STATE = 1;

                    showNotification( );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onContinue() {

            // Unlike the outer onContinue, this version checks for a released player first.
            if (player != null) {
                player.start();
                Constants.PLAY_STATE = 1;
                Constants.SongDuration = player.getDuration();
                showNotification( );
            }
        }

        @Override
        public void onPause() {

            if (player != null && player.isPlaying()) {
                player.pause();
                Constants.PLAY_STATE = 2;
                showNotification( );
            }
        }

        @Override
        public void onStop() {
            if (player != null) {
                player.stop();
                Constants.PLAY_STATE = 2;
            }
        }

        @Override
        public void onReset() {

            if (player != null) {
                player.reset( );
                Constants.SongDuration = player.getDuration( );
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i("hong-systemring","1122334455667-*-*-*-*-*-");
        if(!RingTypeConstants.isLoopPlay){
            mAudioManager.abandonAudioFocus(audioFocusChangeListener);
        }

    }


    /**
     * Milliseconds from MediaPlayer, or 0 once the player has been released.
     */
    public int getDuration() {
        if (null != player) {
            return player.getDuration();
        } else {
            return 0;
        }
    }


    public int getCurrentDuration() {
        if (null != player) {
            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }


    @Override
    public void onDestroy() {
        // stop before release, then null the static field so the other null checks see that no
        // player exists.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // The focus listener reads player, which is gone now.
        mAudioManager.abandonAudioFocus(audioFocusChangeListener);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers posted Integer events to this method on the main thread; values that match
     * no case are ignored.
     */
    public void onEventMainThread(Integer num){
        switch(num){
            case Constants.CurRing_Play_ring:
                Log.i("hong-mycur","1231");
                // The three ringtone cases map each event to a RingtoneManager type, and doPlay
                // plays that type's default sound.
                doPlay(RingtoneManager.TYPE_RINGTONE);
                break;
            case Constants.CurRing_Play_notify:
                doPlay(RingtoneManager.TYPE_NOTIFICATION);
                break;
            case Constants.CurRing_Play_alarm:
                doPlay(RingtoneManager.TYPE_ALARM);
                break;
            case Constants.NotifyPlayFinish:
                Log.i("hong-systemring", "-*-*-*-*-*-");
                Constants.PLAY_STATE = 2;
                showNotification( );
                break;

            // Stops this service through an intent naming its own class, drops foreground state
            // and clears every notification posted through this manager.
            case Constants.FinishAPP:
                Intent intent = new Intent(this, MusicPlayService.class);
                stopService(intent);
                stopForeground(true);
                mNotificationManager.cancelAll();
                break;

            case Constants.NotifySearchFinish:
                Log.i("hong-systemring", "-*-*-关闭搜索页面*-*-*-");
                // 0 marks the state after the search page closes, apart from playing (1) and
                // paused (2).
                Constants.PLAY_STATE = 0;
                showNotification( );
                break;
                default:
                    break;
        }
    }

    private void showNotification() {
    }

    /**
     * RINGTYPE is a RingtoneManager type constant. MediaPlayer.create returns a player that is
     * already prepared, so start follows directly, and the new instance replaces the static one,
     * which is released first.
     */
    private void doPlay(int RINGTYPE){
        // The old instance is released before MediaPlayer.create replaces it, so the static field
        // never points at a released player once this returns.
        player.reset();
        player.release();
        player = MediaPlayer.create(this, RingtoneManager.getActualDefaultRingtoneUri(this,RINGTYPE));
        player.setOnCompletionListener(this);
        // Looping follows the global flag, as in onPlay.
        if (RingTypeConstants.isLoopPlay)
            player.setLooping(true);
        player.start();
        Constants.PLAY_STATE = 1;
        showNotification( );
        Log.i("hong-mycur","123123123112312312323");
    }
}
