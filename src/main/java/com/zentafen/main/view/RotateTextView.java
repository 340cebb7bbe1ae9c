/*
 * TextView that draws a corner label over itself: a filled triangle in the primary color with a
 * fixed white title, rotated by -45 degrees and painted before the normal text. Every constructor
 * calls initData, which creates the paints and the path and loads the title once. onDraw derives
 * all sizes from the measured width on each pass.
 */
package com.zentafen.main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentafen.library.application.App;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.main.R;

/**
 * 带斜角标签的TextView
 */
@SuppressLint("AppCompatCustomView")
public class RotateTextView extends TextView {
    private Path path;
    private Paint bgPaint, txtPaint;
    private String title;

    public RotateTextView(Context context) {
        super(context);
        initData();
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initData();
    }

    public void initData() {
        path = new Path();
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(ContextCompat.getColor(App.mContext, R.color.colorPrimary));
        bgPaint.setStyle(Paint.Style.FILL);

        txtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setColor(Color.WHITE);
        txtPaint.setStyle(Paint.Style.FILL);

        title = UIHelper.getString(R.string.lab_cover);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int length = getMeasuredWidth();

        canvas.save();
        // The pivot uses the width for both coordinates, and all the geometry below scales from
        // that one value.
        canvas.rotate(-45, length, length);
        // Triangle corners scale with the width: for a width of 90 they are (30,30), (150,30) and
        // (90,90) before rotation.
        path.moveTo((int) (length / 3f), (int) (length / 3f));
        path.lineTo((int) (length * 1.67f), (int) (length / 3f));
        path.lineTo(length, length);
        path.close();

        canvas.drawPath(path, bgPaint);

        // Text size is 23% of the width, so a width of 90 gives 20 (from 20.7), with the baseline
        // at (64, 54).
        txtPaint.setTextSize((int) (length * 0.23f));
        canvas.drawText(title, (int) (length * 0.72f), (int) (length * 0.6f), txtPaint);

        canvas.restore();

        // This runs after restore, so the view's own text is drawn unrotated on top of the label.
        super.onDraw(canvas);
    }
}
