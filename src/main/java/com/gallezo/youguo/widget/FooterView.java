/*
 * Inflates footer_view into this LinearLayout and keeps references to its root row, text and
 * bottom spacer. Setters then change the text, the spacer's visibility or the background.
 */
package com.gallezo.youguo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gallezo.youguo.R;

/**
 * Footer row. setContent and setBottomBlankVisible need the child views from initViews, which every
 * constructor calls.
 */
public class FooterView extends LinearLayout {

    private LinearLayout rootView;
    private TextView footText;
    private View bottomBlank;

    public FooterView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Because this view is passed as the root, the inflated children are attached here and the
        // returned view is this layout.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.footer_view, this);
        this.rootView = (LinearLayout) rootView.findViewById(R.id.rootFootView);
        footText = (TextView) rootView.findViewById(R.id.tvFootView);
        bottomBlank = (View) rootView.findViewById(R.id.viewBottomBlank);
        // The bottom spacer starts hidden whatever the layout declares, until
        // setBottomBlankVisible(true) is called.
        bottomBlank.setVisibility(View.GONE);
    }


    public void setBackgroundWhite(){
        // rootView is null when the layout has no rootFootView.
        if (rootView != null){
            rootView.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden spacer takes no height.
     */
    public void setBottomBlankVisible(boolean isVisible){
        if (isVisible){
            bottomBlank.setVisibility(View.VISIBLE);
        }else {
            bottomBlank.setVisibility(View.GONE);
        }
    }

    public void setContent(String content) {
        footText.setText(content);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

}
