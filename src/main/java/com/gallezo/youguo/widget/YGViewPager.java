/*
 * A ViewPager that takes over a gesture once horizontal movement since ACTION_DOWN reaches a slop
 * of touchSlopDp. That slop is converted to pixels in the constructor.
 */
package com.gallezo.youguo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.gallezo.youguo.util.CommonUtils;

public class YGViewPager extends ViewPager {

    private float lastTouchX;
    private int touchSlopPx;
    private final float touchSlopDp = 3;// 以dp为单位的

    public YGViewPager(@NonNull Context context) {
        super(context);
        touchSlopPx =  CommonUtils.dip2px(context, touchSlopDp);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Stores the down X that every later MOVE is measured from.
            lastTouchX = ev.getX();
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float currentX = ev.getX();
            float diffX = Math.abs(currentX - lastTouchX);
            // Horizontal distance only; vertical movement is ignored. MOVE events never reach
            // super here. If touchSlopPx is 9, a 9px move is intercepted and an 8px move is not.
            return !(diffX < touchSlopPx);
        }

        return super.onInterceptTouchEvent(ev);
    }

    public YGViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlopPx = CommonUtils.dip2px(context, touchSlopDp);
    }

}
