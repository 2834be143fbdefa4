/*
 * A bottom-anchored, full-screen reply dialog for a thread: the caller sets a hint and a send
 * listener, then calls show(), which opens the keyboard after a short delay. Typing toggles the
 * Send button, and tapping Send passes the trimmed text to the listener without closing the
 * dialog. dismiss() releases the status-bar styling, hides the keyboard and restores the host
 * window's alpha. Fields set in onCreate are null until the first show().
 */
package com.gallezo.youguo.ui.details.reply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.R;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.CommonUtils;

public class BbsReplyDialog extends Dialog {

    private static final String TAG = "UserSettingsUserNameDialog";
    private Activity activity;
    private LinearLayout rootLayout;
    private EditText replyInput;
    private TextView sendView;

    private ReplySendListener sendListener;

    public BbsReplyDialog(@NonNull Context context) {
        super(context, R.style.BBSReplyDialog);
        // The context must be an Activity, or this cast throws; the activity is needed for the
        // host window, the keyboard and ImmersionBar.
        activity = (Activity) context;
    }

    public BbsReplyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;
    }

    protected BbsReplyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        activity = (Activity) context;
    }

    /**
     * Only valid after onCreate, since replyInput is assigned there.
     */
    public void clearInput() {
        replyInput.setText("");
    }

    @Override
    public void dismiss() {
        LogController.logInfoWithTag(TAG, "dismiss()");
        // Destroys the ImmersionBar registered in onCreate under this activity/dialog pair, and
        // hides the keyboard while the input view is still attached.
        ImmersionBar.destroy(activity, this);
        hideSoftInput();
        // Sets the host activity window back to fully opaque (alpha 1).
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().setAttributes(lp);
        super.dismiss();
    }

    public void hideSoftInput() {
        CommonUtils.hideSoftInput(activity, replyInput);
    }

    public void setEditHint(String name) {
        LogController.logInfoWithTag(TAG, "setEditHint()");
        // A null or empty name gives the generic comment hint; otherwise the hint is a reply
        // prefix followed by the name.
        if (!TextUtils.isEmpty(name)) {
            replyInput.setHint("回复@" + name);
        } else {
            replyInput.setHint("发表评论");
        }
    }

    public void setSendListener(ReplySendListener listener) {
        sendListener = listener;
    }

    public void showSoftInput() {
        LogController.logInfoWithTag(TAG, "showSoft()");
        // Waits 50 ms so the request runs after the dialog window is shown. new Handler() binds to
        // the calling thread's looper, so call this on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showSoftInput(activity, replyInput);
            }
        }, 50);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bbs_thread_reply_dialog);
        rootLayout = findViewById(R.id.llPopBBSReplyRoot);
        sendView = findViewById(R.id.tvSend);
        replyInput = findViewById(R.id.etReplyContent);

        // The root fills the whole window (see the MATCH_PARENT size below), so a tap anywhere
        // outside inner views that consume clicks dismisses.
        rootLayout.setOnClickListener((v) -> {
            dismiss();
        });

        sendView.setOnClickListener((v) -> {
            // Does not dismiss or clear; the listener decides that, e.g. via clearInput() and
            // dismiss().
            if (sendListener != null) sendListener.submit(replyInput.getText().toString().trim());
        });

        sendView.setSelected(false);
        sendView.setEnabled(false);

        replyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the untrimmed length, so a single space enables Send and submit then
                // receives "".
                if (s.toString().length() > 0) {
                    sendView.setSelected(true);
                    sendView.setEnabled(true);
                } else {
                    sendView.setSelected(false);
                    sendView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Dim is on but dimAmount is 0, so nothing darkens. ADJUST_RESIZE shrinks the layout
            // above the keyboard, and STATE_HIDDEN leaves opening it to showSoftInput().
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.BOTTOM);
            lp.dimAmount = 0f; // 窗口背景变暗比例
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        ImmersionBar.with(activity, this).statusBarColor(R.color.transparent).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on first display, so replyInput exists before the delayed
        // keyboard request.
        super.show();
        showSoftInput();
    }

    public interface ReplySendListener {
        void submit(String content);
    }
}
