/*
 * An ImageView that can draw an extra bitmap mark over its image, in one corner or at the center.
 * The constructor first creates the paint and the default mark bitmap, then applies XML attributes
 * that may replace the bitmap or set margins, size, location and visibility. onSizeChanged turns
 * the view size, mark size, margins and position into the bounds rectangle. onDraw draws the
 * bitmap into that rectangle only while showMark is true. setShowMark toggles the mark at runtime
 * and triggers a redraw.
 */
package com.gallezo.youguo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.gallezo.youguo.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressLint("AppCompatCustomView")
public class LeaderMarkSupportImageView extends ImageView {
    /**
     * Placement values for position, read by the switch in onSizeChanged.
     */
    public static final int POSITION_TOP_LEFT = 0;
    public static final int POSITION_TOP_RIGHT = 1;
    public static final int POSITION_BOTTOM_LEFT = 2;
    public static final int POSITION_BOTTOM_RIGHT = 3;
    public static final int POSITION_CENTER = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Position {
    };

    private Paint paint;
    private PorterDuffXfermode xfermode;
    private Bitmap bitmap;
    private RectF bounds;

    /**
     * Pixel margins from XML, 0 when unset. Each placement reads only the margins for its own
     * edges, and the center placement reads none.
     */
    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;

    @Position
    int position = POSITION_BOTTOM_RIGHT;
    /**
     * Default divisor for the mark size. A 100x100 view gets a 40x40 mark when no explicit size is
     * given.
     */
    private double scale = 2.5;
    private boolean showMark = false;

    /**
     * A negative value means the size is derived from the view size in onSizeChanged.
     */
    private int markHeight = -1;
    private int markWidth = -1;

    public LeaderMarkSupportImageView(Context context) {
        this(context, null);
    }

    /**
     * invalidate() makes the change visible at the next draw, without waiting for a layout pass.
     */
    public void setShowMark(boolean showMark) {
        this.showMark = showMark;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is derived only while still negative, so after the first size change the
        // derived value sticks. A view that grows from 100 to 200 wide keeps a 40px mark.
        if (markWidth < 0) {
            markWidth = (int) (w / scale);
        }
        if (markHeight < 0) {
            markHeight = (int) (h / scale);
        }

        int left = 0;
        int top = 0;
        int bottom = 0;
        int right = 0;
        // A position value outside the five constants leaves every edge 0, which gives an empty
        // rectangle.
        switch (position) {
            case POSITION_BOTTOM_LEFT:
                left = leftMargin;
                // Example: h=100, bottomMargin=5, markHeight=40 gives top 55 and bottom 95.
                top = h - bottomMargin - markHeight;
                bottom = h - bottomMargin;
                right = left + markWidth;
                break;
            case POSITION_BOTTOM_RIGHT:
                top = h - bottomMargin - markHeight;
                left = w - rightMargin - markWidth;
                bottom = h - bottomMargin;
                right = w - rightMargin;
                break;
            case POSITION_CENTER:
                // Halves are taken with shifts, so odd sizes lose a pixel. In a 100px-high view,
                // markHeight 41 gives top 30 and bottom 70, a height of 40.
                top = (h >> 1) - (markHeight >> 1);
                left = (w >> 1) - (markWidth >> 1);
                bottom = (h >> 1) + (markHeight >> 1);
                right = (w >> 1) + (markWidth >> 1);
                break;
            case POSITION_TOP_LEFT:
                top = topMargin;
                left = leftMargin;
                bottom = top + markHeight;
                right = left + markWidth;
                break;
            case POSITION_TOP_RIGHT:
                top = topMargin;
                left = w - rightMargin - markWidth;
                bottom = top + markHeight;
                right = left + markWidth;
                break;
        }
        bounds = new RectF(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showMark) {
            drawMark(canvas);
        }
    }

    private void drawMark(Canvas canvas) {
        // Draws into a separate layer limited to bounds, then composites it back with
        // restoreToCount.
        int layerId = canvas.saveLayer(bounds, paint, Canvas.ALL_SAVE_FLAG);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(bitmap, null, bounds, paint);
        // The xfermode is cleared after drawing, so the shared paint carries no blend mode into
        // the next call.
        paint.setXfermode(null);
        canvas.restoreToCount(layerId);
    }

    private void initResources() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_bbs_user_leader_mark);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Resources.obtainAttributes reads the values without resolving them against the theme.
        TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.LeaderMarkSupportImageView);
        int N = ta.getIndexCount();
        int resId;
        // Walks only the attributes actually set in XML, so unset fields keep their defaults.
        for (int i = 0; i < N; i++) {
            int index = ta.getIndex(i);
            switch (index) {
                case R.styleable.LeaderMarkSupportImageView_markMarginBottom:
                    // getLayoutDimension also accepts match_parent (-1) and wrap_content (-2). For
                    // markWidth and markHeight, a negative result falls back to the scale-derived
                    // size.
                    bottomMargin = ta.getLayoutDimension(index, -1);
                    break;
                case R.styleable.LeaderMarkSupportImageView_markMarginLeft:
                    leftMargin = ta.getLayoutDimension(index, -1);
                    break;
                case R.styleable.LeaderMarkSupportImageView_markMarginRight:
                    rightMargin = ta.getLayoutDimension(index, -1);
                    break;
                case R.styleable.LeaderMarkSupportImageView_markMarginTop:
                    topMargin = ta.getLayoutDimension(index, -1);
                    break;
                case R.styleable.LeaderMarkSupportImageView_markLocation:
                    position = ta.getInteger(index, position);
                    break;
                case R.styleable.LeaderMarkSupportImageView_markSrc:
                    // Replaces the default bitmap decoded in initResources.
                    resId = ta.getResourceId(index, R.mipmap.icon_bbs_user_leader_mark);
                    bitmap = BitmapFactory.decodeResource(getResources(), resId);
                    break;

                case R.styleable.LeaderMarkSupportImageView_markWidth:
                    markWidth = ta.getLayoutDimension(index, -1);
                    break;
                case R.styleable.LeaderMarkSupportImageView_markHeight:
                    markHeight = ta.getLayoutDimension(index, -1);
                    break;
                case R.styleable.LeaderMarkSupportImageView_markVisible:
                    showMark = ta.getBoolean(index, false);
                    break;
                default:
                    break;
            }
        }

        ta.recycle();
    }

    public LeaderMarkSupportImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeaderMarkSupportImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initResources must run first so that markSrc from XML overrides the default bitmap
        // rather than being overwritten by it.
        initResources();
        readAttributes(attrs);
    }
}
