/*
 * Base for Animation.AnimationListener so that a listener only has to override the end callback;
 * onAnimationEnd stays abstract.
 */
package com.zentafen.card.utils;

import android.view.animation.Animation;

/**
 * Animation listener whose start and repeat callbacks do nothing; subclasses supply onAnimationEnd.
 */
public abstract class AnimationControl implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
