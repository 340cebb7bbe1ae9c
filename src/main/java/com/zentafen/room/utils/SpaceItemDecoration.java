/*
 * Adds spacing around grid items but leaves the refresh header and the load-more footer views
 * without offsets.
 */
package com.zentafen.room.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;
import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;
import com.zentafen.library.R;
import com.zentafen.library.application.App;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The pixel size of item_5_dp, read once per instance; every offset below is this value or
     * double it.
     */
    private int space5DP = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_5_dp);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(view instanceof ArrowRefreshHeader) && !(view instanceof LoadingMoreFooter)) {
            int position = parent.getChildAdapterPosition(view);
            outRect.top = space5DP * 2;
            // Odd adapter positions get a double left and a single right margin, and even
            // positions the reverse. If space5DP is 5, position 3 gets left 10 and right 5, while
            // position 4 gets left 5 and right 10.
            outRect.left = position % 2 != 0 ? space5DP * 2 : space5DP;
            outRect.right = position % 2 != 0 ? space5DP : space5DP * 2;
        }

    }
}
