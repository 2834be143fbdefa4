/*
 * A bottom-style popup that collects a user name, validates it and reports the outcome through
 * Listener. showAtOffset focuses the input, schedules the soft keyboard, shows the popup and dims
 * the host activity's window to alpha 0.7. dismiss hides the keyboard and restores alpha 1 before
 * closing. Confirm passes the trimmed text through checkUserName and only on success notifies
 * onConfirm and closes. Cancel notifies onCancel when a listener is set and closes. The Context
 * given to the constructor must be an Activity.
 */
package com.gallezo.youguo.ui.user.username;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallezo.youguo.R;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.RegexUtil;
import com.gallezo.youguo.util.ToastUtils;

public class UserNameDialog extends PopupWindow {

    public interface Listener {
        void onConfirm(String s);

        void onCancel();
    }

    private static final String TAG = "UserSettingsUserNameDialog";

    private Activity activity;
    private Listener listener;

    private EditText userNameInput;
    private TextView cancelButton;
    private TextView confirmButton;


    public UserNameDialog(Context context) {
        super(context);
        // The cast means a non-Activity Context fails here with a ClassCastException; the Activity
        // is needed later for its window and for toasts.
        this.activity = (Activity) context;
        initView();
    }

    /**
     * 检查名字规则
     *
     * @param userName 用户输入的名字
     */
    private boolean checkUserName(String userName) {
        // The caller trims first, so input of only spaces arrives as "" and is rejected here with
        // a toast.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(activity, "用户名不能为空");
            return false;
        }

        //检查字符规则 中文、英文、数字
        if (!RegexUtil.validate("^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$", userName)) {
            ToastUtils.showToast(activity, "只能输入中英文和数字哦~");
            return false;
        }

        return true;
    }

    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.view_user_settings_username_dialog, null);
        cancelButton = contentView.findViewById(R.id.tvCancel);
        confirmButton = contentView.findViewById(R.id.tvConfirm);
        userNameInput = contentView.findViewById(R.id.etUserName);
        setContentView(contentView);

        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        });
        confirmButton.setOnClickListener(v -> {
            // On a failed check the popup stays open so the user can correct the text; the text is
            // read and trimmed again for onConfirm, giving the same value that was checked.
            if (checkUserName(userNameInput.getText().toString().trim())) {
                if (listener != null) {
                    listener.onConfirm(userNameInput.getText().toString().trim());
                }
                dismiss();
            }
        });

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // Resizing for the soft keyboard keeps the input above it instead of letting the keyboard
        // cover the popup.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setAnimationStyle(R.style.PopupIn2OutAnimation);
    }

    public void hideKeyboard() {
        CommonUtils.hideSoftInput(activity, userNameInput);
    }

    @Override
    public void dismiss() {
        LogController.logInfoWithTag(TAG, "dismiss()");

        // 关闭键盘
        hideKeyboard();

        // Undoes the 0.7 dimming applied in showAtOffset, so every close path, including outside
        // touches routed through dismiss, brightens the activity again.
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 1f;
        activity.getWindow().setAttributes(layoutParams);

        super.dismiss();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showAtOffset(View parent, int gravity) {
        LogController.logInfoWithTag(TAG, "showAtLocation()");

        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        userNameInput.requestFocus();

        showKeyboardDelayed();

        // The y offset is the negative of the parent's on-screen top, e.g. a parent at y = 300
        // gives yoff = -300.
        super.showAtLocation(parent, gravity, 0, -location[1]);

        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 0.7f;
        activity.getWindow().setAttributes(layoutParams);
    }

    public void showKeyboardDelayed() {
        LogController.logInfoWithTag(TAG, "showSoft()");

        // The Handler posts to the calling thread's looper. Because showAtOffset calls this before
        // showAtLocation, the 50 ms delay lets the popup be attached before the keyboard is
        // requested for the input.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showSoftInput(activity, userNameInput);
            }
        }, 50);
    }

}
