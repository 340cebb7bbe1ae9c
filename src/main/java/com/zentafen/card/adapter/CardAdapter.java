/*
 * Abstract data source for a card panel that also keeps a list of observers and tells them when
 * the data changes.
 */
package com.zentafen.card.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

/**
 * Supplies the cards of CardSlidePanel: the item layout, the items and how one is bound.
 */
public abstract class CardAdapter {
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getLayoutId();

    public abstract int getCount();

    public abstract Object getItem(int index);

    public abstract void bindView(View view, int index);

    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    /**
     * Calls onChanged on every registered observer; CardSlidePanel reacts by going back to its
     * first card.
     */
    public void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }
}
