/*
 * Makes a RelativeLayout square: its height is forced to the width it is given, and its children
 * are laid out inside that square.
 */
package com.zentafen.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class ConstrainRelativeLayout extends RelativeLayout
{
    public ConstrainRelativeLayout(Context context)
    {
        super(context);
    }

    public ConstrainRelativeLayout(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ConstrainRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A first pass finds the width only; an UNSPECIFIED width gives 0, which makes the layout
        // 0 by 0.
        super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Calling the parent with the square specs measures the children against the square size,
        // not the original height; for example, a width of 360 gives 360 by 360.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
