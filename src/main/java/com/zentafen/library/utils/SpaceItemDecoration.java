/*
 * Spaces out RecyclerView items. The first item gets only a bottom gap; each later item gets side
 * gaps plus a bottom gap 1.5 times the base space.
 */
package com.zentafen.library.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.library.R;
import com.zentafen.library.application.App;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space10DP = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_10);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position reports -1 and takes the first-item branch. With a 20px
        // space, later items get a 30px bottom gap.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.right = space10DP;
            outRect.left = space10DP;
            outRect.bottom = (int) (space10DP * 1.5f);
        } else {
            outRect.bottom = space10DP;
        }
    }
}
