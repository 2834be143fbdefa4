/*
 * A TextView that resizes and positions its compound drawables using per-side width and height
 * attributes. The sizes are read once in the constructor. In onSizeChanged the current compound
 * drawables get new bounds and are set back with setCompoundDrawables, which uses those bounds as
 * given. A zero width or height falls back to the drawable's intrinsic size. vAlignToEdge chooses
 * between the edge position and an offset position for the side and top drawables.
 */
package com.gallezo.youguo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.gallezo.youguo.R;

public class TextViewDrawable extends AppCompatTextView {
    /**
     * When false, the left, right and top drawables are shifted by the offsets computed in
     * setDrawableBounds.
     */
    private boolean alignToEdge = true;

    private int leftDrawableWidth;
    private int topDrawableWidth;
    private int rightDrawableWidth;
    private int bottomDrawableWidth;

    private int leftDrawableHeight;
    private int topDrawableHeight;
    private int rightDrawableHeight;
    private int bottomDrawableHeight;


    /**
     * Cached in onSizeChanged before the bounds are computed, because the top drawable's offset
     * reads viewWidth.
     */
    private int viewWidth;
    private int viewHeight;

    private boolean unusedFlag = false;

    public TextViewDrawable(Context context) {
        this(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewDrawable);
        // In pixels, 0 when absent.
        leftDrawableWidth = a.getDimensionPixelSize(R.styleable.TextViewDrawable_leftDrawableWidth, 0);
        topDrawableWidth = a.getDimensionPixelSize(R.styleable.TextViewDrawable_topDrawableWidth, 0);
        rightDrawableWidth = a.getDimensionPixelSize(R.styleable.TextViewDrawable_rightDrawableWidth, 0);
        bottomDrawableWidth = a.getDimensionPixelSize(R.styleable.TextViewDrawable_bottomDrawableWidth, 0);

        leftDrawableHeight = a.getDimensionPixelSize(R.styleable.TextViewDrawable_leftDrawableHeight, 0);
        topDrawableHeight = a.getDimensionPixelSize(R.styleable.TextViewDrawable_topDrawableHeight, 0);
        rightDrawableHeight = a.getDimensionPixelSize(R.styleable.TextViewDrawable_rightDrawableHeight, 0);
        bottomDrawableHeight = a.getDimensionPixelSize(R.styleable.TextViewDrawable_bottomDrawableHeight, 0);

        alignToEdge = a.getBoolean(R.styleable.TextViewDrawable_vAlignToEdge, true);

        a.recycle();
    }

    // direction: 0 left, 1 top, 2 right, 3 bottom
    private void setDrawableBounds(Drawable drawable, int driection, int width, int height) {
        // Zero comes from an absent attribute and means the drawable's own intrinsic size.
        if (width == 0) {
            width = drawable.getIntrinsicWidth();
        }
        if (height == 0) {
            height = drawable.getIntrinsicHeight();
        }
        int top = 0, bottom = 0, left = 0, right = 0;
        switch (driection) {
            case 0:
            case 2:
                // Integer arithmetic. With lineHeight 40 and 3 lines, top is -60 + 20 = -40, which
                // moves the drawable 40px up from where TextView places it.
                top = alignToEdge ? 0 : -getLineHeight() * getLineCount() / 2 + getLineHeight() / 2;
                bottom = top + height;
                right = left + width;
                break;
            case 3:
                // The bottom drawable is always placed at the origin, whatever alignToEdge says.
                left = 0;
                top = 0;
                bottom = top + height;
                right = left + width;
                break;
            case 1:
                // Example: viewWidth 300 and width 40 give left -150 + 20 = -130.
                left = alignToEdge ? 0 : -viewWidth / 2 + width / 2;
                top = 0;
                bottom = top + height;
                right = left + width;
                break;
            default:
                break;
        }
        drawable.setBounds(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // getCompoundDrawables returns the drawables in the order left, top, right, bottom.
        // Missing sides are null and are skipped below.
        Drawable[] ds = getCompoundDrawables();
        Drawable ldr = ds[0];
        Drawable tdr = ds[1];
        Drawable rdr = ds[2];
        Drawable bdr = ds[3];

        if (ldr != null) {
            setDrawableBounds(ldr, 0, leftDrawableWidth, leftDrawableHeight);
        }
        if (tdr != null) {
            setDrawableBounds(tdr, 1, topDrawableWidth, topDrawableHeight);
        }
        if (rdr != null) {
            setDrawableBounds(rdr, 2, rightDrawableWidth, rightDrawableHeight);
        }
        if (bdr != null) {
            setDrawableBounds(bdr, 3, bottomDrawableWidth, bottomDrawableHeight);
        }

        // setCompoundDrawables keeps the bounds just set. The intrinsic-bounds variant would
        // replace them.
        setCompoundDrawables(ldr, tdr, rdr, bdr);
    }

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }
}
