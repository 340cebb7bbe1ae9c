/*
 * Forces the image button to be square, with its height always equal to the width it is given.
 */
package com.zentafen.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class ConstrainImageButton extends ImageButton
{
    public ConstrainImageButton(Context context)
    {
        super(context);
    }

    public ConstrainImageButton(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ConstrainImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize with a default of 0 gives the spec size for AT_MOST and EXACTLY, and 0
        // for UNSPECIFIED, so an unconstrained width ends up as a 0 by 0 button.
        super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        // Both specs become EXACTLY the measured width; for example, a width of 300 px with height
        // at most 500 px is measured as 300 by 300.
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
