/*
 * Radio button that shifts all of its drawing sideways before the normal draw: by a third of its
 * width by default, or, when the isCenter attribute is set, so that the left drawable and the text
 * sit centred as one block.
 */
package com.zentafen.search.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zentafen.search.R;

@SuppressLint("AppCompatCustomView")
public class CenterRadioView extends RadioButton {
    private boolean isCenter=false;
    public CenterRadioView(Context context) {
        super(context);
        init(context,null);
    }

    public CenterRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public CenterRadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Views created from code have no attributes, so isCenter stays false; the TypedArray is
        // recycled after reading.
        if(attrs!=null){
            TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.CenterRadioView);
            isCenter=typedArray.getBoolean(R.styleable.CenterRadioView_isCenter,isCenter);
            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!isCenter){
            // Fixed offset that ignores the content: a 300 px wide button is drawn 100 px to the
            // right.
            canvas.translate(super.getWidth()/3f,0);
        }else{
            Drawable[] drawable=getCompoundDrawables();
            if(drawable!=null){
                // Only the left drawable is measured; without one, no shift is applied at all.
                Drawable drawable1=drawable[0];
                if(drawable1!=null){
                    float textWidth=getPaint().measureText(getText().toString());
                    int drawablePadding=getCompoundDrawablePadding();
                    int drawableWidth=drawable1.getIntrinsicWidth();
                    float bodyWidth=textWidth+drawableWidth+drawablePadding;
                    // Example: width 300, text 80, drawable 24 and padding 8 give a block of 112
                    // and a shift of (300 - 112) / 2 = 94.
                    canvas.translate((getWidth()-bodyWidth)/2,0);
                }
            }
        }
        super.onDraw(canvas);
    }
}
