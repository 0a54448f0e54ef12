/*
 * File helpers for checking existence, deleting, and copying an InputStream into a new file.
 * isFileExist and writeToSDCard are instance methods, so callers need a FileUtil object; the
 * others are static.
 */
package com.dorsarex.music.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 判断文件是否存在
     */
    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /**
     * 判断文件是否存在（完整路径）
     */
    public boolean isFileExist(String fileName) {
        return fileIsExists(fileName);
    }

    /**
     * 将输入流写入 path 目录下的 fileName 文件，失败时返回 null
     */
    public File writeToSDCard(String path, String fileName, InputStream input) {
        File file = new File(path, fileName);
        OutputStream output = null;
        try {
            // Creates any missing folders on the way to the target file.
            file.getParentFile().mkdirs();
            output = new FileOutputStream(file);
            // Copies in 4 KB chunks until read returns -1 at end of stream. The input stream is
            // left open for the caller to close.
            byte[] buffer = new byte[4 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partial file is deleted and null is returned, so callers must
            // check the result for null.
            file.delete();
            file = null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {
        // Returns false when the path does not exist or is a non-empty directory.
        return new File(path).delete();
    }
}
