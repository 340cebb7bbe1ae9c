/*
 * Click listener that drops clicks arriving too soon after the last accepted one and passes the
 * rest to onNoDoubleClick.
 */
package com.zentafen.library.listener;

import android.view.View;

import java.util.Calendar;

/**
 * 防止按钮重复提交
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    private int minClickDelayTime;

    public NoDoubleClickListener() {
        minClickDelayTime = 500;
    }

    public NoDoubleClickListener(int minClickDelayTime){
        this.minClickDelayTime = minClickDelayTime;
    }


    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        // Strict comparison against the last accepted click: with 500 ms, clicks at 1000, 1400 and
        // 1501 fire, skip and fire.
        if ((currentTime - lastClickTime) > this.minClickDelayTime) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
