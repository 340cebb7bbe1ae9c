// Stand-in for SVGAPlayer (not served; a renderer): a decoded animation, here one still image
// shown for a fixed time.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

/**
 * One bitmap replaces SVGAPlayer's animation frames.
 */
public class SVGAVideoEntity {
    final Bitmap image;
    final long durationMillis;

    SVGAVideoEntity(Bitmap image, long durationMillis) {
        this.image = image;
        this.durationMillis = durationMillis;
    }
}
