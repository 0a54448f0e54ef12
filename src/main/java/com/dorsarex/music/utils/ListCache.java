package com.dorsarex.music.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * MyApplication.mCache: lists kept as JSON files in the app's cache dir, one file per key, so they
 * outlast a restart (and go with 清除缓存).
 */
public class ListCache {
    private final File dir;

    private ListCache(File dir) {
        this.dir = dir;
    }

    public static ListCache get(Context context) {
        File dir = new File(context.getCacheDir(), "ListCache");
        dir.mkdirs();
        return new ListCache(dir);
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, List<?> list) {
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file(key));
            out.write(JSON.toJSONString(list).getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list stored under key, or null when there is none.
     */
    public <T> List<T> getAsObjectList(String key, Class<T> clazz) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            in.close();
            return JSON.parseArray(new String(data, 0, n, "UTF-8"), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
