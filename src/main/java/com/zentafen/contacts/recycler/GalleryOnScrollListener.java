/*
 * Resizes the first three laid-out gallery items on every scroll event, so the card moving into
 * the middle grows smoothly while its neighbours take fixed sizes. All sizes are fixed at
 * construction from the screen width, a margin dimension and the .65 scale. Each scroll resets
 * child 0 to the large size, interpolates child 1 by how far child 0 has scrolled off, and sets
 * child 2 to the small size. Both the item's outer width and its square card change each time.
 */
package com.zentafen.contacts.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentafen.contacts.R;
import com.zentafen.library.application.App;

public class GalleryOnScrollListener extends RecyclerView.OnScrollListener {

    int maxParentWidth;
    int minParentWidth;
    int maxImgWidth;
    int minImgWidth;

    float scale = .65f; // 小项目卡片(X,Y) 比例我们定为 .65
    int margin;

    public GalleryOnScrollListener() {

        int phoneWidth = App.mContext.getResources().getDisplayMetrics().widthPixels; // 手机宽度
        margin = App.mContext.getResources().getDimensionPixelOffset(R.dimen.item_15);
        // On a 1080-px screen, maxImgWidth = (int)(1080 × .65) = 702 and minImgWidth = (int)(702 ×
        // .65) = 456. With a 30-px margin the parent widths become 516 and 762.
        maxImgWidth = (int) (phoneWidth * scale);
        minImgWidth = (int) (maxImgWidth * scale);

        minParentWidth = minImgWidth + margin * 2; // 小项目父控件加上头像的宽度
        maxParentWidth = maxImgWidth + margin * 2; // 大项目父控件加上头像的宽度
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        slideInAnimation(recyclerView);
    }

    /**
     * Index 0 is the item scrolling out, 1 the item growing into place, and 2 the next item
     * waiting at minimum size. Children beyond index 2 are not resized here.
     */
    private void slideInAnimation(RecyclerView recyclerView) {
        viewMaxReset(recyclerView);
        viewCenterVariety(recyclerView);
        viewMinReset(recyclerView);
    }

    /**
     * 中间View滑动变化大小
     */
    private void viewCenterVariety(RecyclerView recyclerView) {
        // 获取滑动百分比
        float percent = getScrollPercent(recyclerView);
        // 获取中间 View
        View child = getTargetView(recyclerView, 1);
        if (child == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

        // At percent 0.5 with parent widths 516 and 762, this gives 516 + 246 × 0.5 = 639.
        int parentWidth = (int) (minParentWidth + (maxParentWidth - minParentWidth) * percent);
        layoutParams.width = parentWidth; // 随着百分比父控件逐渐变大
        child.setLayoutParams(layoutParams);

        // 设置中间卡片
        View cardView = child.findViewById(R.id.contacts_template_item_card_view);
        if (cardView == null) {
            return;
        }
        RelativeLayout.LayoutParams cardViewParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();

        // The card stays square because its height copies the interpolated width. At half scroll
        // that is 456 + 246 × 0.5 = 579.
        int imgWidth = (int) (minImgWidth + (maxImgWidth - minImgWidth) * percent);
        cardViewParams.width = imgWidth;
        cardViewParams.height = cardViewParams.width;
        cardView.setLayoutParams(cardViewParams);
    }

    private void viewMaxReset(RecyclerView recyclerView) {
        // The leftmost child is forced to the full size, so an item scrolling out keeps the large
        // card until it leaves.
        View child = getTargetView(recyclerView, 0);

        if (child == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        layoutParams.width = maxParentWidth;
        child.setLayoutParams(layoutParams);

        View cardView = child.findViewById(R.id.contacts_template_item_card_view);
        if (cardView == null) {
            return;
        }
        RelativeLayout.LayoutParams cardViewParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        cardViewParams.width = maxImgWidth;
        cardViewParams.height = cardViewParams.width;
        cardView.setLayoutParams(cardViewParams);
    }

    /**
     * 第三个View复原为最小尺寸
     */
    private void viewMinReset(RecyclerView recyclerView) {
        View child = getTargetView(recyclerView, 2);

        if (child == null) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        layoutParams.width = minParentWidth;
        child.setLayoutParams(layoutParams);

        View cardView = child.findViewById(R.id.contacts_template_item_card_view);
        if (cardView == null) {
            return;
        }
        RelativeLayout.LayoutParams cardViewParams = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
        cardViewParams.width = minImgWidth;
        cardViewParams.height = cardViewParams.width;
        cardView.setLayoutParams(cardViewParams);
    }

    /**
     * 获取滑动百分比
     */
    private float getScrollPercent(RecyclerView recyclerView) {
        // Only child 0 is measured. Its decorated right edge shrinks as it scrolls left, so a
        // 762-px item with its right edge at 381 yields (762 − 381) / 762 = 0.5.
        View child = recyclerView.getChildAt(0);
        if (child == null) {
            return 0f;
        }
        int right = recyclerView.getLayoutManager().getDecoratedRight(child);
        return ((child.getWidth() - right) * 1f) / (child.getWidth() * 1f);
    }

    /**
     * getChildAt counts currently laid-out children, not adapter positions, and returns null past
     * the last one. The resize methods treat that null as nothing to do.
     */
    private View getTargetView(RecyclerView recyclerView, int index) {
        return recyclerView.getChildAt(index);
    }
}
