/*
 * A TextView that reports a touch as consumed only when it lands on a clickable span, so touches
 * on plain text can reach the parent. The nested TouchLinkMovement is the movement method that
 * makes this work. onTouchEvent clears clickHandled and then calls super, which passes the event
 * to the installed movement method. When TouchLinkMovement finds a ClickableSpan under the touch,
 * it sets clickHandled on this view. With spanTouchOnly true, the view then returns that flag
 * instead of TextView's own result.
 */
package com.gallezo.youguo.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class FixTouchCustomTextView extends TextView {
    /**
     * Set only by TouchLinkMovement during the super.onTouchEvent call, and cleared before each
     * event.
     */
    boolean clickHandled;
    boolean spanTouchOnly = true;

    public FixTouchCustomTextView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        clickHandled = false;
        boolean handled = super.onTouchEvent(event);
        // With spanTouchOnly true, a touch on non-link text returns false even if TextView handled
        // it.
        return spanTouchOnly ? clickHandled : handled;
    }

    public FixTouchCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixTouchCustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    public static class TouchLinkMovement extends LinkMovementMethod {
        static TouchLinkMovement instance;

        /**
         * Lazily creates one instance on the first call and returns that same object to every
         * caller after that.
         */
        public static TouchLinkMovement getSharedInstance() {
            if (instance == null)
                instance = new TouchLinkMovement();
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only DOWN and UP are checked against spans. MOVE, CANCEL and other actions go
            // straight to Touch for scrolling.
            if (!(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN))
                return Touch.onTouchEvent(widget, buffer, event);
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates. For example, x=100 with a total left
            // padding of 20 and scrollX 0 gives layout x 80.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Finds the spans covering the touched character offset. When several overlap, only
            // the first is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                // UP fires the click and DOWN highlights the span's range. Both mark the event as
                // handled.
                if (action == MotionEvent.ACTION_UP)
                    link[0].onClick(widget);
                else if (action == MotionEvent.ACTION_DOWN)
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                if (widget instanceof FixTouchCustomTextView)
                    ((FixTouchCustomTextView) widget).clickHandled = true;
                return true;
            }
            // No span was hit, so any link highlight is cleared and scrolling is left to Touch.
            // The false result lets the host view return false under spanTouchOnly.
            Selection.removeSelection(buffer);
            Touch.onTouchEvent(widget, buffer, event);
            return false;
        }
    }
}
