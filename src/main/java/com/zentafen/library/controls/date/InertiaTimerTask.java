/*
 * Timer step for a wheel fling. Each run moves the wheel by a fraction of the current velocity,
 * keeps a non-looping wheel inside its items and slows the velocity. After moving it posts handler
 * message 1000. Once slow enough, it cancels future runs and posts 2000 instead.
 */
package com.zentafen.library.controls.date;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {
    //尚未计算初速度时的标记值
    final float unsetVelocity = Integer.MAX_VALUE;
    private final float mFirstVelocityY;
    private final WheelView mWheelView;
    private float mCurrentVelocityY;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {
        super();
        this.mWheelView = wheelView;
        this.mFirstVelocityY = velocityY;
        this.mCurrentVelocityY = unsetVelocity;
    }

    @Override
    public final void run() {
        // The first run caps the fling at ±2000. A 3500 fling becomes 2000 and, dropping by 20 per
        // run, moves 99 times (2000, 1980, ... 40) before stopping at 20.
        if (mCurrentVelocityY == unsetVelocity) {
            if (Math.abs(mFirstVelocityY) > 2000F) {
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        // At |v| <= 20 the fling ends: remaining runs are cancelled and message 2000 is posted.
        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
            mWheelView.cancelFuture();
            mWheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        int dy = (int) ((mCurrentVelocityY) / 100F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);
        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            // Scroll limits for a non-looping wheel, relative to initPosition: top centres the
            // first item and bottom the last.
            float top = (float) (-mWheelView.getInitPosition()) * itemHeight;
            float bottom = (float) (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;

            // Within a quarter item of an edge, the limit is moved to the position before this
            // step. The crossing step is then undone, and the velocity set to ±40 decays to 20 and
            // ends the fling on the next run.
            if ((double) mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                top = mWheelView.getTotalScrollY() + dy;
            } else if ((double) mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                bottom = mWheelView.getTotalScrollY() + dy;
            }

            if (mWheelView.getTotalScrollY() <= top) {
                mCurrentVelocityY = 40F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40F;
            }
        }
        // Velocity decays linearly by 20 toward zero each run, whatever its sign.
        if (mCurrentVelocityY < 0F) {
            mCurrentVelocityY = mCurrentVelocityY + 20F;
        } else {
            mCurrentVelocityY = mCurrentVelocityY - 20F;
        }
        mWheelView.getHandler().sendEmptyMessage(1000);
    }
}
