/*
 * Shows a deck of adapter items one at a time through a single reusable card view and lets the
 * user like or nope the front card. Binding starts only when the adapter reports a change. After
 * that, each like or nope plays an out animation and, when it ends, reports the dismissed item,
 * rebinds the same view with the next item, advances showIndex and slides the card back in, or
 * reports that the deck is finished. showIndex is the shared cursor that getObject and every
 * listener callback read, so the order of these steps decides which item each callback sees.
 */
package com.zentafen.card.view.template;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zentafen.card.R;
import com.zentafen.card.adapter.template.CardAdapter;
import com.zentafen.card.utils.AnimationControl;
import com.zentafen.library.application.App;

public class CardPanelView extends FrameLayout {
    /**
     * This is the number of card views kept. With one view, i % VIEW_COUNT is always 0, so every
     * binding goes into child 0.
     */
    private static final int VIEW_COUNT = 1;
    private CardAdapter cardAdapter;
    private CardSwitchListener cardSwitchListener;

    /**
     * Adapter position of the front card. It runs past getCount() once the deck is used up and
     * returns to 0 only when the adapter becomes empty.
     */
    private int showIndex = 0;

    public CardPanelView(Context context) {
        super(context);
        init(context, null);
    }

    public CardPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CardPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CardPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
        this.cardSwitchListener = cardSwitchListener;
    }

    private void init(Context context, AttributeSet attrs) {
        int bgId = R.drawable.white_bg_style;
        if (attrs != null) {
            TypedArray customizeTypeArray = context.obtainStyledAttributes(attrs, R.styleable.AppCustomizeAttrs);
            // The cardBgResourceId attribute overrides the default white background. Without
            // attributes the default is kept.
            bgId = customizeTypeArray.getResourceId(R.styleable.AppCustomizeAttrs_cardBgResourceId, bgId);
        }
        for (int i = 0; i < VIEW_COUNT; i++){
            CardItemView cardItemView = new CardItemView(App.mContext);
            cardItemView.bindLayoutResId(R.layout.match_card_item);
            cardItemView.setBackgroundResource(bgId);
            cardItemView.setVisibility(GONE);
            super.addView(cardItemView);

            // The cast holds because addView without params gives the child FrameLayout's default
            // layout params. Width and height are then forced to fill the panel.
            FrameLayout.LayoutParams param = (LayoutParams) cardItemView.getLayoutParams();
            param.width = LayoutParams.MATCH_PARENT;
            param.height = LayoutParams.MATCH_PARENT;
            cardItemView.setLayoutParams(param);
        }

        super.requestLayout();
    }

    public void setAdapter(CardAdapter cardAdapter) {
        this.cardAdapter = cardAdapter;
        // The adapter must not be null, since the observer is registered on it at once. Nothing is
        // bound here, so the first card appears only after the adapter's next change notification.
        this.cardAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // An empty adapter only resets the cursor. Any other change rebinds from the
                // current showIndex, so a refresh keeps the user's place; for example, showIndex 3
                // after a refresh of a 10-item list rebinds item 3.
                if (cardAdapter.getCount() == 0) {
                    showIndex = 0;
                }
                else {
                    doBindAdapter();
                }
            }
        });
    }

    private void doBindAdapter() {
        if (cardAdapter != null) {
            for (int i = showIndex; i < showIndex + VIEW_COUNT; i++){
                CardItemView itemView = (CardItemView) super.getChildAt(i % VIEW_COUNT);
                cardAdapter.bindView(itemView, i);
                // Views are hidden after binding so that setInAnimation can make the front card
                // visible again under its right-in animation.
                itemView.setVisibility(GONE);
            }
            CardItemView itemView = (CardItemView) super.getChildAt(0);
            if (itemView != null) {
                itemView.setInAnimation(2);

                if (cardSwitchListener != null) {
                    cardSwitchListener.showUserCard(getObject());
                }
            }
        }
    }

    public void nope() {
        final CardItemView nowItemView = (CardItemView) super.getChildAt(0);
        if (nowItemView != null) {
            nowItemView.setOutAnimationNope(new AnimationControl() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (cardSwitchListener != null) {
                        // getObject is read before showIndex++, so the listener gets the item
                        // being dismissed, not the next one.
                        cardSwitchListener.nopeOperate(getObject());
                    }

                    nowItemView.setVisibility(GONE);

                    // With 5 items at showIndex 3, item 4 is bound into this view, showIndex
                    // becomes 4 and the card slides in showing item 4. On the next nope nothing is
                    // bound because 5 is not below 5, showIndex becomes 5 and showFinish is
                    // called.
                    int nextShowIndex = showIndex + VIEW_COUNT;
                    if (nextShowIndex < cardAdapter.getCount()) {
                        cardAdapter.bindView(nowItemView,nextShowIndex);
                    }

                    showIndex++;
                    if (showIndex < cardAdapter.getCount()) {
                        CardItemView itemView = (CardItemView) getChildAt(0);
                        if (itemView != null) {
                            // A nope brings the next card in with flag 2, the right-in animation.
                            // A like uses flag 1.
                            itemView.setInAnimation(2);

                            if (cardSwitchListener != null) {
                                cardSwitchListener.showUserCard(getObject());
                            }
                        }
                    }
                    else {
                        if (cardSwitchListener != null) {
                            cardSwitchListener.showFinish();
                        }
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // While the card leaves, the nope tag image is shown and the scroll view is
                    // reset to the top. The scroll is posted so it runs after any pending layout
                    // pass.
                    final ImageView tagIv = nowItemView.findViewById(R.id.match_card_item_nope_iv);
                    final ScrollView scrollView = nowItemView.findViewById(R.id.match_card_item_scroll_view);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                //全屏滑动到顶部
                                scrollView.fullScroll(ScrollView.FOCUS_UP);
                            }
                        });
                    }
                    if (tagIv != null) {
                        tagIv.setVisibility(VISIBLE);
                    }
                }
            });
        }
    }

    public void like() {
        final CardItemView nowItemView = (CardItemView) super.getChildAt(0);
        nowItemView.setOutAnimationLike(new AnimationControl() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (cardSwitchListener != null) {
                    cardSwitchListener.likeOperate(getObject());
                }

                nowItemView.setVisibility(GONE);

                int nextShowIndex = showIndex + VIEW_COUNT;
                if (nextShowIndex < cardAdapter.getCount()) {
                    cardAdapter.bindView(nowItemView, nextShowIndex);
                }

                showIndex++;
                if (showIndex < cardAdapter.getCount()) {
                    CardItemView cardItemView = (CardItemView) getChildAt(0);
                    if (cardItemView != null) {
                        cardItemView.setInAnimation(1);

                        if (cardSwitchListener != null) {
                            cardSwitchListener.showUserCard(getObject());
                        }
                    }
                }
                else {
                    if (cardSwitchListener != null) {
                        cardSwitchListener.showFinish();
                    }
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Shows the like tag instead of the nope tag.
                final ImageView tagIv = nowItemView.findViewById(R.id.match_card_item_like_iv);
                final ScrollView scrollView = nowItemView.findViewById(R.id.match_card_item_scroll_view);
                if (scrollView != null) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            //全屏滑动到顶部
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
                }
                if (tagIv != null) {
                    tagIv.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Returns the item at showIndex, or null once the cursor has passed the last item, as with
     * showIndex 5 of 5. An adapter must already be set.
     */
    public Object getObject() {
        if (showIndex < cardAdapter.getCount()) {
            return cardAdapter.getItem(showIndex);
        }
        else {
            return null;
        }
    }

    /**
     * showUserCard is fired for each card that comes to the front, likeOperate or nopeOperate with
     * the dismissed item, and showFinish when no item is left.
     */
    public interface CardSwitchListener {
        void showUserCard(Object object);
        void likeOperate(Object object);
        void nopeOperate(Object object);
        void showFinish();
    }
}
