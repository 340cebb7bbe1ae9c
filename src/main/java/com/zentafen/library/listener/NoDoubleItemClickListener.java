/*
 * Item click listener that forwards an item click only if more than MIN_CLICK_DELAY_TIME
 * milliseconds have passed since the last forwarded one.
 */
package com.zentafen.library.listener;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

/**
 * 防止按钮重复提交
 */
public abstract class NoDoubleItemClickListener implements AdapterView.OnItemClickListener{

    public static final int  MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            // Only accepted clicks move the window, so tapping steadily every 600 ms forwards
            // every other click.
            lastClickTime = currentTime;
            onNoDoubleItemClick(parent,view,position,id);
        }
    }

    public abstract void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id);
}
