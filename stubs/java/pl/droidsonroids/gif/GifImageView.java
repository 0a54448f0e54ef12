/*
 * Stand-in for pl.droidsonroids.gif.GifImageView (the real one needs its native decoder, which does
 * not load on the JVM): a plain ImageView; a GifDrawable set on it shows its first frame.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
