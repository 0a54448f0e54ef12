/*
 * Banner image loader that hands each page's path object to Glide, which loads it into that page's
 * ImageView asynchronously.
 */
package com.dorsarex.music.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * banner 的图片加载器：用 Glide 把图片地址加载进 banner 的每一页。
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
