/*
 * Stand-in for the banner library's com.youth.banner.loader.ImageLoader (1.4 API): the base of an
 * app's image loader; each banner page is a plain ImageView, the subclass loads the image into it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
