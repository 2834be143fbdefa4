/*
 * A title bar that inflates view_titlebar into itself and starts with the title and every left and
 * right child hidden. The setters reveal content as it is supplied. Each side shows either an
 * image or a text: showing one hides the other. Resource-id overloads ignore ids of 0 or below and
 * delegate to the String setters. Clicks on the left and right containers go to a single
 * OnTitleBarClickListener, and getters expose the child views for styling beyond what the setters
 * offer.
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

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.gallezo.youguo.R;

public class YGTitleBar extends RelativeLayout {

    private View rootView;

    private RelativeLayout parentView;

    private LinearLayout leftView;
    private ImageView leftImageView;
    private TextView leftTextView;

    private LinearLayout rightView;
    private TextView rightTextView;
    private ImageView rightImageView;

    private TextView titleTextView;

    private View bottomLine;

    private OnTitleBarClickListener listener;


    private String tag = "YGTitleBar";


    public YGTitleBar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // With this view as the root, inflate attaches the children here and returns this view, so
        // rootView lookups search this view's tree.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_titlebar, this);
        this.rootView = rootView;
        parentView = (RelativeLayout) findViewById(R.id.rlTitleBarRoot);
        leftView = (LinearLayout) rootView.findViewById(R.id.llTitleBarLeftView);
        leftImageView = (ImageView) rootView.findViewById(R.id.imgTitleBarLeft);
        leftTextView = (TextView) rootView.findViewById(R.id.tvTitleBarLeft);
        rightView = (LinearLayout) rootView.findViewById(R.id.llTitleBarRightView);
        rightTextView = (TextView) rootView.findViewById(R.id.tvTitleBarRight);
        rightImageView = (ImageView) rootView.findViewById(R.id.imgTitleBarRight);
        titleTextView = (TextView) rootView.findViewById(R.id.tvTitleBarTitle);
        bottomLine = (View) rootView.findViewById(R.id.viewTitleBarLine);
        // The listener is read at click time, so it may be set after construction. While it is
        // null, clicks do nothing.
        leftView.setOnClickListener((view) -> {
            if (listener != null) {
                listener.onLeftClick(view);
            }
        });
        rightView.setOnClickListener((view) -> {
            if (listener != null) {
                listener.onRightClick(view);
            }
        });


        // Only the children are hidden here. The left and right containers keep their layout
        // visibility, and the right-side setters make rightView visible explicitly.
        titleTextView.setVisibility(GONE);
        leftImageView.setVisibility(GONE);
        leftTextView.setVisibility(GONE);
        rightTextView.setVisibility(GONE);
        rightImageView.setVisibility(GONE);

    }


    /**
     * 设置右侧文字以及颜色值
     *
     * @param stringId 要显示字符串id
     * @param colorId  颜色id
     */
    public void setRightTextAndColor(@StringRes int stringId, @ColorRes int colorId) {
        // Ids of 0 or below leave the right side unchanged.
        if (stringId > 0) {
            setRightText(getContext().getResources().getString(stringId), colorId);
        }

    }

    /**
     * 设置右侧文字以及显示状态
     *
     * @param text    要显示文字
     * @param colorId 颜色id
     */
    public void setRightText(String text, @ColorRes int colorId) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // A colorId of 0 or below keeps the current text color.
        if (colorId > 0) {
            rightTextView.setTextColor(getContext().getResources().getColor(colorId));
        }
        rightTextView.setText(text);

        // Shows the text and hides the image, so the right side holds one of the two.
        rightView.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.GONE);
    }

    /**
     * Changes made through these getters bypass the image-or-text rule the setters keep.
     */
    public ImageView getTitleBarLeftImageView() {
        return leftImageView;
    }

    public TextView getTitleBarLeftTextView() {
        return leftTextView;
    }

    public RelativeLayout getTitleBarParentView() {
        return parentView;
    }

    public ImageView getTitleBarRightImageView() {
        return rightImageView;
    }

    public TextView getTitleBarRightTextView() {
        return rightTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * @param show true显示底线 false不显示底线
     */
    public void setTitleBarBottomLineShowState(boolean show) {
        // INVISIBLE keeps the line's space, so hiding it does not change the bar's height.
        bottomLine.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setTitleBarLeftImageView(@DrawableRes int resId) {
        // Ids of 0 or below leave both left children as they were. The left container's visibility
        // is not touched.
        if (resId > 0) {
            Drawable drawable = getResources().getDrawable(resId);
            leftImageView.setImageDrawable(drawable);
            leftImageView.setVisibility(VISIBLE);
            leftTextView.setVisibility(GONE);
        }
    }

    public void setTitleBarLeftTextView(String text) {
        // Empty or null text is ignored, and the previous left text stays.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        leftTextView.setText(text);
        leftTextView.setVisibility(VISIBLE);
        leftImageView.setVisibility(GONE);
    }

    public void setTitleBarLeftTextView(@StringRes int resId) {
        if (resId > 0) {
            setTitleBarLeftTextView(getContext().getResources().getString(resId));
        }
    }

    public void setTitleBarListener(OnTitleBarClickListener titleBarListener) {
        listener = titleBarListener;
    }

    public void setTitleBarRightImageView(@DrawableRes int resId) {
        // The container and image view are shown before resId is checked. With resId 0 the image
        // view appears with its previous drawable, and a visible right text stays visible too.
        rightView.setVisibility(View.VISIBLE);
        if (rightImageView.getVisibility() != View.VISIBLE) {
            rightImageView.setVisibility(View.VISIBLE);
        }
        if (resId > 0) {
            Drawable drawable = getResources().getDrawable(resId);
            rightImageView.setImageDrawable(drawable);
            rightImageView.setVisibility(VISIBLE);
            rightTextView.setVisibility(GONE);

        }
    }

    public void setTitleBarRightTextView(String text) {
        // Same as setRightText without the color step. Empty text leaves everything unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        rightTextView.setText(text);

        rightView.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.GONE);
    }

    public void setTitleBarRightTextView(@StringRes int stringId) {
        if (stringId > 0) {
            setTitleBarRightTextView(getContext().getResources().getString(stringId));
        }
    }

    public void setTitleBarTitle(String text) {
        // The title is shown even for empty text, with null turned into an empty string.
        if (titleTextView.getVisibility() != View.VISIBLE) {
            titleTextView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(text)) {
            titleTextView.setText("");
        } else {
            titleTextView.setText(text);
        }
    }

    public void setTitleBarTitle(@StringRes int stringId) {
        // An id of 0 or below clears the title but leaves it visible.
        if (stringId > 0) {
            String resourceString = getContext().getResources().getString(stringId);
            setTitleBarTitle(resourceString);
        } else {
            setTitleBarTitle("");
        }
    }


    /**
     * obj is the clicked left or right container view.
     */
    public interface OnTitleBarClickListener {
        void onLeftClick(Object obj);

        void onRightClick(Object obj);
    }


    public YGTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public YGTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
