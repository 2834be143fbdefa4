/*
 * EditText for code entry that pins the caret to the end of its text and swallows quick repeat
 * taps, so characters are only added or removed at the end.
 */
package com.gallezo.youguo.ui.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class VerifyCodeEditText extends AppCompatEditText {
    private long lastTouchTime = 0;

    public VerifyCodeEditText(Context context) {
        super(context);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        setSelection(getText().length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long currentTime = System.currentTimeMillis();
                // lastTouchTime is updated even when a tap is swallowed, so a steady run of taps
                // keeps being dropped: downs at 0, 300 and 700 ms pass only the first, since each
                // gap is under 500.
                if (currentTime - lastTouchTime < 500) {
                    // two touch event in 500ms
                    lastTouchTime = currentTime;
                    return true;
                }
                lastTouchTime = currentTime;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
