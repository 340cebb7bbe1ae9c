package com.zentafen.library.transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Turns pages about their vertical axis as they move; a page is hidden once it has turned past
 * 90 degrees.
 */
public class FlipHorizontalTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        float rotation = 180f * position;
        // Keeps the page in place instead of sliding, so only the turn is seen.
        page.setTranslationX(-page.getWidth() * position);
        page.setCameraDistance(page.getWidth() * 20f);
        page.setRotationY(rotation);
        page.setAlpha(rotation > 90f || rotation < -90f ? 0f : 1f);
    }
}
