/*
 * Shows a small floating menu of up to three actions (shield, delete, report) beside a list item
 * and passes the tapped one to an OperateListener. The constructor fixes which rows appear, and
 * initView inflates the layout, applies that visibility and wires the clicks once. showAtView then
 * measures the content and places the window next to an anchor view. dimBackground and dismiss
 * share the host activity's window alpha: callers dim before showing, and dismiss always restores
 * full opacity. Taps only notify the listener and do not close the window themselves.
 */
package com.gallezo.youguo.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallezo.youguo.R;
import com.gallezo.youguo.util.CommonUtils;

public class ListOperatePopupWindow extends PopupWindow {
    public interface OperateListener {
        void onShield();

        void onDelete();

        void onReport();
    }

    /**
     * An Activity is required rather than a plain context because dimBackground and dismiss change
     * this activity's window attributes.
     */
    private Activity activity;
    private View contentView;

    private boolean showShield = false;
    private boolean showDelete = false;
    private boolean showReport = false;

    private TextView shieldText;
    private TextView deleteText;
    private TextView reportText;
    private View dividerView;

    /**
     * May stay null; each click handler checks for null first, so taps before setOperateListener
     * do nothing.
     */
    private OperateListener operateListener;

    public ListOperatePopupWindow(Activity activity, boolean showShield, boolean showDelete, boolean showReport) {
        super(activity);
        this.activity = activity;
        this.showShield = showShield;
        this.showDelete = showDelete;
        this.showReport = showReport;
        initView();
    }

    /**
     * Returns screen x/y for the popup's top-left corner. x right-aligns the content's measured
     * width with the screen edge. y sits just below the anchor unless the space beneath it is
     * smaller than the popup, in which case it sits just above. Example: screen height 1920,
     * anchor top 1700, anchor height 100, popup height 200 gives 1920-1700-100=120, which is under
     * 200, so y=1700-200=1500.
     */
    private static int[] calculateLocation(View anchorView, View shareView) {
        // 获取popupWindow显示的坐标
        int[] location = new int[2];
        int[] windowLocation = new int[2];
        // 获取锚点View在屏幕上的坐标
        anchorView.getLocationOnScreen(windowLocation);
        int windowWidth;
        int anchorHeight = anchorView.getHeight();
        int windowHeight;
        int screenHeight;
        int screenWidth;
        screenHeight = CommonUtils.getScreenHeight(anchorView.getContext());
        screenWidth = CommonUtils.getScreenWidth(anchorView.getContext());
        // The content is measured here because it may not have been laid out yet, so its own
        // height and width could still be 0.
        shareView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        windowHeight = shareView.getMeasuredHeight();
        windowWidth = shareView.getMeasuredWidth();
        // 锚点下方空间不足时显示在锚点上方
        boolean isNeedShowUp = (screenHeight - windowLocation[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            location[0] = screenWidth - windowWidth;
            location[1] = windowLocation[1] - windowHeight;
            return location;
        } else {
            location[0] = screenWidth - windowWidth;
            location[1] = windowLocation[1] + anchorHeight;
            return location;
        }
    }

    private void initView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.view_list_operate_popupwindow, null);
        dividerView = contentView.findViewById(R.id.viewLineListOperatePop);
        shieldText = (TextView) contentView.findViewById(R.id.tvListOperatePopShield);
        deleteText = (TextView) contentView.findViewById(R.id.tvListOperatePopDelete);
        reportText = (TextView) contentView.findViewById(R.id.tvListOperatePopReport);
        // The report branch runs after the shield branch, so the divider ends up shown only when
        // both shield and report are shown.
        if (showDelete) {//如果显示删除，都不显示
            deleteText.setVisibility(View.VISIBLE);
            reportText.setVisibility(View.GONE);
            shieldText.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {//不显示删除的情况下根据设置显示内容
            deleteText.setVisibility(View.GONE);
            if (showShield) {
                shieldText.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            } else {
                shieldText.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
            if (showReport) {
                reportText.setVisibility(View.VISIBLE);
                dividerView.setVisibility(showShield ? View.VISIBLE : View.GONE);
            } else {
                reportText.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
        }
        // Listeners go on all three rows even when some are GONE; a GONE view cannot be tapped, so
        // only visible actions reach the listener.
        shieldText.setOnClickListener(view -> {
            if (operateListener != null) {
                operateListener.onShield();
            }
        });
        deleteText.setOnClickListener(view -> {
            if (operateListener != null) {
                operateListener.onDelete();
            }
        });
        reportText.setOnClickListener(view -> {
            if (operateListener != null) {
                operateListener.onReport();
            }
        });
        setOutsideTouchable(true);
        setContentView(contentView);
        // 设置弹出窗体的宽
        setWidth(CommonUtils.dip2px(activity, 140f));
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background set, focusable and outside-touchable, a touch outside the popup or the
        // back key closes it, and both routes go through the overridden dismiss.
        ColorDrawable dw = new ColorDrawable(0x10000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override
    public void dismiss() {
        // Resets the activity window to fully opaque before closing, undoing dimBackground; this
        // runs even if the background was never dimmed.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
        super.dismiss();
    }

    /**
     * Lowers the whole activity window to 60% opacity, and nothing here undoes it until dismiss
     * runs.
     */
    public void dimBackground() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.6f;
        activity.getWindow().setAttributes(params);
    }

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    public void showAtView(View view) {
        int[] loc = calculateLocation(view, contentView);
        // The fixed 350 is in raw pixels, not dp, and moves the right-aligned x further left.
        loc[0] -= 350;
        // START|TOP makes loc an offset from the screen's top-left, matching the
        // getLocationOnScreen coordinates it was computed from.
        this.showAtLocation(view, Gravity.START | Gravity.TOP, loc[0], loc[1]);
    }
}
