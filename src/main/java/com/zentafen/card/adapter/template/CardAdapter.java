/*
 * Card data source that keeps its own list of items and notifies registered observers whenever
 * that list is replaced or cleared; subclasses only bind a card view.
 */
package com.zentafen.card.adapter.template;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the cards shown by CardPanelView; subclasses bind one card to a card view.
 */
public abstract class CardAdapter<T> {
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    /**
     * addAll copies the given elements into this list, so later changes to the caller's list are
     * not seen here.
     */
    private final List<T> items = new ArrayList<>();

    public int getCount() {
        return items.size();
    }

    /**
     * An index outside 0 to getCount() - 1 makes the list throw IndexOutOfBoundsException.
     */
    public Object getItem(int index) {
        return items.get(index);
    }

    public abstract void bindView(View view, int index);

    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    /**
     * Replaces the cards. The panel first sees an empty adapter, which sends it back to its first
     * card, then the new list.
     */
    public void notifyDataSetChanged(List<T> list) {
        items.clear();
        dataSetObservable.notifyChanged();
        // A null list leaves the adapter empty after both notifications.
        if (list != null) {
            items.addAll(list);
        }
        dataSetObservable.notifyChanged();
    }

    public void onCardClear() {
        items.clear();
        dataSetObservable.notifyChanged();
    }
}
