/*
 * Draws a circular progress ring: a full circle in one colour lies underneath, and an arc in the
 * other colour sweeps clockwise from twelve o'clock in proportion to progress over getMax(). When
 * the arc passes 350 degrees it is drawn once as a full ring and the two colours swap roles, so
 * the next lap sweeps the old background colour over the new one. Sizes and colours start from dp
 * defaults that XML attributes can override. onMeasure forces a square and recomputes the radius
 * that onDraw uses. An optional looping ValueAnimator feeds progress 0 to 100 every two seconds;
 * it is cancelled on detach and restarted on attach.
 */
package com.zentafen.interact.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.zentafen.interact.R;

/**
 * 自定义圆形进度条
 */
public class CircleProgressBar extends ProgressBar {

    //画笔
    private Paint mPaint;
    //半径
    private int mRadius;
    //Arc区域
    private RectF mArcRectF;
    //已到达、未到达部分高度中较大值
    private int mMaxStrokeWidth;
    //已到达部分高度
    private int mReachedHeight;
    //未到达部分高度
    private int mUnReachedHeight;
    //已到达部分颜色
    private int mReachedColor;
    //未到达部分颜色
    private int mUnReachedColor;
    //是否已交换已到达、未到达部分的绘制颜色
    private boolean isConvert = false;
    //最后画圆的位置
    private int lastSweepAngle;
    //当前进度值
    private int progress;
    //进度动画
    private ValueAnimator mAnimator;


    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    /**
     * Defaults must be set before custom attributes, because initCustomAttrs visits only
     * attributes present in XML and leaves the rest untouched. mMaxStrokeWidth is computed
     * afterwards so that it reflects any overridden heights.
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaultAttrs(context);
        initCustomAttrs(context, attrs);
        mMaxStrokeWidth = Math.max(mReachedHeight, mUnReachedHeight);
    }

    /**
     * 初始化默认属性
     */
    private void initDefaultAttrs(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // At density 1.0 these give a 32px circle with 2px and 1px strokes, so the wanted size in
        // onMeasure is 32 + 2 = 34px plus horizontal padding.
        mRadius = dp2px(context, 16);
        mReachedHeight = dp2px(context, 2);
        mUnReachedHeight = dp2px(context, 1);
        mReachedColor = Color.parseColor("#70A800");
        mUnReachedColor = Color.parseColor("#CCCCCC");
    }

