/*
 * Six-box verification code entry: typed text goes into one EditText with its cursor hidden, and
 * each change is mirrored into six TextViews, one character per box, with the matching views
 * marked selected. A registered InputCompleteListener hears on each change whether the code has
 * reached full length. Callers read the code through getEditContent.
 */
package com.gallezo.youguo.ui.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallezo.youguo.R;

public class VerifyCodeView extends RelativeLayout {

    private InputCompleteListener inputCompleteListener;

    /**
     * Sizes both arrays when an instance is created and sets the length that counts as complete;
     * initViews fills exactly six ids, so the two must agree.
     */
    private static int CODE_LENGTH = 6;

    private TextView[] tvList = new TextView[CODE_LENGTH];
    private View[] viewList = new View[CODE_LENGTH];

    private EditText editText;

    /**
     * Null until the first text change, so getEditContent returns null before any input.
     */
    private String editContent;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this as parent and attaches, so the layout's views become children here;
        // initViews must run before addEditTextWatcher, which uses editText.
        View view = LayoutInflater.from(context).inflate(R.layout.view_verify_code, this, true);
        initViews(view);
        addEditTextWatcher();
    }

    private void initViews(View view) {
        tvList[0] = (TextView) view.findViewById(R.id.tv_0);
        tvList[1] = (TextView) view.findViewById(R.id.tv_1);
        tvList[2] = (TextView) view.findViewById(R.id.tv_2);
        tvList[3] = (TextView) view.findViewById(R.id.tv_3);
        tvList[4] = (TextView) view.findViewById(R.id.tv_4);
        tvList[5] = (TextView) view.findViewById(R.id.tv_5);

        viewList[0] = view.findViewById(R.id.view_0);
        viewList[1] = view.findViewById(R.id.view_1);
        viewList[2] = view.findViewById(R.id.view_2);
        viewList[3] = view.findViewById(R.id.view_3);
        viewList[4] = view.findViewById(R.id.view_4);
        viewList[5] = view.findViewById(R.id.view_5);

        editText = (EditText) view.findViewById(R.id.edit_text_view);
        editText.setCursorVisible(false);
    }

    private void addEditTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editContent = editText.getText().toString();

                if (inputCompleteListener != null) {
                    // Length 6 or more reports complete and anything shorter incomplete, on every
                    // change including deletions; with no listener set only the boxes update.
                    if (editContent.length() >= CODE_LENGTH) {
                        inputCompleteListener.onInputComplete();
                    } else {
                        inputCompleteListener.onInputIncomplete();
                    }
                }

                // Example: "123" fills boxes 0 to 2 and selects their views, and clears and
                // deselects 3 to 5; characters past the sixth are not shown.
                for (int i = 0; i < CODE_LENGTH; i++) {
                    if (i < editContent.length()) {
                        tvList[i].setText(String.valueOf(editContent.charAt(i)));
                        viewList[i].setSelected(true);
                    } else {
                        tvList[i].setText("");
                        viewList[i].setSelected(false);
                    }
                }
            }
        });
    }

    public String getEditContent() {
        return editContent;
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.inputCompleteListener = listener;
    }

    public interface InputCompleteListener {
        void onInputComplete();

        void onInputIncomplete();
    }

}
