/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable (the real one needs its native decoder, which does
 * not load on the JVM): a plain drawable showing the GIF's first frame, decoded with BitmapFactory.
 * Bytes that are not a GIF throw IOException, as the real one does.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(byte[] bytes) throws IOException {
        super(Resources.getSystem(), firstFrame(bytes));
    }

    private static Bitmap firstFrame(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length < 6 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
            throw new IOException("not a GIF");
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("GIF could not be decoded");
        }
        return bitmap;
    }
}
