/*
 * Shows a centered dialog that loads a URL in an embedded YGWebView, with an optional title and up
 * to two buttons. WebViewDialogBuilder gathers the URL, title, labels, cancelability and listener.
 * build inflates the layout, starts loading, ties page events to the progress bar and sizes the
 * window to a fixed share of the screen. Button taps hand the dialog to OnWebViewDialogListener
 * without closing it, so the listener decides whether to dismiss.
 */
package com.gallezo.youguo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallezo.youguo.R;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.webview.YGWebView;

public class WebViewDialog extends AlertDialog {
    /**
     * build uses this public constructor, so built dialogs get list_dialog_style.
     */
    public WebViewDialog(Context context) {
        super(context, R.style.list_dialog_style);
    }

    protected WebViewDialog(Context context, int themeResId) {
    	super(context, themeResId); 
	}

	public static class WebViewDialogBuilder<T> {
        private WebViewDialog dialog;
        private Context context;

        private String title;
        private String confirmLabel;
        private String cancelLabel;

        private String url;

        /**
         * Defaults to false, so without setCancelable(true) the back key and outside taps do not
         * close the dialog.
         */
        private boolean cancelable;

        private OnWebViewDialogListener listener;

        public WebViewDialogBuilder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        private LinearLayout rootLayout;
        private TextView titleText, cancelButton, confirmButton;
        private YGWebView webView;
        private ProgressBar progressBar;

        /**
         * Reuses one dialog across calls but inflates and wires a new view each time, so setter
         * changes apply on the next build.
         */
        public WebViewDialog build() {
            if (dialog == null) {
                dialog = new WebViewDialog(context);
            }
            View webviewView = LayoutInflater.from(context).inflate(R.layout.view_webview_dialog, null);
            dialog.setView(webviewView);
            rootLayout = (LinearLayout) webviewView.findViewById(R.id.llWebViewDialogRoot);
            titleText = (TextView) webviewView.findViewById(R.id.tvWebViewDialogTitle);
            cancelButton = (TextView) webviewView.findViewById(R.id.tvWebViewDialogCancel);
            confirmButton = (TextView) webviewView.findViewById(R.id.tvWebViewDialogConfirm);
            webView = (YGWebView) webviewView.findViewById(R.id.webViewDialog);
            progressBar = (ProgressBar) webviewView.findViewById(R.id.progressBarWebViewDialog);
            webView.loadUrl(url);
            // The cast requires the web view's parent in view_webview_dialog to be a
            // RelativeLayout; the 10dp side margins are converted to pixels for the device
            // density.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            params.leftMargin = CommonUtils.dip2px(context, 10f);
            params.rightMargin = CommonUtils.dip2px(context, 10f);
            webView.setLayoutParams(params);
            // Only the progress bar reacts to page events: it is shown on start and hidden on
            // finish or load error. shouldOverrideUrl returns false for every URL, and the other
            // callbacks are left empty.
            webView.setYGPageListener(new YGWebView.PageListener() {
                @Override
                public void onPageStarted() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrl(String url) {
                    return false;
                }

                @Override
                public void onPageFinished(String url) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedTitle(String title) {

                }

                @Override
                public void onLoadError(int errorCode, String description, String failingUrl) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFileChooserOpen(Intent intent) {

                }

                @Override
                public void onCameraRequested(int requestCode, int mode) {

                }

                @Override
                public void onLoadResult(int webType, boolean success, Object result) {
                }
            });
            // Each optional part is shown only when its text is non-empty. With both labels null
            // or empty the dialog has no buttons and, unless it is cancelable, cannot be closed
            // from its own UI.
            if (!TextUtils.isEmpty(title)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(title);
            } else {
                titleText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(cancelLabel)) {
                cancelButton.setText(cancelLabel);
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(confirmLabel)) {
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText(confirmLabel);
            } else {
                confirmButton.setVisibility(View.GONE);
            }
            // The dialog is passed in so the listener can dismiss it; with no listener set, the
            // button does nothing.
            cancelButton.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            });
            confirmButton.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onConfirm(dialog);
                }
            });
            // getWindow can return null, hence the check. Example on a 1080x1920 screen: width is
            // 1080*0.9=972 px and height is 1920*0.65=1248 px; the int cast drops any fraction.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
                //获得窗口的属性
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.height = (int) (CommonUtils.getScreenHeight(context) * 0.65);
                lp.width = (int) (CommonUtils.getScreenWidth(context) * 0.9);
                window.setAttributes(lp);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        public WebViewDialogBuilder<T> setCancelLabel(String cancelLabel) {
            this.cancelLabel = cancelLabel;
            return this;
        }

        public WebViewDialogBuilder<T> setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public WebViewDialogBuilder<T> setConfirmLabel(String confirmLabel) {
            this.confirmLabel = confirmLabel;
            return this;
        }

        public WebViewDialogBuilder<T> setListener(OnWebViewDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public WebViewDialogBuilder<T> setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    public interface OnWebViewDialogListener {
        void onCancel(WebViewDialog webViewDialog);

        void onConfirm(WebViewDialog webViewDialog);
    }

    /**
     * Defers entirely to AlertDialog.dismiss and adds no cleanup of its own.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
