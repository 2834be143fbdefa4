/*
 * Title bar for a web-view screen, inflated into this RelativeLayout. It offers a left icon, close
 * and share icons, right-side text and a right-side icon, and each click goes to a single
 * OnTitleBarClickListener when one is set. initView starts with the title, left, close, share and
 * both right views hidden, and the public setters reveal them one at a time. The right text and
 * right icon carry a caller tag via setTag, which the listener can read from the clicked view.
 */
package com.gallezo.youguo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallezo.youguo.R;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;

public class YGWebViewTitleBar extends RelativeLayout {
    /**
     * Used only as the log tag for the right-view methods.
     */
    private String TAG = "WBWebViewTitleBar";

    //主布局
    private View rootView;
    //左侧布局
    private LinearLayout leftLayout;
    //左侧按钮
    private ImageView leftImage;
    //右侧关闭按钮
    private ImageView closeImage;
    //右侧布局
    private LinearLayout rightLayout;
    //右侧图标，分享按钮
    private ImageView shareImage;
    //右侧文字
    private TextView rightText;
    //右侧图标，非分享按钮
    private ImageView rightIcon;
    //标题文字
    private TextView titleText;
    //标题栏底线
    private View titleLine;

    //监听事件
    private OnTitleBarClickListener listener;

    private Context context;

    public YGWebViewTitleBar(Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    public YGWebViewTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView();
    }

    public YGWebViewTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout to this view, so rootView is this title bar
        // itself.
        rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_webview_titlebar, this);
        leftLayout = rootView.findViewById(R.id.llTitleBarLeftView);
        leftImage = rootView.findViewById(R.id.imgTitleBarLeft);
        closeImage = rootView.findViewById(R.id.imvTitleBarClose);

        rightLayout = rootView.findViewById(R.id.llTitleBarRightView);
        shareImage = rootView.findViewById(R.id.imvTitleBarShare);
        rightText = rootView.findViewById(R.id.tvTitleBarRightText);
        rightIcon = rootView.findViewById(R.id.imvTitleBarRightIcon);

        titleText = rootView.findViewById(R.id.tvTitleBarTitle);
        titleLine = rootView.findViewById(R.id.viewTitleBarLine);

        // Each handler checks the listener at click time, so setTitleBarListener may be called at
        // any point after construction.
        leftImage.setOnClickListener((View v) -> {
            if (listener != null) {
                listener.onLeftClick(v);
            }
        });
        closeImage.setOnClickListener((View v) -> {
            if (listener != null) {
                listener.onCloseClick(v);
            }
        });
        shareImage.setOnClickListener((View v) -> {
            if (listener != null) {
                listener.onShareClick(v);
            }
        });
        rightText.setOnClickListener((View v) -> {
            if (listener != null) {
                listener.onRightTextClick(v);
            }

        });
        rightIcon.setOnClickListener((View v) -> {
            if (listener != null) {
                listener.onRightIconClick(v);
            }

        });
        titleText.setSelected(true);
        titleText.setVisibility(GONE);
        leftImage.setVisibility(GONE);
        closeImage.setVisibility(GONE);
        shareImage.setVisibility(GONE);
        resetTitleBarRightView();
    }

    public void hideTitleBarLine() {
        titleLine.setVisibility(View.INVISIBLE);
    }

    /**
     * A null or empty URL hides the icon and keeps its previous tag. Otherwise the image is loaded
     * through ImageLoadUtils, the tag is stored and the icon is shown.
     */
    public void setTitleBarRightImage(String rightImageUrl, String tag) {
        if (rightIcon.getVisibility() != View.VISIBLE) {
            rightIcon.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(rightImageUrl)) {
            rightIcon.setVisibility(View.GONE);
            return;
        }

        ImageLoadUtils.displayImage(rightIcon, rightImageUrl);
        rightIcon.setTag(tag);
        rightIcon.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty text hides the view and leaves its old tag and text. Otherwise it is shown
     * with the new tag and text.
     */
    public void setTitleBarRightText(String rightContent, String tag) {
        LogController.logInfoWithTag(TAG, "setTitleBarRightTextView() rightContent = " + rightContent + ", tag = " + tag);
        if (rightText.getVisibility() != View.VISIBLE) {
            rightText.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(rightContent)) {
            rightText.setVisibility(View.GONE);
            return;
        }
        rightText.setTag(tag);
        rightText.setText(rightContent);
    }

    /**
     * Hides only the right text and right icon; the close and share icons keep their state.
     */
    public void resetTitleBarRightView() {
        LogController.logInfoWithTag(TAG, "setTitleBarRightViewReset() ");
        rightIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
    }

    public void setCloseEnable(boolean enable) {
        if (enable) {
            closeImage.setVisibility(View.VISIBLE);
        } else {
            closeImage.setVisibility(View.GONE);
        }
    }


    public void setShareEnable(boolean enable) {
        if (enable) {
            shareImage.setVisibility(View.VISIBLE);
        } else {
            shareImage.setVisibility(View.GONE);
        }
    }


    /**
     * A resId of 0 or below is ignored, so the left icon keeps its current image and visibility,
     * which is hidden by default.
     */
    public void setTitleBarLeftImageView(int resId) {
        if (resId > 0) {
            Drawable drawable = getResources().getDrawable(resId);
            leftImage.setImageDrawable(drawable);
            leftImage.setVisibility(View.VISIBLE);
        }
    }


    public void setTitleBarListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * The title becomes visible even for a null or empty string, and then shows blank.
     */
    public void setTitleBarTitle(String titleString) {
        if (titleText.getVisibility() != View.VISIBLE) {
            titleText.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(titleString)) {
            titleText.setText("");
            return;
        }
        titleText.setText(titleString);
    }

    /**
     * A resId of 0 or below shows a blank but visible title.
     */
    public void setTitleBarTitle(int resId) {
        if (resId > 0) {
            this.setTitleBarTitle(this.getContext().getResources().getString(resId));
        } else {
            this.setTitleBarTitle("");
        }
    }


    //  WBWebView标题栏
    public interface OnTitleBarClickListener {
        //点击分享按钮
        void onShareClick(View view);

        //点击关闭按钮
        void onCloseClick(View view);

        //点击左边按钮
        void onLeftClick(View view);

        //点击右边文字
        void onRightTextClick(View view);

        //点击右边图标
        void onRightIconClick(View view);
    }
}
