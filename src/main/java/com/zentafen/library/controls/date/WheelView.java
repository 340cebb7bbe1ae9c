/*
 * Draws the adapter's items as text on a drum and keeps the scroll as one pixel offset,
 * totalScrollY, from the item at initPosition. Finger moves change that offset directly on the
 * main thread. A fling or a release hands the motion to a timer task on the single-thread
 * executor. Those tasks change totalScrollY off the main thread and reach the view only through
 * handler messages. Only one task runs at a time, because every new schedule first goes through
 * cancelFuture, and the executor is shut down on detach and rebuilt on attach.
 */
package com.zentafen.library.controls.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 滚轮选择控件
 * A vertical wheel of text items. The item at the centre, between the two divider lines, is the
 * selected one. totalScrollY is the distance scrolled from initPosition (the item set by
 * setCurrentItem), in pixels. A fling runs InertiaTimerTask, which posts 1000 (redraw) and at its
 * end 2000 (settle on the nearest item); a settled wheel posts 3000 and tells the listener.
 */
public class WheelView extends View {

    private static final int WHAT_INVALIDATE = 1000;
    private static final int WHAT_SMOOTH_SCROLL = 2000;
    private static final int WHAT_ITEM_SELECTED = 3000;

    /**
     * Bound to the main looper, so the executor's tasks can ask for a redraw, a settle or a
     * selection here, on the thread where View methods must run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == WHAT_INVALIDATE) {
                invalidate();
            } else if (msg.what == WHAT_SMOOTH_SCROLL) {
                smoothScroll();
            } else if (msg.what == WHAT_ITEM_SELECTED) {
                onItemSelected();
            }
        }
    };
    /**
     * It is not final because shutdownNow in onDetachedFromWindow ends it for good, and
     * onAttachedToWindow replaces it. With a single thread, two scroll tasks never run at the same
     * moment.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Handle of the scroll task now running, or null; cancelFuture clears it.
     */
    private ScheduledFuture<?> future;
    private final GestureDetector gestureDetector;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;

    private final Paint paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * When true, item indices wrap around both ends; when false, they are clamped and the drag is
     * bounded.
     */
    private boolean isLoop = true;
    private boolean alphaGradient;
    private int itemsVisible = 7;
    private float lineSpacingMultiplier = 1.6f;
    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;
    /**
     * Horizontal scale of the items off the centre; DateChooseView sets it by reflection.
     */
    private float SCALE_CONTENT = 0.8f;

