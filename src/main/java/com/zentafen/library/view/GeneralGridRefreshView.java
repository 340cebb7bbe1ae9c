/*
 * Switches the parent refresh view's list to a grid with gridSpanCount columns. After the parent's
 * setup has run, it also adds a spacing decoration between grid items.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.application.App;
import com.zentafen.library.utils.SpaceItemDecoration;

public class GeneralGridRefreshView extends GeneralRefreshView
{
    public GeneralGridRefreshView(@NonNull Context context)
    {
        super(context);
    }

    public GeneralGridRefreshView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GeneralGridRefreshView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public GeneralGridRefreshView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager()
    {
        // Uses the application-wide context and the inherited column count; the manager is built
        // each time this method is called.
        return new GridLayoutManager(App.mContext, gridSpanCount);
    }

    @Override
    public void initAppRecyclerView()
    {
        super.initAppRecyclerView();
        // The spacing decoration is added after the parent's setup has run.
        appRecyclerView.addItemDecoration(new SpaceItemDecoration());
    }
}
