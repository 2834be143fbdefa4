/*
 * Shows a placeholder area that is either an animated loading indicator or an empty-state panel
 * with an image, message, hint and optional action button, chosen by a type constant. Callers fill
 * in an EmptyView.Builder and call build(). The builder creates the view on its first build, and
 * on every build it pushes its stored text, type and button settings into the view through the
 * view's private setters. Because the builder keeps the same instance, calling build() again after
 * changing settings updates the existing view instead of creating a new one.
 */
package com.gallezo.youguo.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallezo.youguo.R;

/**
 * <p>功能说明：空白view，显示loading，无数据、无网络、无搜索的状态
 */
public class EmptyView extends LinearLayout {

    /**
     * Values read by applyType. Any other value, including the builder's default of 0, shows the
     * empty panel and leaves its image as the layout set it.
     */
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_NO_DATA = 2;
    public static final int TYPE_NO_CONTENT = 3;
    public static final int TYPE_NO_NETWORK = 4;
    public static final int TYPE_NO_SEARCH = 5;

    private Context context;
    private EmptyView.Builder builder;
    private RelativeLayout loadingContainer;
    private ImageView loadingImage;
    private LinearLayout emptyContainer;
    private ImageView emptyImage;
    private TextView contentText;
    private TextView guideText;
    private TextView actionButton;

    /**
     * Inflates the layout at once, so every child field is set before the builder calls any
     * setter.
     */
    public EmptyView(Context context, Builder builder) {
        super(context);
        this.context = context;
        this.builder = builder;
        initViews();
    }

    private void setActionButton(String buttonText, OnClickListener listener) {
        setActionButtonShow(true);
        actionButton.setText(buttonText);
        actionButton.setOnClickListener(listener);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the button keeps its space in the layout, whereas
     * the content and guide texts collapse.
     */
    private void setActionButtonShow(boolean isShow) {
        if (isShow) {
            actionButton.setVisibility(VISIBLE);
        } else {
            actionButton.setVisibility(INVISIBLE);
        }
    }

    private void setContent(String contentString) {
        contentText.setText(contentString);
    }

    private void setContentShow(boolean isShow) {
        if (isShow) {
            contentText.setVisibility(VISIBLE);
        } else {
            contentText.setVisibility(GONE);
        }
    }

    private void setGuideContentShow(boolean isShow) {
        if (isShow) {
            guideText.setVisibility(VISIBLE);
        } else {
            guideText.setVisibility(GONE);
        }
    }

    /**
     * An empty string leaves the previous text in place. build() calls this only with non-empty
     * text and hides the view otherwise.
     */
    private void setGuideContent(String guideString) {
        if (!TextUtils.isEmpty(guideString)) {
            guideText.setText(guideString);
        }
    }

    private void initViews() {
        // Passing this as root attaches the layout as children of this LinearLayout, so the
        // returned view is this and the lookups search the inflated children.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_empty_view, this);
        loadingContainer = (RelativeLayout) contentView.findViewById(R.id.rlImgLoading);
        loadingImage = (ImageView) contentView.findViewById(R.id.imgLoading);

        emptyContainer = (LinearLayout) contentView.findViewById(R.id.llEmptyView);
        emptyImage = (ImageView) contentView.findViewById(R.id.imvEmptyView);
        contentText = (TextView) contentView.findViewById(R.id.tvContentEmptyView);
        guideText = (TextView) contentView.findViewById(R.id.tvGuideEmptyView);
        actionButton = (TextView) contentView.findViewById(R.id.tvActionButtonEmptyView);
    }

    /**
     * Switches between the loading and empty containers; exactly one of them is visible afterward.
     */
    private void applyType(int type) {
        if (type == TYPE_LOADING) {
            emptyContainer.setVisibility(GONE);
            loadingContainer.setVisibility(VISIBLE);
            loadingImage.setImageResource(R.drawable.progress_loading);
            loadingImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The animation is started only if the resource yields an AnimationDrawable. The
            // isRunning check avoids calling start on one already running, for example on a
            // repeated build.
            Drawable drawable = loadingImage.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) drawable;
                if (!anim.isRunning()) {
                    anim.start();
                }
            }
        } else {
            emptyContainer.setVisibility(VISIBLE);
            loadingContainer.setVisibility(GONE);
            if (type == TYPE_NO_DATA) { //无数据
                emptyImage.setImageResource(R.mipmap.icon_emptyview_no_data);
                emptyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (type == TYPE_NO_CONTENT) { //无内容
                emptyImage.setImageResource(R.mipmap.icon_emptyview_no_data);
                emptyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (type == TYPE_NO_NETWORK) { //无网络
                emptyImage.setImageResource(R.mipmap.icon_emptyview_no_network);
                emptyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (type == TYPE_NO_SEARCH) {//搜索无内容
                emptyImage.setImageResource(R.mipmap.icon_emptyview_no_search);
            }
        }
    }

    public Builder getEmptyViewBuilder() {
        return builder;
    }

    /**
     * 构建EmptyView
     */
    public static class Builder {
        private Context context;

        /**
         * Created lazily by the first build() and reused on later builds.
         */
        private EmptyView view = null;
        private String content = "";
        private String guide = "";
        private String actionText = "";
        /**
         * 0 matches no TYPE_ constant, so without setType the empty panel shows with the layout's
         * image.
         */
        private int type = 0;
        private OnClickListener actionListener = null;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 创建EmptyView
         */
        public EmptyView build() {
            if (view == null) {
                view = new EmptyView(context, this);
            }
            // TextUtils.isEmpty treats null as empty, so setContent(null) hides the text just as
            // "" does.
            if (!TextUtils.isEmpty(content)) {
                view.setContent(content);
                view.setContentShow(true);
            } else {
                view.setContentShow(false);
            }
            view.applyType(type);
            if (!TextUtils.isEmpty(guide)) {
                view.setGuideContent(guide);
                view.setGuideContentShow(true);
            } else {
                view.setGuideContentShow(false);
            }

            // The button appears only when both text and listener are given. For example,
            // setActionButton("Retry", null) leaves it hidden.
            if (!TextUtils.isEmpty(actionText) && actionListener != null) {
                view.setActionButton(actionText, actionListener);
            } else {
                view.setActionButtonShow(false);
            }
            return view;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setGuideContent(String guide) {
            this.guide = guide;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Stores both values for the next build(); neither takes effect on an existing view until
         * build() runs again.
         */
        public Builder setActionButton(String actionText, OnClickListener actionListener) {
            this.actionText = actionText;
            this.actionListener = actionListener;
            return this;
        }
    }
}