    /**
     * Pixel height of one item slot, from measureItemHeight; drawing, measuring and snapping all
     * divide by it, so each of them guards against 0.
     */
    private float itemHeight;
    /**
     * The item that sits at the centre when totalScrollY is 0; the index at the centre is always
     * initPosition plus the whole items scrolled.
     */
    private int initPosition;
    /**
     * The last index reported to the listener; it is kept in step by setCurrentItem and
     * onItemSelected.
     */
    private int selectedItem;
    /**
     * Volatile because the executor thread writes it and the main thread reads it while drawing.
     */
    private volatile float totalScrollY;
    /**
     * Raw screen Y of the last touch event; each move scrolls by the difference from it.
     */
    private float previousY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintIndicator.setColor(dividerColor);
        paintIndicator.setStrokeWidth(2);
        // Sets the default text size, which also computes itemHeight before the first measure.
        setTextSize(18);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelFuture();
                // Any running settle task is cancelled first. Inertia then starts at once with the
                // vertical fling speed and repeats every 5 ms.
                future = executor.scheduleWithFixedDelay(new InertiaTimerTask(WheelView.this, velocityY),
                        0, 5, TimeUnit.MILLISECONDS);
                // Returning true makes the detector report the fling to onTouchEvent, which then
                // skips its own settle on release.
                return true;
            }
        });
        // The detector is only used to spot flings, so long presses are not tracked.
        gestureDetector.setIsLongpressEnabled(false);
    }

    /**
     * initPosition and totalScrollY are left as they are, so a new adapter shows whatever index
     * the old offset points to.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setCyclic(boolean cyclic) {
        // No redraw is asked for; the new mode shows on the next draw or touch.
        isLoop = cyclic;
    }

    public void setCurrentItem(int currentItem) {
        // Stops a running scroll, so a late tick cannot move the wheel off the new item.
        cancelFuture();
        this.initPosition = currentItem;
        this.selectedItem = currentItem;
        // Clears the offset, so currentItem itself sits at the centre. The listener is not called,
        // and the value is not range-checked: drawing wraps it or skips it.
        totalScrollY = 0;
        invalidate();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        // Converts sp to pixels; for example, 18 sp with a scaledDensity of 3 gives 54 px.
        float px = getResources().getDisplayMetrics().scaledDensity * size;
        paintOuterText.setTextSize(px);
        paintCenterText.setTextSize(px);
        measureItemHeight();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        measureItemHeight();
    }

    /**
     * An even count is made odd, so the selected item sits in the middle.
     */
    public void setItemsVisibleCount(int visibleCount) {
        // For example, 4 becomes 5, which shows two items on each side of the centre.
        itemsVisible = visibleCount % 2 == 0 ? visibleCount + 1 : visibleCount;
        requestLayout();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        paintIndicator.setColor(dividerColor);
    }

    public void setDividerWidth(int dividerWidth) {
        paintIndicator.setStrokeWidth(dividerWidth);
    }

    public void setTextColorOut(int textColorOut) {
        // The text colour setters and setAlphaGradient do not invalidate; the change shows on the
        // next draw.
        this.textColorOut = textColorOut;
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
    }

    /**
     * Items fade towards the top and bottom edge.
     */
    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * cancel(true) also interrupts a task that is running. A future that is already cancelled is
     * left as it is.
     */
    public void cancelFuture() {
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
            future = null;
        }
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    /**
     * Only stores the value; whoever calls it still has to get a redraw, for example through
     * WHAT_INVALIDATE.
     */
    public void setTotalScrollY(float totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public int getItemsCount() {
        // With no adapter the count is 0, which turns both drawing and indexAt into no-ops.
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    private void measureItemHeight() {
        Paint.FontMetrics fm = paintCenterText.getFontMetrics();
        // For example, an ascent of -40 and a descent of 10 give a 50 px line, and 1.6 times that
        // makes an 80 px slot.
        itemHeight = lineSpacingMultiplier * (fm.descent - fm.ascent);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The items lie on a drum whose front half shows itemsVisible - 1 item heights.
        int height = (int) (2 * getRadius());
        // The width comes from the spec as usual, while resolveSize caps the drum height under an
        // AT_MOST or EXACTLY spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float getRadius() {
        // The radius is chosen so that the half circumference, π·r, holds itemsVisible - 1 slots.
        // For example, 80 px slots and 7 visible items give r = 480/π ≈ 152.8 and a view about 305
        // px tall.
        return (float) (itemHeight * (itemsVisible - 1) / Math.PI);
    }

    /**
     * Index of the item at the centre for a scroll position, or -1 when there are no items.
     */
    private int indexAt(int change) {
        int count = getItemsCount();
        if (count == 0) {
            return -1;
        }
        int index = initPosition + change;
        if (isLoop) {
            // The double modulo keeps the index positive: with 12 items, -1 % 12 is -1, then (-1 +
            // 12) % 12 = 11.
            index = ((index % count) + count) % count;
        } else {
            // Past either end, the first or last item is reported.
            index = Math.max(0, Math.min(count - 1, index));
        }
        return index;
    }

    private String getContentText(Object item) {
        // A null item draws as an empty string, and IPickerViewData supplies its own label;
        // anything else uses toString.
        if (item == null) {
            return "";
        } else if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return item.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float halfItem = itemHeight / 2f;
        float radius = getRadius();
        // The two divider lines lie half a slot above and below the centre, framing the selected
        // slot.
        canvas.drawLine(0, centerY - halfItem, getWidth(), centerY - halfItem, paintIndicator);
        canvas.drawLine(0, centerY + halfItem, getWidth(), centerY + halfItem, paintIndicator);

        // change is the number of whole items scrolled, rounded to the nearest item, and offset is
        // the rest, within half a slot. For example, with 80 px slots and totalScrollY of 130,
        // change is 2 and offset is -30.
        int change = Math.round(totalScrollY / itemHeight);
        float offset = totalScrollY - change * itemHeight;
        // One extra item is drawn on each side, so the items at the edge are drawn while they are
        // only partly in view. With 7 visible items this is 4, which draws i from -4 to 4.
        int half = itemsVisible / 2 + 1;
        Paint.FontMetrics fm = paintCenterText.getFontMetrics();
        for (int i = -half; i <= half; i++) {
            int index = initPosition + change + i;
            if (isLoop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Arc distance from the centre, turned into a drum angle: the item is drawn at the
            // projected height and squeezed vertically by the cosine.
            float arc = i * itemHeight - offset;
            double angle = arc / radius;
            // Items at a quarter turn or more would be on the back of the drum, so they are not
            // drawn.
            if (Math.abs(angle) >= Math.PI / 2) {
                continue;
            }
            // For example, with a radius of 152.8 and an arc of 80, the angle is about 0.524 rad
            // (30°). The item's centre sits 76.4 px below the middle, squeezed to cos 30° ≈ 0.866
            // of its height.
            float itemCenter = centerY + (float) (radius * Math.sin(angle));
            // Only the item less than half a slot from the centre uses the centre paint and full
            // width.
            boolean isCenter = Math.abs(arc) < halfItem;
            Paint paint = isCenter ? paintCenterText : paintOuterText;
            // Setting the colour also resets the alpha that an earlier item's gradient left on
            // this shared paint.
            paint.setColor(isCenter ? textColorCenter : textColorOut);
            if (alphaGradient) {
                // Alpha falls from 255 at the centre towards 0 near the top and bottom of the
                // drum.
                paint.setAlpha((int) (255 * Math.cos(angle)));
            }
            String text = getContentText(adapter.getItem(index));
            float textWidth = paint.measureText(text);
            canvas.save();
            canvas.translate(0, itemCenter);
            // Scales about the horizontal middle and about the item's centre line, which is y = 0
            // after the translate.
            canvas.scale(isCenter ? 1f : SCALE_CONTENT, (float) Math.cos(angle), getWidth() / 2f, 0);
            // This baseline centres the glyphs on the item's line. For example, an ascent of -40
            // and a descent of 10 put the baseline 15 px below the centre.
            canvas.drawText(text, (getWidth() - textWidth) / 2f, -(fm.ascent + fm.descent) / 2f, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so it sees the whole gesture. On release it
        // returns true only when onFling has started inertia.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any running scroll, so the finger takes over from the exact
                // position on screen.
                cancelFuture();
                previousY = event.getRawY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives a positive dy, which raises totalScrollY and brings
                // later items to the centre.
                float dy = previousY - event.getRawY();
                previousY = event.getRawY();
                float next = totalScrollY + dy;
                if (!isLoop) {
                    // Lets the wheel be pulled a quarter item past either end.
                    float top = -initPosition * itemHeight - itemHeight * 0.25f;
                    // For example, with initPosition 0, ten 80 px items and no looping, the drag
                    // is kept between -20 and 740.
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight + itemHeight * 0.25f;
                    next = Math.max(top, Math.min(bottom, next));
                }
                totalScrollY = next;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                // After a plain release or a cancel, the wheel settles on the nearest item, unless
                // a fling already started inertia.
                if (!flung) {
                    smoothScroll();
                }
                break;
        }
        // It always returns true, so the view keeps getting the rest of a gesture that began on
        // it.
        return true;
    }

    /**
     * Scrolls to the item nearest the centre.
     */
    private void smoothScroll() {
        cancelFuture();
        // After detach the executor no longer takes tasks, so no settle is scheduled then.
        if (itemHeight <= 0 || executor.isShutdown()) {
            return;
        }
        // Rounds to the nearest slot; for example, 130 with 80 px slots goes to 160.
        float target = Math.round(totalScrollY / itemHeight) * itemHeight;
        if (!isLoop) {
            float top = -initPosition * itemHeight;
            float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
            // Without looping, the target is pulled back to a real item, which undoes the
            // quarter-slot overscroll; for example, -20 becomes 0.
            target = Math.max(top, Math.min(bottom, target));
        }
        // The task is given the distance still to go, for example 30 px, and ticks every 10 ms.
        future = executor.scheduleWithFixedDelay(new SmoothScrollTimerTask(target - totalScrollY),
                0, 10, TimeUnit.MILLISECONDS);
    }

    private void onItemSelected() {
        if (itemHeight > 0) {
            // Snaps exactly onto the slot, clearing the up-to-1 px left when the settle task
            // stops.
            totalScrollY = Math.round(totalScrollY / itemHeight) * itemHeight;
        }
        invalidate();
        // The listener is called on the main thread after each settle, even when the index is the
        // same as before.
        int index = indexAt(itemHeight > 0 ? Math.round(totalScrollY / itemHeight) : 0);
        if (index >= 0) {
            selectedItem = index;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(selectedItem);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replaces an executor shut down by an earlier detach, so a view that is attached again
        // can still scroll.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelFuture();
        // Interrupts and ends the worker thread when the view leaves the window.
        executor.shutdownNow();
        super.onDetachedFromWindow();
    }

    /**
     * Moves a tenth of the remaining distance each tick, then reports the settled item.
     */
    private class SmoothScrollTimerTask implements Runnable {

        /**
         * Only the executor thread touches this field.
         */
        private float remaining;

        SmoothScrollTimerTask(float distance) {
            this.remaining = distance;
        }

        @Override
        public void run() {
            if (Math.abs(remaining) <= 1f) {
                // Within 1 px the task cancels its own future and asks the main thread to snap and
                // report.
                cancelFuture();
                handler.sendEmptyMessage(WHAT_ITEM_SELECTED);
                return;
            }
            float step = remaining * 0.1f;
            if (Math.abs(step) < 1f) {
                // For example, 30 px remaining moves 3 px, then 2.7 px, and so on. Once less than
                // 10 px are left, the step is a fixed 1 px per tick.
                step = remaining > 0 ? 1f : -1f;
            }
            totalScrollY = totalScrollY + step;
            remaining -= step;
            // This runs off the main thread, so the redraw is asked for through the handler.
            handler.sendEmptyMessage(WHAT_INVALIDATE);
        }
    }
}
