/*
 * Draws an optional centred caption with concentric rings that keep growing outward from just past
 * the text and are dropped at the view's edge. A new ring starts whenever the newest one has moved
 * one spacing step outward. Styling comes from the mRippleView attributes, and onMeasure forces
 * the view to be square. onDraw advances each ring by mSpeed per frame and invalidates straight
 * away, so the animation runs for as long as the view is drawn.
 */
package com.zentafen.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zentafen.library.R;
import com.zentafen.library.utils.StringUtils;
import com.zentafen.library.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 水波纹扩散控件.
 */
public class RippleView extends View {
	private float mWidth;
	private float mHeight;
	private List<Circle> mRipples;// 水波纹数组
	private Paint mCirclePaint;// 水波纹画笔
	private Paint mFontPaint;// 字体画笔

	private String mText;// 文字
	private int mColor;// 颜色
	private int mDensity;// 密度
	private float mSpeed;// 扩散速度
	private boolean mIsFill;// 实心圆
	private float mStrokeWidth;// 宽度
	private boolean mIsAlpha;// 透明度
	private int mTextSize;// 文字大小
	private float textWidth;// 文字宽度

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public RippleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}


	/**
	 * The defaults are white, spacing 20, speed 0.5 per frame, stroke 1 and text size 50 px. The
	 * TypedArray is recycled before init() builds the paints from these values.
	 */
	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.mRippleView);
		// 样式
		mText = typedArray.getString(R.styleable.mRippleView_cText);
		mColor = typedArray.getColor(R.styleable.mRippleView_cColor, Color.WHITE);
		mDensity = typedArray.getInt(R.styleable.mRippleView_cDensity, 20);
		mSpeed = typedArray.getFloat(R.styleable.mRippleView_cSpeed, 0.5f);
		mIsFill = typedArray.getBoolean(R.styleable.mRippleView_cIsFill, false);
		mStrokeWidth = typedArray.getFloat(R.styleable.mRippleView_cStrokeWidth, 1);
		mIsAlpha = typedArray.getBoolean(R.styleable.mRippleView_cIsAlpha, false);
		mTextSize = (int) typedArray.getDimensionPixelSize(R.styleable.mRippleView_cTextSize, 50);
		typedArray.recycle();
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The second measure pass uses the measured width as an exact spec for both dimensions.
		// The view therefore becomes a square whose side is the width, and mWidth and mHeight both
		// hold that side.
		int center = super.getMeasuredWidth();
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(center, MeasureSpec.EXACTLY);

		// 高度与宽度一致, 保持正方形.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);

		this.mWidth = MeasureSpec.getSize(widthMeasureSpec);

		this.mHeight = MeasureSpec.getSize(widthMeasureSpec);
	}

	private void init() {
		mCirclePaint = new Paint();// 生成一个画笔
		mCirclePaint.setColor(mColor);// 设置画笔的颜色
		mCirclePaint.setStrokeWidth(Tools.dip2px(mStrokeWidth));// 设置宽度
		mCirclePaint.setStyle(mIsFill ? Style.FILL : Style.STROKE);// 实心或描边
		mCirclePaint.setStrokeCap(Cap.ROUND);// 线帽为圆形
		mCirclePaint.setAntiAlias(true); // 抗锯齿
		mFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFontPaint.setColor(mColor);
		mFontPaint.setTextSize(mTextSize);
		mFontPaint.setTextAlign(Paint.Align.CENTER);
		Typeface tp = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);// 字体风格,粗斜体
		mFontPaint.setTypeface(tp);
		mRipples = new ArrayList<>();// 生成一个存放水波纹对象的集合
		mDensity = Tools.dip2px(mDensity);// 扩散的密度
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawInCircle(canvas);
	}

	private void drawInCircle(Canvas canvas) {
		canvas.save();
		if (!StringUtils.isEmpty(mText)) {
			FontMetrics fmetrics = mFontPaint.getFontMetrics();
			float hfontheight = (fmetrics.bottom - fmetrics.top);
			// textWidth is measured before the rings are seeded and acts as their inner radius, so
			// the rings start outside the caption. With no text it stays 0.
			textWidth = (int) (mFontPaint.measureText(mText) / 1.6f);
			canvas.drawText(mText, mWidth / 2, mHeight / 2 + hfontheight / 4, mFontPaint);
		}
		if (mRipples.size() == 0) {
			// The first frame seeds rings evenly across the radius. For example, a 400 px side and
			// a spacing of 20 give ceil(200/20) = 10 rings, at textWidth plus 0, 20, and so on up
			// to 180.
			int count = (int) Math.ceil((mWidth / 2) / (float) mDensity);
			// 圆的根数
			for (int i = 0; i < count; i++) {
				float width = (int) (mDensity * i + textWidth);// 水波纹扩散的半径
				int alpha = getAlpha(width);// 水波纹的透明度
				mRipples.add(new Circle(width, alpha));// 将水波纹添加到集合中
			}
		}
		for (int i = 0; i < mRipples.size(); i++) {
			Circle circle = mRipples.get(i);// 获取遍历到的到集合中的水波纹对象
			mCirclePaint.setAlpha(circle.alpha);// 设置画笔透明度
			// Rings added at radius 0 are lifted to the caption edge here, so they never draw over
			// the text.
			if (circle.width < textWidth && !StringUtils.isEmpty(mText)) {
				circle.width = (int) textWidth;
			}

			canvas.drawCircle(mWidth / 2, mHeight / 2, circle.width - mCirclePaint.getStrokeWidth(), mCirclePaint);
			circle.width += mSpeed;// 按扩散速度增大半径
			if (circle.width >= mWidth / 2) {// 超出了可见区域，移除
				mRipples.remove(circle);
				// Stepping i back after the removal stops the following ring from being skipped.
				i--;
			} else {
				if (mIsAlpha) {// 是否设置透明度
					circle.alpha = getAlpha(circle.width);
				}
			}
		}
		int size = mRipples.size();
		if (size > 0) {
			Circle circle = mRipples.get(mRipples.size() - 1);
			// A new opaque ring starts once the newest one is more than one spacing past the
			// caption, which keeps the gaps steady.
			if (circle.width - textWidth > mDensity) {
				mRipples.add(new Circle(0, 255));
			}
		}
		// Invalidating from onDraw schedules the next frame, which drives the animation without a
		// timer.
		super.invalidate();// 立刻更新界面
		canvas.restore();
	}

	private int getAlpha(float width) {
		// Alpha fades in linearly inside the caption radius and fades out linearly to 0 at the
		// edge. For example, a side of 400 and a textWidth of 50 give 255 - (int)(75*255/150) =
		// 128 at radius 125.
		if (width < textWidth) {
			return (int) ((width / textWidth) * 255);
		} else {
			return 255 - (int) ((width - textWidth) * 255 / (mWidth / 2 - textWidth));
		}
	}

	static class Circle {
		float width;// 扩散的半径
		int alpha;// 透明度

		Circle(float width, int alpha) {
			this.width = width;
			this.alpha = alpha;
		}
	}
}
