/*
 * Wraps one inflated card layout in a RelativeLayout and plays the card's animations: a delayed
 * alpha fade-in, tween animations that carry the card out on a like or a nope while reporting to a
 * caller-supplied listener, and slide-in animations that make it visible again. The out animations
 * only animate, so hiding and rebinding the card is left to whoever owns the listener.
 */
package com.zentafen.card.view.template;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.zentafen.card.R;
import com.zentafen.card.utils.AnimationControl;
import com.zentafen.library.application.App;

public class CardItemView extends RelativeLayout {
    private ObjectAnimator alphaAnimator;

    public CardItemView(Context context) {
        super(context);
    }

    public CardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflating with a null root drops the layout root's layout_ attributes, so the child gets
     * RelativeLayout's default params. Each call adds another child rather than replacing one.
     */
    public void bindLayoutResId(int layoutId) {
        LayoutInflater layoutInflater = LayoutInflater.from(App.mContext);
        View itemView = layoutInflater.inflate(layoutId, null);
        super.addView(itemView);
    }

    public void setVisibilityWithAnimation() {
        // Alpha drops to 0 at once and any earlier fade is cancelled, so a repeated call restarts
        // from transparent instead of two animators fighting. The card is fully opaque after the
        // 120 ms delay plus 880 ms, 1000 ms in all.
        super.setAlpha(0);
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        alphaAnimator.setDuration(880);
        alphaAnimator.setStartDelay(120);
        alphaAnimator.start();
    }

    public void setOutAnimationNope(AnimationControl animationControl) {
        Animation nopeAnimation = AnimationUtils.loadAnimation(App.mContext, R.anim.anim_set_nope);
        nopeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The listener receives the start and end callbacks. A tween animation moves only the
        // drawing, not the view's properties, so the listener has to hide the card when it ends.
        nopeAnimation.setAnimationListener(animationControl);

        super.startAnimation(nopeAnimation);
    }

    public void setOutAnimationLike(AnimationControl animationControl) {
        Animation likeAnimation = AnimationUtils.loadAnimation(App.mContext, R.anim.anim_set_like);
        likeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        likeAnimation.setAnimationListener(animationControl);

        super.startAnimation(likeAnimation);
    }

    public void setInAnimation(int flag) {
        int id;
        // Flag 1 selects the left-in animation and any other value the right-in one. The view is
        // made VISIBLE right after the animation is started, so a card left GONE reappears
        // animated.
        if (flag == 1) {
            id = R.anim.anim_set_left_in;
        } else {
            id = R.anim.anim_set_right_in;
        }
        Animation inAnimation = AnimationUtils.loadAnimation(App.mContext, id);
        inAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        super.startAnimation(inAnimation);

        super.setVisibility(VISIBLE);
    }
}
