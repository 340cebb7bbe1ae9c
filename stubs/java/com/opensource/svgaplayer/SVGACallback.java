// Stand-in for SVGAPlayer (not served): playback callbacks of SVGAImageView.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percent);
}
