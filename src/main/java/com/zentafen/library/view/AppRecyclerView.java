/*
 * Adds header-view access, a stored page number and a way to start a load-more request directly to
 * XRecyclerView. loadInitMore turns loading-more on, marks the view as loading, shows the footer
 * in its loading state and then calls the registered listener's onLoadMore. currentPage is only
 * stored and returned here; callers keep it up to date themselves.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

public class AppRecyclerView extends XRecyclerView
{
    public AppRecyclerView(Context context)
    {
        super(context);
    }

    public AppRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AppRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public int getHeadersCount()
    {
        return mHeaderViews.size();
    }

    public ArrayList<View> getHeaderViews()
    {
        // Returns the field itself rather than a copy.
        return mHeaderViews;
    }

    public void loadInitMore()
    {
        // Because the flag is forced on first, the check below depends only on a listener being
        // set; with no listener, loading-more stays enabled and nothing else happens.
        loadingMoreEnabled = true;
        if (loadingMoreEnabled && mLoadingListener != null)
        {
            isLoadingData = true;
            mFootView.setVisibility(View.VISIBLE);
            if (mFootView instanceof LoadingMoreFooter)
            {
                ((LoadingMoreFooter) mFootView).setState(LoadingMoreFooter.STATE_LOADING);
            }
            // The footer is already visible and in its loading state before the listener runs.
            mLoadingListener.onLoadMore();
        }
    }

    private int currentPage;

    public int getCurrentPage()
    {
        return currentPage;
    }

    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }
}
