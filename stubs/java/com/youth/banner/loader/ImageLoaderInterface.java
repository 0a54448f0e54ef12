/*
 * Stand-in for the banner library's com.youth.banner.loader.ImageLoaderInterface (1.4 API):
 * makes the view of one banner page and shows one image path in it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
