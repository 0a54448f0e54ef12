/*
 * Runs background music playback as an Android service that owns one reused MediaPlayer and an
 * in-memory play queue, which it also saves to the application cache under the key "播放记录".
 * Commands arrive as PlayEvent objects and strings over EventBus, as notification actions through
 * onStartCommand, and as direct calls from clients that bind through PlayBinder. Next and previous
 * only post a PlayEvent, and its own onEvent handler picks the song and starts it. A song with no
 * URL has its stream URL fetched on a worker thread, and the reply is played from handler_music.
 * mPlayState moves between idle, preparing, playing and pause. While playing, a repeating runnable
 * reports progress to the one registered listener.
 */
package com.dorsarex.music.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cmsc.cmmusic.common.OnlineListenerMusicInterface;
import com.cmsc.cmmusic.common.data.StreamRsp;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.constant.Actions;
import com.dorsarex.music.constant.Notifier;
import com.dorsarex.music.constant.RingTypeConstants;
import com.dorsarex.music.listener.OnPlayerEventListener;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.utils.StringUtils;
import com.dorsarex.music.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Doubles as the completion listener of mPlayer. Completion either advances through next("播放结束")
 * or posts an IDLE event, depending on RingTypeConstants.isLoopPlay.
 */
public class PlayerService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Delay in milliseconds between progress reports from mPublishRunnable.
     */
    private static final long TIME_UPDATE = 100L;

    /**
     * mPlayState only ever holds one of these four values, and the isIdle, isPreparing, isPlaying
     * and isPausing getters test them.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    /**
     * The message what codes: GET_LISTEN_URL marks URL-fetch replies to handler_music, and the
     * collect codes are handed to NetworkUtils so that its replies reach handler and are told
     * apart there.
     */
    private static final int GET_LISTEN_URL=0;
    private final int MYCOLLECT_NEW =1;
    private final int MYCOLLECT_DEL =2;

    /**
     * Holds at most one listener and may be null, so every callback site checks it first.
     */
    private OnPlayerEventListener mListener;
    /**
     * Replaced wholesale on a PLAY event and after login, so a caller of getPlayingMusicList holds
     * the list object that was current when it asked.
     */
    private List<MusicAndAdInfo> mMusicList = new ArrayList<>();

    private AudioManager mAudioManager;
    private final Handler mHandler = new Handler();
    /**
     * Created once and reused through reset() before each new source. It is released and set to
     * null only in onDestroy.
     */
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Song id of the current track, used by findPlayingPosition(queue, song). stop() overwrites it
     * with the literal "停止播放".
     */
    private String mPlayingId;
    private MusicAndAdInfo mPlayingMusic;
    /**
     * Stays -1 until the first PLAY event picks a song, and the string-event handlers check for -1
     * before indexing.
     */
    private int mPlayingPosition = -1;
    private int mPlayState = STATE_IDLE;
    private Context context;
    /**
     * Set only when a transient focus loss pauses playback, so that the next AUDIOFOCUS_GAIN
     * resumes just that case.
     */
    private boolean loseFocus=false;
    /**
     * One-shot flag raised by an IDLE event that carries delete, and cleared in stop() once the
     * placeholder song is shown.
     */
    private boolean isDelete=false;
    /**
     * Refreshed from MyApplication on each collect or uncollect command, then read by the
     * postData_ methods for the user id and token.
     */
    private UserInfo loginuser;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but getService always hands back this same service
        // instance.
        return new PlayBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The check keeps a repeated onCreate from registering twice, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The completion listener is set once here, while the error and prepared listeners are
        // attached on every play call.
        mPlayer.setOnCompletionListener(this);
        Notifier.init(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Helper for senders such as notification buttons. The action reaches onStartCommand, and the
     * service is started first if it is not running.
     */
    public static void startCommand(Context context, String action) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent, so the null check is needed.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case Actions.ACTION_MEDIA_PLAY_PAUSE:
                        playPause();
                        break;
                    case Actions.ACTION_MEDIA_NEXT:
                        next("通知栏-下一首");
                        break;
                    case Actions.ACTION_MEDIA_PREVIOUS:
                        // There is no wrap-around going backwards. From position 3 it posts a
                        // PREVIOES event with the id at index 2, and at position 0 it does
                        // nothing.
                        if (getPlayingPosition() > 0) {
                            PlayEvent playEvent = new PlayEvent();
                            playEvent.setAction(PlayEvent.Action.PREVIOES);
                            playEvent.setPlayingId(mMusicList.get(getPlayingPosition() - 1).getSongId());
                            EventBus.getDefault().post(playEvent);
                        }
                        break;
                    case Actions.ACTION_CLOSE_APP:
                        // Posted to EventBus, where this service's own onEvent(String) receives it
                        // and calls quit().
                        EventBus.getDefault().post("关闭应用");
                        break;
                }
            }
        }
        return START_STICKY;
    }

    /**
     * 获取OnPlayerEventListener
     */
    public OnPlayerEventListener getOnPlayEventListener() {
        return mListener;
    }

    /**
     * 设置OnPlayerEventListener
     */
    public void setOnPlayEventListener(OnPlayerEventListener listener) {
        mListener = listener;
    }

    /**
     * 播放音乐
     *
     * @param position 播放音乐在mMusicList的位置
     */
    public void play(int position) {
        // Audio focus is requested before anything else, so a denied request leaves both the
        // player and the position untouched.
        if(!requestFocus()) return;
        if (mMusicList.isEmpty()) {
            return;
        }
        // 修正播放位置
        if (position < 0) {
            position = mMusicList.size() - 1;
        } else if (position >= mMusicList.size()) {
            position = 0;
        }
        mPlayingPosition = position;
        MusicAndAdInfo music = mMusicList.get(mPlayingPosition);
        // Songs whose URL contains "GutsMusic" go to the blocking playLocal, and every other song
        // goes to asynchronous preparation.
        if (music.getMusicUrl().contains("GutsMusic")) {
            playLocal(music);
        } else {
            play(music);
        }
    }

    /**
     * Resets the player, sets the URL and starts asynchronous preparation, then marks the state
     * PREPARING. When preparation finishes, mPreparedListener calls start() only if the state is
     * still PREPARING, so a stop() in between keeps the song silent.
     */
    public void play(MusicAndAdInfo music) {
        try {
            mPlayer.reset();
            mPlayer.setDataSource(music.getMusicUrl());
            mPlayer.prepareAsync();
            mPlayState = STATE_PREPARING;
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnPreparedListener(mPreparedListener);
            mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Log.i("test-play", "当前缓冲进度=" + percent);
                }
            });
            Notifier.showPause(music);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike play(music), prepare() blocks the calling thread until the source is ready, and only
     * then is the state set to PREPARING.
     */
    public void playLocal(MusicAndAdInfo music) {
        try {
            mPlayer.reset();
            mPlayer.setDataSource(music.getMusicUrl());
            mPlayer.prepare();
            mPlayState = STATE_PREPARING;
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnPreparedListener(mPreparedListener);
            Notifier.showPause(music);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停或恢复播放
     */
    public void playPause() {
        // Chooses an action by state. When idle with a remembered song, it restores mPlayingId
        // from that song and reloads it. While preparing it only shows a toast. Playing pauses,
        // and paused resumes through start().
        if (isIdle()) {
            if(mPlayingMusic!=null){
                mPlayingId = mPlayingMusic.getSongId();
               playMusic();
            }
        } else if (isPreparing()) {
            ToastUtils.shortToast(getBaseContext(), "正在加载中...");
        } else if (isPlaying()) {
            pause();
        } else if (isPausing()) {
            start();
        } else {
            playMusic();
        }
    }
    /**
     * Skips the "Guts Music" placeholder that stop() puts in after a delete. Otherwise it plays
     * the current list entry if it has a URL, or fetches the URL first.
     */
    void playMusic(){
        if (!mPlayingMusic.getSongName().equals("Guts Music")) {//跳过默认的音频
            if (StringUtils.isNotEmpty(mMusicList.get(getPlayingPosition()).getMusicUrl())) {//判断是否存在url
                play(getPlayingPosition());
            } else {
                getMusicUrl(mMusicList.get(getPlayingPosition()).getSongId());
            }
        }
    }
    /**
     * 开始播放
     */
    void start() {
        // Only a prepared or paused player may start. Starting also restarts the progress loop,
        // updates the notification and tells the listener.
        if (!isPreparing() && !isPausing()) {
            return;
        }
        mPlayer.start();
        mPlayState = STATE_PLAYING;
        mHandler.post(mPublishRunnable);
        Notifier.showPlay(mPlayingMusic);
        if (mListener != null) {
            mListener.onPlayerStart();
        }
    }

    /**
     * 暂停播放
     */
    void pause() {
        // A no-op unless playing. Removing the progress callbacks here ends the 100 ms loop.
        if (!isPlaying()) {
            return;
        }
        mPlayer.pause();
        mPlayState = STATE_PAUSE;
        mHandler.removeCallbacks(mPublishRunnable);
        Notifier.showPause(mPlayingMusic);
        if (mListener != null) {
            mListener.onPlayerPause();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // An idle player still goes on after a delete, so the removed song gives way to the
        // placeholder below.
        if (isIdle() && !isDelete) {
            return;
        }
        // pause() runs first so that, when playing, the listener gets onPlayerPause and the
        // progress loop ends before the reset.
        pause();
        mPlayer.reset();
        mPlayState = STATE_IDLE;
        mPlayingId="停止播放";
        // Audio focus is given up so that the focus listener no longer reacts until the next
        // play() requests it again.
        mAudioManager.abandonAudioFocus(audioFocusChangeListener);
        // The placeholder path needs both the delete flag and a listener. isDelete is cleared only
        // inside this block.
        if(isDelete && mListener!=null){
            MusicAndAdInfo info=new MusicAndAdInfo();
            info.setSongName("Guts Music");
            info.setSingerName("聆听世界的声音");
            mPlayingMusic=info;
            mListener.onChange(mPlayingMusic);
            isDelete=false;
            Notifier.showIDLE(mPlayingMusic);
        }
    }

    /**
     * 播放下一首
     */
    public void next(String source) {
        // There is no wrap-around going forward. With 4 songs at position 1 it posts NEXT with the
        // id at index 2. At position 3 it shows a toast, and only the completion source "播放结束"
        // also posts IDLE to stop playback.
        if (mMusicList.isEmpty()) {
            return;
        }
        PlayEvent playEvent = new PlayEvent();
        playEvent.setAction(PlayEvent.Action.NEXT);
        int currentPosition=getPlayingPosition();
        int lastPosition=getMusicListSize()-1;
        if(currentPosition==lastPosition) {
            ToastUtils.shortToast(this, "已经是最后一首了");
            if(source.equals("播放结束")){
                playEvent.setAction(PlayEvent.Action.IDLE);
                EventBus.getDefault().post(playEvent);
             }
            return;
        }

            int nextPosition=currentPosition+1;
            playEvent.setPlayingId(mMusicList.get(nextPosition).getSongId());
            EventBus.getDefault().post(playEvent);

    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return mPlayState == STATE_PLAYING;
    }

    /**
     * 是否正在暂停
     */
    public boolean isPausing() {
        return mPlayState == STATE_PAUSE;
    }

    /**
     * 是否正在加载
     */
    public boolean isPreparing() {
        return mPlayState == STATE_PREPARING;
    }

    /**
     * 是否空闲
     */
    public boolean isIdle() {
        return mPlayState == STATE_IDLE;
    }

    /**
     * 获取当前播放歌曲在mMusicList的位置
     */
    public int getPlayingPosition() {
        return mPlayingPosition;
    }

    /**
     * 获取当前播放的音乐
     */
    public MusicAndAdInfo getPlayingMusic() {
        return mPlayingMusic;
    }

    /**
     * 获取播放列表
     */
    public List<MusicAndAdInfo> getPlayingMusicList() {
        return mMusicList;
    }

    /**
     * 获取播放列表长度
     */
    public int getMusicListSize() {
        return mMusicList.size();
    }

    /**
     * 获取当前播放歌曲名和歌手名
     */
    public String[] getSongAndSinger() {
        // Needs a current song, because mPlayingMusic stays null until the first PLAY event.
        return new String[]{mPlayingMusic.getSongName(), mPlayingMusic.getSingerName()};
    }

    /**
     * 获取当前播放id
     */
    public String getPlayingId() {
        return mPlayingId;
    }
    /**
     * 获取当前播放进度
     * - - - - - 方法调用需加状态判断，不然报错 - - - - -
     */
    public long getCurrentPosition() {
        if (isPlaying() || isPausing()) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 获取当前播放时长
     * - - - - - 方法调用需加状态判断，不然报错 - - - - -
     */
    public long getDuration() {
        if (isPlaying() || isPausing()) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Stops the player, then broadcasts an ERROR PlayEvent so that other subscribers can react to
     * the failed load.
     */
    private void ErrorEvent(){
        stop();
        PlayEvent playEvent = new PlayEvent();
        playEvent.setAction(PlayEvent.Action.ERROR);
        EventBus.getDefault().post(playEvent);
    }

    /**
     * EventBus subscriber for PlayEvent. Next, previous, completion and delete all come back
     * through here rather than acting directly.
     */
    public void onEvent(PlayEvent playEvent) {
        switch (playEvent.getAction()) {
            case PLAY:
                mHandler.removeCallbacks(mPublishRunnable);
                // PLAY first reloads the queue from the cache, which drops any unsaved in-memory
                // changes such as fetched URLs. A missing cache entry gives an empty list.
                mMusicList= MyApplication.mCache.getAsObjectList("播放记录", MusicAndAdInfo.class);
                if(mMusicList==null) mMusicList =new ArrayList<MusicAndAdInfo>();
                mPlayingMusic = playEvent.getSong();
                mPlayingId = playEvent.getPlayingId();
                // For a playlist, any copies of the incoming songs are removed before the whole
                // queue is appended. This keeps the queue's order and avoids duplicate ids.
                if(playEvent.isGeDan()){
                    removeExistingSongs(playEvent.getQueue());
                    mMusicList.addAll(playEvent.getQueue());
                }
                // mPlayingId must be set before this call, because the matching is done against
                // it. A matching entry is overwritten with the event's song, and a song with no
                // match is appended.
                mPlayingPosition=findPlayingPosition( mMusicList ,mPlayingMusic);//获取播放位置
                // The merged list is saved before playback so that the history survives even if
                // loading fails.
                MyApplication.mCache.put("播放记录",mMusicList);
                if (mListener != null) {
                    mListener.onChange(mPlayingMusic);
                }
                if(StringUtils.isNotEmpty(mPlayingMusic.getMusicUrl())){
                    play(mPlayingPosition);
                }else{
                    // With no URL, the song waits for the asynchronous fetch, and handler_music
                    // then plays it at mPlayingPosition.
                    getMusicUrl(mMusicList.get(mPlayingPosition).getSongId());
                }
                break;
            // Next and previous look up the id in the current list without reloading the cache or
            // changing the queue.
            case NEXT:
            case PREVIOES:
                mHandler.removeCallbacks(mPublishRunnable);
                mPlayingId = playEvent.getPlayingId();
                mPlayingPosition=findPlayingPosition( mMusicList ,mPlayingId);
                mPlayingMusic = mMusicList.get(mPlayingPosition);
                if (mListener != null) {
                    mListener.onChange(mPlayingMusic);
                }

                if(StringUtils.isNotEmpty(mPlayingMusic.getMusicUrl())){
                    play(mPlayingPosition);
                }else{
                    getMusicUrl(mMusicList.get(mPlayingPosition).getSongId());
                }
                break;
            case IDLE:
                // The delete flag has to be set before stop(), which reads it to decide whether to
                // show the placeholder.
                if(playEvent.isDelete()) isDelete=true;
                stop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The player is released and nulled; nothing may touch it after onDestroy, so the progress
        // loop ends here too.
        mHandler.removeCallbacks(mPublishRunnable);
        // reset() comes before release(), and the field is set to null so that handler_music can
        // tell a late reply arrived after destruction.
        mPlayer.reset();
        mPlayer.release();
        mPlayer = null;
        Notifier.cancelAll();
        super.onDestroy();
    }
    /**
     * 退出
     */
    public void quit() {
        // stop() first releases audio focus and resets the player. stopSelf() then ends the
        // service, though a service that is still bound is not destroyed until its clients unbind.
        stop();
        stopSelf();
    }

    /**
     * Clients that bind get the service object itself and call its public methods directly.
     */
    public class PlayBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Checking the state ignores a preparation that finishes after stop() has already
            // reset the service to idle.
            if (isPreparing()) {
                Log.i("test-play", "。。。。。开始播放。。。。。");
                start();
            }
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        // This event is used only in the non-loop branch. In loop mode, next() builds its own
        // event and posts IDLE itself when on the last song.
        PlayEvent playEvent=new PlayEvent();
        if(RingTypeConstants.isLoopPlay){
            next("播放结束");
        }else {
            playEvent.setAction(PlayEvent.Action.IDLE);
            EventBus.getDefault().post(playEvent);
        }

    }


    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            //试听加载错误
            ToastUtils.shortToast(getBaseContext(),"试听加载失败");
            ErrorEvent();
            return true;
        }
    };


    private Runnable mPublishRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports the position and duration only while playing, so while paused the loop keeps
            // running but sends nothing.
            if (isPlaying() && mListener != null) {
                mListener.onPublish(mPlayer.getCurrentPosition(), mPlayer.getDuration());
            }
            // Reposts itself every 100 ms even while paused; the loop ends only through
            // removeCallbacks in pause(), onEvent or onDestroy.
            mHandler.postDelayed(this, TIME_UPDATE);
        }
    };

    /**
     * Created on the service's main thread, so URL-fetch replies posted from worker threads are
     * handled there.
     */
    Handler handler_music=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GET_LISTEN_URL:
                    // A reply that lands after onDestroy (player nulled) is dropped.
                    if (mPlayer == null) break;
                    // So is a reply for a song that is no longer the current one: the user moved on
                    // while it was fetched.
                    if (!msg.getData().getString("songId").equals(mPlayingMusic.getSongId())) break;
                    StreamRsp result=(StreamRsp)msg.obj;
                    if(result==null){
                        ToastUtils.shortToast(getBaseContext(),"网络错误");
                        ErrorEvent();
                        break;
                    }
                    if(StringUtils.isEmpty(result.getStreamUrl())){
                        ToastUtils.shortToast(getBaseContext(),"试听地址错误");
                        ErrorEvent();
                        break;
                    }
                    String listenUrl=result.getStreamUrl();
                    Log.i("test-sdk", "result=" + result.toString());
                     // The fetched URL is stored in the list entry so that a later replay of that
                     // entry skips the fetch. This list is not saved to the cache here.
                     mMusicList.get(mPlayingPosition).setMusicUrl(listenUrl);
                     play(mPlayingPosition);
                    break;
            }
        }
    };

    //在后台线程获取试听url
    private void getMusicUrl(final String songId) {
        new Thread() {
            public void run() {
                StreamRsp s = OnlineListenerMusicInterface.getStream(getBaseContext(), songId, "0");
                Message msg = handler_music.obtainMessage(GET_LISTEN_URL, s);
                msg.getData().putString("songId", songId);
                msg.sendToTarget();
            }
        }.start();
    }
    /**
     * Overwrites each entry whose id equals mPlayingId with the given song and returns the last
     * such index. With no match, the song is appended and its new index returned. A null queue
     * gives a fresh one-song list with position 0.
     */
    private int findPlayingPosition(List<MusicAndAdInfo> queue, MusicAndAdInfo song) {
        int position = -1;
        if (queue != null) {
            for (int i = 0; i < queue.size(); i++) {
                if(mPlayingId.equals(queue.get(i).getSongId())){
                    position=i;
                    song = queue.set(i,song);
                }
            }
            if(position==-1){
                mMusicList.add(song);
                position=mMusicList.size()-1;
            }

        } else {
            mMusicList = new ArrayList<MusicAndAdInfo>();
            mMusicList.add(song);
            position =0;
        }
        return position;
    }
    /**
     * Returns the last index whose id equals Id, or -1 when nothing matches or the queue is null.
     * Id must not be null.
     */
    public int findPlayingPosition( List<MusicAndAdInfo> queue, String Id) {
        int position = -1;
        if(queue==null){
            position=-1;
        }else{
            for(int i=0;i<queue.size();i++){
                  if(Id.equals(queue.get(i).getSongId())){
                      Log.i("hong-playing", "正在播放歌曲的Id是="+queue.get(i).getSongId());
                      position=i;
                  }
            }
        }
        return position;
    }
    /**
     * Removes one matching entry from mMusicList for each incoming song. For example, list [a,b,c]
     * with queue [c,d] becomes [a,b], and the caller's addAll then gives [a,b,c,d].
     */
    private void removeExistingSongs(List<MusicAndAdInfo> list){
        for(int i=0;i<list.size();i++){
            int position=findPlayingPosition( mMusicList, list.get(i).getSongId());
            if(position!=-1){
                mMusicList.remove(position);
            }
        }

    }

    /**
     * Receives collect and uncollect replies whose "result" string is JSON with a boolean
     * "success" and a text "info".
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            Log.i("hong-服务", "收藏= " + result);
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what) {
                case MYCOLLECT_NEW:
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        ToastUtils.shortToast(getBaseContext(), jsonObject.getString("info"));
                        // The flag is set on whichever song is at mPlayingPosition when the reply
                        // arrives, and the list is saved again.
                        mMusicList.get(mPlayingPosition).setIsCollected(1);
                        MyApplication.mCache.put("播放记录",mMusicList);
                        EventBus.getDefault().post("歌曲收藏-成功");
                    } else {
                        ToastUtils.shortToast(getBaseContext(), jsonObject.getString("info"));
                    }
                    break;
                case MYCOLLECT_DEL:
                    boolean suc = jsonObject.getBoolean("success");
                    if (suc) {
                        mMusicList.get(mPlayingPosition).setIsCollected(0);
                        MyApplication.mCache.put("播放记录",mMusicList);
                        ToastUtils.shortToast(getBaseContext(), "取消收藏成功");
                        EventBus.getDefault().post("歌曲取消收藏-成功");
                    } else {
                        ToastUtils.shortToast(getBaseContext(), jsonObject.getString("info"));
                    }
                    break;
            }
        }

    };

    /**
     * EventBus subscriber for string commands that come from the UI and from this service itself.
     */
    public void onEvent(String result) {
        switch (result){
            case "歌曲收藏":
                // The login user is read fresh on each command and kept in loginuser for
                // postData_collect and postData_del_collect.
                loginuser = MyApplication.getInstance().readLoginUser();
                if (loginuser == null) {
                    ToastUtils.shortToast(getBaseContext(), "请先登录~");
                } else {
                    // Songs that come from the SDK are not sent to the collect endpoint, and only
                    // a toast is shown.
                    if (mPlayingMusic.isFromSDK()) {
                        ToastUtils.shortToast(getBaseContext(), "超级会员开发中...");
                    } else {
                        postData_collect(mPlayingMusic.getId());
                    }

                }
                break;
            case "歌曲取消收藏":
                loginuser = MyApplication.getInstance().readLoginUser();
                if (loginuser == null) {
                    ToastUtils.shortToast(getBaseContext(), "请先登录~");
                } else {
                    if (mPlayingMusic.isFromSDK()) {
                        ToastUtils.shortToast(getBaseContext(), "超级会员开发中...");
                    } else {
                        postData_del_collect(mPlayingMusic.getId());
                    }

                }
                break;
            case "登陆成功-刷新歌曲列表":
               List<MusicAndAdInfo> record = MyApplication.mCache.getAsObjectList("播放记录", MusicAndAdInfo.class);
                // With no history in the cache (none played yet, or 清除缓存) the service keeps its own list.
                if(record!=null) mMusicList = record;
                // -1: no song has been selected yet, so there is no current song to reload.
                if(mPlayingPosition!=-1) mPlayingMusic = mMusicList.get(mPlayingPosition);
                break;
            case "退出登录成功-刷新歌曲列表":
                // Logout resets every entry's collect flag to null. This in-memory change is not
                // saved to the cache here.
                for (int i=0;i<mMusicList.size();i++){
                    mMusicList.get(i).setIsCollected(null);
                }
                if(mPlayingPosition!=-1) mPlayingMusic = mMusicList.get(mPlayingPosition);
                break;
            case "下载-删除歌曲":
                // Removes the current song, persists the list, then posts IDLE with the delete
                // flag so stop() shows the placeholder. With no song selected yet (-1) there is
                // nothing to remove.
                if(mPlayingPosition==-1) break;
                mMusicList.remove(mPlayingPosition);
                MyApplication.mCache.put("播放记录",mMusicList);
                PlayEvent playEvent = new PlayEvent();
                playEvent.setAction(PlayEvent.Action.IDLE);
                playEvent.setDelete(true);
                EventBus.getDefault().post(playEvent);
                break;
            case "关闭应用":
                quit();
                break;
        }
    }
    /**
     * Passes the MYCOLLECT_NEW code and handler so that the reply reaches the MYCOLLECT_NEW branch
     * of handler.
     */
    private void postData_collect(String id) {
        NetworkUtils.my_collect_new(this, loginuser.getId(), loginuser.getSysToken(), id, MYCOLLECT_NEW, handler);
    }
    /**
     * Same path as postData_collect, but with the delete endpoint and MYCOLLECT_DEL.
     */
    private void postData_del_collect(String id){
        NetworkUtils.my_collect_delete(this, loginuser.getId(), loginuser.getSysToken(), id, MYCOLLECT_DEL, handler);
    }
    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // When focus comes back, playback resumes only if a transient loss paused it. The
            // volume is restored in every case, which undoes any earlier ducking.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (!mPlayer.isPlaying() && loseFocus) {
                    playPause();
                    loseFocus = false;
                }
                mPlayer.setVolume(1.0f, 1.0f);
                Log.i("hong-AudioFocus", "- - - - - AUDIOFOCUS_GAIN - - - - - ");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // playPause() pauses here because the player is playing, and loseFocus marks the
                // pause for resumption.
                if (mPlayer.isPlaying()) {
                    playPause();
                    loseFocus = true;
                    Log.i("hong-AudioFocus", "- - - - - AUDIOFOCUS_LOSS_TRANSIENT - - - - - ");
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // Ducking lowers both channels to 30% until focus is gained again.
                mPlayer.setVolume(0.3f, 0.3f);
                Log.i("hong-AudioFocus", "- - - - - AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK - - - - - ");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Another app has taken focus for good: pause, with no resume on a later gain.
                pause();
            }
        }
    };

    /**
     * Requests lasting focus on the music stream and reports whether it was granted. play(int)
     * gives up when this returns false.
     */
    private boolean requestFocus() {
        int result = mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
