package com.dorsarex.music.utils;

import android.content.Context;

import com.dorsarex.music.MyApplication;
import com.dorsarex.music.constant.RingTypeConstants;

import java.io.IOException;

public class MusicPlayerUtils {

    /**
     * reset first, because MediaPlayer accepts a data source only in the idle state. prepare
     * blocks until ready; when setDataSource or prepare threw, nothing starts.
     */
    public static void doPlay(Context context, String path) {
        MyApplication.player.reset();//播放器重置状态

        try {
            MyApplication.player.setDataSource(path);//这是路径
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (RingTypeConstants.isLoopPlay){
            MyApplication.player.setLooping(true);
        }
        try {
            MyApplication.player.prepare();//准备播放状态
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MyApplication.player.start();// 开始播放
    }
    /**
     * Acts only while playing; a paused player is left as it is.
     */
    public static void onPause() {
        //如果播放器正在播放,暂停播放器
        if(MyApplication.player.isPlaying()){
            MyApplication.player.pause();
        }
    }
    public static void onStop() {
        //如果播放器正在播放,停止播放器
        if(MyApplication.player.isPlaying()){
            MyApplication.player.stop();
        }
    }

    public static void onContinue() {
        //播放器开始播放,
        MyApplication.player.start();
    }

    public static void onReset() {
        //播放器重置
        MyApplication.player.reset();
    }

    public static void onStart() {
        //让播放器开始播放
        MyApplication.player.start();
    }

}
