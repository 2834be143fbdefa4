/*
 * Drops clicks that arrive within one second of the last accepted click on the same listener;
 * accepted clicks go to onDebouncedClick.
 */
package com.gallezo.youguo.util;

import android.view.View;

import java.util.Calendar;

/**
 * 避免快速点击
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    public static final int DEBOUNCE_INTERVAL = 1 * 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long cur = Calendar.getInstance().getTimeInMillis();
        long diff = cur - lastClickTime;
        // A negative diff, which happens after the clock moves back, is also accepted.
        if(diff < 0 || diff > DEBOUNCE_INTERVAL) {
            lastClickTime = cur;
            onDebouncedClick(view);
        }
    }

    public abstract void onDebouncedClick(View view);
}