    /**
     * 初始化自定义属性
     */
    private void initCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        // getIndexCount counts only the attributes actually set, and getIndex maps each loop step
        // to the styleable index that initAttr compares against.
        int attrCount = typedArray.getIndexCount();
        for (int i = 0; i < attrCount; i++) {
            initAttr(typedArray.getIndex(i), typedArray);
        }
        typedArray.recycle();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The stroke straddles the circle's path, so half the widest stroke on each side adds one
        // full mMaxStrokeWidth to the diameter.
        int wantSize = mRadius * 2 + mMaxStrokeWidth + getPaddingLeft() + getPaddingRight();
        int widthSize = resolveSize(wantSize, widthMeasureSpec);
        int heightSize = resolveSize(wantSize, heightMeasureSpec);
        //由于必须是正圆，那么取宽、高值中较小的值
        int realSize = Math.min(widthSize, heightSize);
        //重新给半径赋值
        mRadius = (realSize - getPaddingLeft() - getPaddingRight() - mMaxStrokeWidth) / 2;
        if (mArcRectF == null) {
            mArcRectF = new RectF();
        }
        // mRadius is overwritten from the final size, so an XML radius only affects the wanted
        // size. Horizontal padding is used for both axes. For example, realSize 100 with no
        // padding and max stroke 2 gives radius 49 and an arc box of 0..98, which the translate in
        // onDrawCircle shifts by 1 so the stroke fits inside 100.
        mArcRectF.set(0, 0, mRadius * 2, mRadius * 2);
        setMeasuredDimension(realSize, realSize);//设置最终控件的宽高
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        onDrawCircle(canvas);
    }

    /**
     * 绘制圆
     */
    private void onDrawCircle(Canvas canvas) {
        //保存之前的画布状态
        canvas.save();
        //移动画布坐标系
        canvas.translate(getPaddingLeft() + mMaxStrokeWidth / 2, getPaddingTop() + mMaxStrokeWidth / 2);
        /**
         * 1.先绘制整圆，然后按当前进度绘制圆弧，转满一圈后两者颜色互换
         * 2.画圆的区域需要考虑stroke的宽度
         */
        if (!isConvert) {
            //绘制未到达部分
            mPaint.setColor(mUnReachedColor);
            mPaint.setStrokeWidth(mUnReachedHeight);
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
            //绘制已到达部分
            mPaint.setColor(mReachedColor);
            mPaint.setStrokeWidth(mReachedHeight);
            //使用当前的进度进行绘制
            int sweepAngle = (int) (progress * 1.0f / getMax() * 360);
            // With max 100, progress 50 gives 50/100*360 = 180, a half ring; progress 98 gives
            // 352, which counts as a finished lap. The full ring is drawn and the colours swap
            // only on the first such frame. While lastSweepAngle stays 360, later frames above 350
            // draw only the base circle.
            if (sweepAngle > 350) {
                if (lastSweepAngle != 360) {
                    canvas.drawArc(mArcRectF, 270, 360, false, mPaint);
                    lastSweepAngle = 360;
                    isConvert = !isConvert;
                }
            } else {
                // Angle 270 is the top of the circle because Canvas measures angles clockwise from
                // three o'clock. Recording the angle here re-arms the lap check for the next pass
                // above 350.
                canvas.drawArc(mArcRectF, 270, sweepAngle, false, mPaint);
                lastSweepAngle = sweepAngle;
            }
        } else {
            //绘制已到达部分
            mPaint.setColor(mReachedColor);
            // This mirrors the branch above, with the colours and stroke widths of the circle and
            // arc reversed.
            mPaint.setStrokeWidth(mReachedHeight);
            canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
            //绘制未到达部分
            mPaint.setColor(mUnReachedColor);
            mPaint.setStrokeWidth(mUnReachedHeight);
            //使用当前的进度进行绘制
            int sweepAngle = (int) (progress * 1.0f / getMax() * 360);
            if (sweepAngle > 350) {
                if (lastSweepAngle != 360) {
                    canvas.drawArc(mArcRectF, 270, 360, false, mPaint);
                    lastSweepAngle = 360;
                    isConvert = !isConvert;
                }
            } else {
                canvas.drawArc(mArcRectF, 270, sweepAngle, false, mPaint);
                lastSweepAngle = sweepAngle;
            }
        }
        //恢复之前的画布坐标
        canvas.restore();
    }


    @Override
    public void setProgress(int progress) {
        // The value is kept only in the local field that onDraw reads; ProgressBar's own progress
        // is not changed by this call. postInvalidate allows calls from threads other than the UI
        // thread.
        this.progress = progress;
        super.postInvalidate();
    }

    @SuppressLint("WrongConstant")
    public void startProgressAnimator() {
        // Cancelling any existing animator keeps two animators from driving progress at once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        ValueAnimator anim = ValueAnimator.ofInt(0, 100);
        anim.setDuration(2000);
        anim.setRepeatMode(ValueAnimator.RESTART);
        // The animator counts 0 to 100 linearly over 2000 ms and restarts forever. The sweep
        // divides by getMax(), so with ProgressBar's default max of 100 each run is one lap.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int oldValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = Integer.parseInt(animation.getAnimatedValue().toString());
                // The view is redrawn only when the integer changes. Values 99 and 100 are both
                // stored as 100, so the last frame of each run reaches 360 degrees and triggers
                // the colour swap.
                if (value != oldValue) {
                    oldValue = value > 98 ? 100 : value;
                    progress = oldValue;
                    postInvalidate();
                }
            }
        });
        mAnimator = anim;
        anim.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isStarted is false after the cancel in onDetachedFromWindow, so reattaching the view
        // resumes the loop from the beginning.
        if (mAnimator != null && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops update callbacks from reaching a detached view.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    protected void initAttr(int attr, TypedArray typedArray) {
        // getDimensionPixelOffset truncates to whole pixels, and each branch passes the current
        // default as its fallback.
        if (attr == R.styleable.CircleProgressBar_circle_pb_radius) {
            mRadius = typedArray.getDimensionPixelOffset(attr, mRadius);
        } else if (attr == R.styleable.CircleProgressBar_circle_pb_reachedColor) {
            mReachedColor = typedArray.getColor(attr, mReachedColor);
        } else if (attr == R.styleable.CircleProgressBar_circle_pb_reachedHeight) {
            mReachedHeight = typedArray.getDimensionPixelOffset(attr, mReachedHeight);
        } else if (attr == R.styleable.CircleProgressBar_circle_pb_unReachedColor) {
            mUnReachedColor = typedArray.getColor(attr, mUnReachedColor);
        } else if (attr == R.styleable.CircleProgressBar_circle_pb_unReachedHeight) {
            mUnReachedHeight = typedArray.getDimensionPixelOffset(attr, mUnReachedHeight);
        }
    }

    /***
     *  dp 转 px
     */
    private int dp2px(Context context, float dpVal) {
        // The cast truncates: 1dp at density 1.5 is 1.5, which becomes 1px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }
}
