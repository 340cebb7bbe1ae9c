// Stand-in for SVGAPlayer (not served; a renderer): an ImageView that shows its SVGADrawable for
// the animation's length and then reports onFinished.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGACallback callback;
    private final Runnable finish = () -> {
        if (callback != null) {
            callback.onFinished();
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /**
     * Only onFinished is called, after the entity's duration; SVGAPlayer plays frames and also
     * reports onStep and onRepeat.
     */
    public void startAnimation() {
        Drawable drawable = getDrawable();
        removeCallbacks(finish);
        setVisibility(VISIBLE);
        long duration = drawable instanceof SVGADrawable ? ((SVGADrawable) drawable).videoItem.durationMillis : 0;
        postDelayed(finish, duration);
    }
}
