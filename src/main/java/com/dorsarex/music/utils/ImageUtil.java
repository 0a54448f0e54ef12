/*
 * Provides the gallery pick intent and shrinks a captured photo in place. The image bounds are
 * read first without decoding any pixels. Next, a power-of-two sample size is chosen against the
 * screen size. The decoded bitmap is then saved as JPEG at quality 80 over the original file.
 */
package com.dorsarex.music.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相册选图，以及拍照后把照片缩到屏幕大小再上传
 */
public class ImageUtil {

    // 从相册选一张图片
    public static Intent intentChooseImg() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * 把拍好的照片按屏幕宽高缩小，以 JPEG 写回同一个文件。文件不是图片时保持原样。
     */
    public static void paizhaocreateImagefile(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight, so no pixel memory is used.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // Doubles the sample size while both sides would still reach the screen after another
        // halving. For a 3000x4000 photo on a 720x1280 screen, 1500>=720 and 2000>=1280 give 2;
        // then 1000<1280 stops the loop, decoding at 1500x2000. If the file is not an image,
        // outWidth is -1, so the sample size stays 1.
        while (options.outWidth / (sample * 2) >= dm.widthPixels
                && options.outHeight / (sample * 2) >= dm.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // A file that is not an image decodes to null and is left untouched.
        if (bitmap == null) {
            return;
        }
        try {
            // The original file is overwritten with the smaller JPEG.
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Recycling in finally frees the bitmap's pixel memory whether or not the write
            // succeeded.
            bitmap.recycle();
        }
    }
}
