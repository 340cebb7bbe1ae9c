/*
 * Snaps a paged RecyclerView so the target item's leading edge lines up with the list's padded
 * start. It also reports that item to an OnSelectGalleryListener each time the snap distance is
 * computed. Offsets are measured along each scrollable axis through cached OrientationHelpers,
 * which are rebuilt when the layout manager changes.
 */
package com.zentafen.contacts.recycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CustomPagerSnapHelper extends PagerSnapHelper {

    /**
     * 监听回调
     */
    private OnSelectGalleryListener onSelectGalleryListener;

    public CustomPagerSnapHelper(RecyclerView recyclerView, OnSelectGalleryListener onSelectGalleryListener) {
        this.onSelectGalleryListener = onSelectGalleryListener;
        this.recyclerView = recyclerView;
    }

    private RecyclerView recyclerView;
    @Nullable private OrientationHelper mVerticalHelper;
    @Nullable private OrientationHelper mHorizontalHelper;

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // out[0] holds the x distance and out[1] the y distance. An axis the layout manager cannot
        // scroll gets 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        // The listener hears of the target on every call to this method, so it may receive the
        // same view more than once.
        if (onSelectGalleryListener != null) {
            onSelectGalleryListener.onSelect(targetView);
        }

        return out;
    }

    private int distanceToStart(@NonNull View targetView, OrientationHelper helper) {
        // A positive result means the view sits past the padded start and must scroll forward. For
        // example, a decorated start of 120 with start padding of 30 gives 90.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // The cached helper is reused unless it was built for a different layout manager.
        if (mVerticalHelper == null || mVerticalHelper.getLayoutManager() != layoutManager) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (mHorizontalHelper == null || mHorizontalHelper.getLayoutManager() != layoutManager) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }

    public interface OnSelectGalleryListener {
        void onSelect(View view);
    }
}
