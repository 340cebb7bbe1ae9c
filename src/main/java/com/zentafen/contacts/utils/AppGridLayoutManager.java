/*
 * Grid layout manager whose vertical scrolling can be switched off at runtime: setScrollEnabled
 * stores a flag that canScrollVertically checks before deferring to the grid's own answer, so a
 * drag handler can freeze the list and later restore it.
 */
package com.zentafen.contacts.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 说明：通讯录的 GridLayoutManager
 */
public class AppGridLayoutManager extends GridLayoutManager {

    /**
     * Starts true, so a new grid scrolls normally until told otherwise.
     */
    private boolean isScrollEnabled = true;

    public AppGridLayoutManager(Context context, int spanCount){
        super(context, spanCount);
    }

    public AppGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout){
        super(context, spanCount, orientation, reverseLayout);
    }

    public AppGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    /**
     * Scrolling needs both the flag and the superclass to allow it, and horizontal scrolling is
     * left unchanged.
     */
    @Override
    public boolean canScrollVertically() {
        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return isScrollEnabled && super.canScrollVertically();
    }
}
