/*
 * Forces the image view to be square by measuring its width first and then passing that width as
 * the exact size for both dimensions.
 */
package com.zentafen.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class ConstrainImageView extends ImageView
{
    public ConstrainImageView(Context context)
    {
        super(context);
    }

    public ConstrainImageView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ConstrainImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // With a default of 0, an UNSPECIFIED width yields 0, and so a 0 by 0 view.
        super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        // For example, an exact width of 240 px with height at most 800 px is re-measured as
        // EXACTLY 240 by 240.
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
