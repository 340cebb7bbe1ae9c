/*
 * Card view that holds a single inflated card view and rebinds it for each index instead of
 * keeping one view per card. showIndex is shared by showCard, the adapter observer and the vanish
 * animation. vanishing blocks a second animation until the first one ends. The listener hears of
 * each card that is shown and each card that vanishes.
 */
package com.zentafen.card.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.zentafen.card.R;
import com.zentafen.card.adapter.CardAdapter;
import com.zentafen.card.utils.AnimationControl;

/**
 * Shows the adapter's cards one at a time. vanishOnBtnClick sends the shown card away (0 pass,
 * 1 like) and shows the next one.
 */
public class CardSlidePanel extends FrameLayout {
    public static final int VANISH_TYPE_LEFT = 0;
    public static final int VANISH_TYPE_RIGHT = 1;

    private CardAdapter adapter;
    private CardSwitchListener cardSwitchListener;
    private View cardView;
    /**
     * Index of the card now bound; a value equal to or past getCount() means no card is left and
     * the view is hidden.
     */
    private int showIndex = 0;
    /**
     * True from the start of a vanish animation until its end callback, so a second click in
     * between is ignored.
     */
    private boolean vanishing;

    public CardSlidePanel(Context context) {
        super(context);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardSlidePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
        this.cardSwitchListener = cardSwitchListener;
    }

    /**
     * Every data change starts again from the first card.
     */
    public void setAdapter(CardAdapter cardAdapter) {
        // Must be called before vanishOnBtnClick does anything; each call inflates a new card view
        // and registers one more observer on the adapter.
        this.adapter = cardAdapter;
        removeAllViews();
        cardView = LayoutInflater.from(getContext()).inflate(cardAdapter.getLayoutId(), this, false);
        addView(cardView);
        cardAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showIndex = 0;
                showCard();
            }
        });
        showCard();
    }

    private void showCard() {
        // For example, with 3 items, indexes 0 to 2 are bound and shown; at index 3 the card view
        // becomes GONE.
        if (showIndex < adapter.getCount()) {
            adapter.bindView(cardView, showIndex);
            cardView.setVisibility(VISIBLE);
            if (cardSwitchListener != null) {
                cardSwitchListener.onShow(showIndex);
            }
        } else {
            cardView.setVisibility(GONE);
        }
    }

    public void vanishOnBtnClick(final int type) {
        if (vanishing || adapter == null || showIndex >= adapter.getCount()) {
            return;
        }
        vanishing = true;
        // Any type other than 0 gets the like animation.
        Animation animation = AnimationUtils.loadAnimation(getContext(), type == VANISH_TYPE_LEFT ? R.anim.anim_set_nope : R.anim.anim_set_like);
        animation.setAnimationListener(new AnimationControl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                vanishing = false;
                // Takes the index of the card that left and then moves on; starting from 0, the
                // listener hears 0 and showCard binds 1.
                int index = showIndex++;
                if (cardSwitchListener != null) {
                    cardSwitchListener.onCardVanish(index, type);
                }
                showCard();
            }
        });
        cardView.startAnimation(animation);
    }

    public interface CardSwitchListener {
        /**
         * The card at index is now on top.
         */
        void onShow(int index);

        /**
         * The card at index left the panel; type is 0 for pass and 1 for like.
         */
        void onCardVanish(int index, int type);
    }
}
