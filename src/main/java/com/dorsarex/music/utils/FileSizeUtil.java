/*
 * Computes the byte size of a path, walking directories recursively and summing their files'
 * lengths.
 */
package com.dorsarex.music.utils;

import java.io.File;

/**
 * 文件大小工具类
 */
public class FileSizeUtil {

    /**
     * 文件或文件夹的大小（字节），文件夹为其中所有文件之和，不存在时为 0
     */
    public static long getAutoFileOrFilesSize(String filePath) {
        return getSize(new File(filePath));
    }

    private static long getSize(File file) {
        // Anything that is not a directory ends here, including a missing path, for which
        // File.length returns 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // A directory that cannot be listed adds 0.
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }
}
