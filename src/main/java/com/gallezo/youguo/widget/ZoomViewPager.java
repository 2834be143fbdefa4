/*
 * ViewPager whose paging can be switched off. When locked, both touch hooks return false, so the
 * pager neither steals nor consumes touches and its children still receive them. When unlocked, it
 * defers to ViewPager but catches IllegalArgumentException from touch handling, logs it and
 * reports the event as unhandled.
 */
package com.gallezo.youguo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.gallezo.youguo.util.LogController;

public class ZoomViewPager extends ViewPager {
    private String TAG = "CustomViewPager";
    /**
     * Starts unlocked, so the pager swipes normally until setLocked(true) or toggleLocked().
     */
    private boolean locked = false;

    public ZoomViewPager(Context context) {
        super(context);
    }

    public ZoomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void toggleLocked() {
        locked = !locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                LogController.warnWithTag(TAG, "onInterceptTouchEvent()," + e.toString());
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false, whether locked or after a caught exception, tells the framework this
        // view did not handle the event.
        if (!locked) try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            LogController.warnWithTag(TAG, "onTouchEvent()," + e.toString());
            return false;
        }
        else {
            return false;
        }

    }
}
