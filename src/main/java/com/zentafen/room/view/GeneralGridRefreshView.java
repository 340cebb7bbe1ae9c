/*
 * A GeneralRefreshView whose list is laid out as a grid with spacing between items. The
 * constructors only delegate to the parent. getLayoutManager supplies a grid using the inherited
 * gridSpanCount, and initAppRecyclerView adds SpaceItemDecoration once the parent's setup is done.
 */
package com.zentafen.room.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.application.App;
import com.zentafen.library.view.GeneralRefreshView;
import com.zentafen.room.utils.SpaceItemDecoration;

public class GeneralGridRefreshView extends GeneralRefreshView {
    public GeneralGridRefreshView(Context context) {
        super(context);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GeneralGridRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // SpaceItemDecoration alternates its margins by the parity of the position, which matches
        // the columns only when gridSpanCount is 2.
        return new GridLayoutManager(App.mContext, gridSpanCount);
    }

    @Override
    public void initAppRecyclerView() {
        super.initAppRecyclerView();
        // Runs after super so that the parent sets up appRecyclerView first. Each call adds one
        // more decoration, and RecyclerView sums the offsets of all of them.
        appRecyclerView.addItemDecoration(new SpaceItemDecoration());
    }
}
