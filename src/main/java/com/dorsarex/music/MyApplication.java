/*
 * Holds process-wide state. onCreate publishes the instance for getInstance and creates the shared
 * MediaPlayer and list cache, so any call to getInstance before onCreate runs gets null. The
 * logged-in user is stored as a fastjson JSON string in a private preference file: saveUserInfo
 * writes it and readLoginUser parses it back. The login name sits under its own key in the same
 * file. createimagefile turns a content Uri into a downscaled JPEG in the cache directory.
 */
package com.dorsarex.music;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dorsarex.music.base.BaseApplication;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.constant.MusicControl;
import com.dorsarex.music.utils.AppManager;
import com.dorsarex.music.utils.ListCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MyApplication extends BaseApplication {
    /**
     * Both keys live in this one file, so removing KEY_USER on logout leaves the saved login name
     * in place.
     */
    private static final String PREFS = "login";
    private static final String KEY_USER = "loginUser";
    private static final String KEY_NAME = "loginName";

    private static MyApplication instance;
    /**
     * 铃声播放器（MusicPlayerUtils）
     */
    public static MediaPlayer player;
    /**
     * 列表缓存（播放记录、广告数据），保存在应用的缓存目录，重启后仍在
     */
    public static ListCache mCache;
    /**
     * MusicPlayService 的控制接口，LoadingActivity 绑定服务后设置
     */
    public MusicControl music;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first because BaseActivity.onCreate reads the login user through
        // getInstance.
        instance = this;
        player = new MediaPlayer();
        mCache = ListCache.get(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 读取登录用户，未登录返回null
     */
    public UserInfo readLoginUser() {
        // A missing key gives null, which callers take to mean logged out. A stored value is
        // parsed again on every call, so each call returns a new UserInfo.
        String json = prefs().getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        return JSON.parseObject(json, UserInfo.class);
    }

    /**
     * 保存登录用户，传null即退出登录
     */
    public void saveUserInfo(UserInfo user) {
        if (user == null) {
            // commit() writes synchronously on the calling thread, and its boolean result is not
            // checked.
            prefs().edit().remove(KEY_USER).commit();
        } else {
            prefs().edit().putString(KEY_USER, JSON.toJSONString(user)).commit();
        }
    }

    public String readLoginName() {
        return prefs().getString(KEY_NAME, null);
    }

    public void saveLoginName(String name) {
        prefs().edit().putString(KEY_NAME, name).commit();
    }

    public AppManager getActivityManager() {
        return AppManager.getInstance();
    }

    /**
     * 把相册选的图片按屏幕宽高缩小后存成jpg文件（上传用），读不出图片时返回null
     */
    public File createimagefile(Uri uri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight and allocates no pixels. That
            // stream is then used up, so the Uri is opened a second time for the real decode.
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // The sample doubles while halving once more would still leave either side at or above
            // the target. For a 4000x3000 image and a 1080x1920 target, 4000/2 = 2000 ≥ 1080 makes
            // the sample 2. Then 1000 and 750 are both below target, so it decodes at about
            // 2000x1500. A width or height of 0 or less skips the loop and keeps full size.
            while (width > 0 && height > 0
                    && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // decodeStream returns null when the data is not a decodable image.
            if (bitmap == null) {
                return null;
            }
            // The timestamp keeps names from repeated calls apart; the files are never deleted
            // here.
            File file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return file;
        } catch (Exception e) {
            Log.e("MyApplication", "图片读取失败", e);
            return null;
        }
    }
}
