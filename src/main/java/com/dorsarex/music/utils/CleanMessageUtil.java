/*
 * Empties the app's internal cache directory and, when external storage is mounted, the external
 * one, keeping the two directories themselves.
 */
package com.dorsarex.music.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除应用缓存
 */
public class CleanMessageUtil {

    // 删除内部缓存目录和（存储卡可用时）外部缓存目录里的全部文件
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * Recursion empties each subfolder before deleting it, because File.delete fails on a
     * non-empty directory; failed deletions are ignored.
     */
    private static void deleteDir(File dir) {
        if (dir == null) {
            return;
        }
        // listFiles returns null for a path that is not a readable directory.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child);
            }
            child.delete();
        }
    }
}
