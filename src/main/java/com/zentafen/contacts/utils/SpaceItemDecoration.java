/*
 * Spaces the cards of a two-column grid: every item gets a bottom gap, and the parity of its
 * adapter position decides which side gets the narrow gap.
 */
package com.zentafen.contacts.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.R;
import com.zentafen.library.application.App;

/**
 * 说明：重新设置Grid的ItemSpace
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space5DP;
    private int space10DP;

    public SpaceItemDecoration(){
        Resources resources = App.mContext.getResources();

        space5DP = resources.getDimensionPixelOffset(R.dimen.item_5_dp);
        space10DP = resources.getDimensionPixelOffset(R.dimen.item_10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.bottom = space10DP;

        int position = parent.getChildAdapterPosition(view);
        // Even positions get 5 dp left and 10 dp right, and odd positions get the reverse. For
        // example, position 3 gets 10 dp left and 5 dp right.
        int line = position % 2;
        outRect.left = (line == 0) ? space5DP : space10DP;
        outRect.right = (line == 0) ? space10DP : space5DP;
    }
}
