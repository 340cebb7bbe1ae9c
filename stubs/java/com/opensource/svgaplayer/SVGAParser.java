// Stand-in for SVGAPlayer (not served; a renderer). _decodeFromCacheKey reads the cached gift file
// cacheDir/svga/<cacheKey>.<ext> (where the app caches downloaded animations) as an image and gives
// an entity shown for two seconds, or calls onError when the file is missing or is no image.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class SVGAParser {
    private static final long DURATION_MILLIS = 2000;
    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    /**
     * Any image file named <cacheKey>.<ext> is taken; SVGAPlayer instead parses its own SVGA
     * animation format from the cache.
     */
    public void _decodeFromCacheKey(String cacheKey, ParseCompletion callback) {
        File[] files = new File(context.getCacheDir(), "svga").listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (name.startsWith(cacheKey + ".") && name.lastIndexOf('.') == cacheKey.length()) {
                Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (image != null) {
                    callback.onComplete(new SVGAVideoEntity(image, DURATION_MILLIS));
                    return;
                }
            }
        }
        callback.onError();
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
