/*
 * Supplies the pieces for a camera capture. These are a file name stamped with the time, a file
 * inside a folder that is created on demand, and the capture intent that points the camera at that
 * file.
 */
package com.dorsarex.music.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照上传：照片文件的位置、名字和拍照的 Intent
 */
public class ImageUploadUtil {

    // 拍照保存的目录
    public static final String CAMERA_SAVEDIR2 = Environment.getExternalStorageDirectory() + "/GutsMusic/camera/";

    public static String createImageName() {
        // The name changes only once per second, so two captures in the same second get the same
        // name and the later one overwrites the earlier.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    // 建好目录，返回目录下的照片文件
    public static File createImageFile(String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, the returned File
            // simply points into a missing folder.
            folder.mkdirs();
        }
        return new File(folder, name);
    }

    // 相机把照片写进 file
    public static Intent intentImageCapture(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size photo to this file instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }
}
