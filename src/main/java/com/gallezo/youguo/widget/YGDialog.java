/*
 * An AlertDialog that recolors its buttons after being shown, and a Builder that collects dialog
 * settings and applies them in create(). The Builder stores the title, message, button texts and
 * listeners, and the cancelable flag. Only create() copies them into a new YGDialog, so setters
 * called afterwards do not affect a dialog already built. create() skips a null or empty string,
 * so a button appears only when it has text. show() must be used for the button colors to apply.
 */
package com.gallezo.youguo.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;

import com.gallezo.youguo.R;

public class YGDialog extends AlertDialog {
    public YGDialog(Context context) {
        super(context);
    }

    public YGDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        // The buttons are looked up after super.show() so the dialog's views exist. Each lookup is
        // null-checked in case a button is absent.
        super.show();
        if (getButton(DialogInterface.BUTTON_POSITIVE) != null){
            // The positive and neutral buttons share one accent color. The negative button is set
            // to black.
            getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF5E00"));
        }

        if (getButton(DialogInterface.BUTTON_NEUTRAL) != null){
            getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#FF5E00"));
        }
        if (getButton(DialogInterface.BUTTON_NEGATIVE) != null){
            //修改取消按钮的颜色
            getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
        }
    }

    public static class Builder {
        private Context context;

        private String message;
        private DialogInterface.OnClickListener negativeListener;
        private String negativeText;
        private String neutralText;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnClickListener positiveListener;
        private String positiveText;
        private String title;

        private boolean cancelable;

        private int gravity;

        private int themeResId;

        public Builder(Context context) {
            // Defaults: the commonDialog style, cancelable, and center gravity.
            this.themeResId = R.style.commonDialog;
            this.cancelable = true;
            this.gravity = Gravity.CENTER;
            this.context = context;
        }

        /**
         * Same defaults as the one-argument constructor, except that the caller's theme replaces
         * the commonDialog style.
         */
        public Builder(Context context, int themeResId) {
            this.themeResId = 0;
            this.cancelable = true;
            this.gravity = Gravity.CENTER;
            this.context = context;
            this.themeResId = themeResId;
        }

        public YGDialog create() {
            // The Builder's theme is passed to the dialog, so both constructors' themes take
            // effect here.
            YGDialog commonDialog = new YGDialog(this.context,themeResId);
            // TextUtils.isEmpty treats null and "" alike, so an unset title leaves the dialog
            // without one.
            if (!TextUtils.isEmpty(this.title)) {
                commonDialog.setTitle(this.title);
            }
            if (!TextUtils.isEmpty(this.message)) {
                commonDialog.setMessage(this.message);
            }
            // A listener is used only together with its text. A listener set without text is
            // dropped.
            if (!TextUtils.isEmpty(this.positiveText)) {
                commonDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.positiveText, this.positiveListener);
            }

            if (!TextUtils.isEmpty(this.negativeText)) {
                commonDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.negativeText, this.negativeListener);
            }

            if (!TextUtils.isEmpty(this.neutralText)) {
                commonDialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.neutralText, this.neutralListener);
            }
            // Applied unconditionally, so the Builder's default of true holds unless setCancelable
            // was called.
            commonDialog.setCancelable(this.cancelable);
            return commonDialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(int resId) {
            // getText returns a CharSequence, and the cast requires the resource to be plain,
            // unstyled text. The same holds for every resource-id setter below.
            this.message = (String) this.context.getText(resId);
            return this;
        }

        public Builder setMessage(int resId, int gravity) {
            this.message = (String) this.context.getText(resId);
            this.gravity = gravity;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(String message, int gravity) {
            this.message = message;
            this.gravity = gravity;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) this.context.getText(resId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
            this.neutralText = (String) this.context.getText(resId);
            this.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralText, DialogInterface.OnClickListener listener) {
            this.neutralText = neutralText;
            this.neutralListener = listener;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) this.context.getText(resId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle(String str) {
            this.title = str;
            return this;
        }
    }
}
