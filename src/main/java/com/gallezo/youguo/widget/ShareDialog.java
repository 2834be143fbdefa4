/*
 * Builds a bottom-anchored share sheet with four share targets and one optional delete-or-report
 * row, and reports what happened through OnShareListener. Callers set the content details, labels,
 * listener and cancelability on ShareDialogBuilder, then call build. build inflates the layout,
 * decides row visibility, wires debounced clicks and sizes the window. Share taps go to the
 * ShareManager singleton; when its callback returns a message, the dialog closes and the listener
 * gets the matching share-type string with that message. The delete or report tap closes the
 * dialog first and then sends an action string with an empty message.
 */
package com.gallezo.youguo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gallezo.youguo.R;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.manager.ShareManager;
import com.gallezo.youguo.util.DebouncedClickListener;
import com.gallezo.youguo.util.CommonUtils;

public class ShareDialog extends Dialog {

    public static class ShareDialogBuilder {
        private ShareDialog dialog;
        private Context context;
        private String shareTitle;
        private String contentId;
        private String contentType;
        private String authorId;
        /**
         * deleteLabel and reportLabel act only as on/off flags and their text is never displayed.
         * The row shows fixed string resources instead, and a non-empty deleteLabel wins over
         * reportLabel.
         */
        private String deleteLabel;
        private String reportLabel;
        /**
         * Defaults to false, so unless setCancelable(true) is called, the back key and outside
         * touches leave the sheet open. Within the sheet, only the cancel text, a delete/report
         * tap or a share callback then closes it.
         */
        private boolean cancelable;

        private LinearLayout qqLayout, wxCircleLayout, wxLayout, weiboLayout;
        private TextView qqText, wxCircleText, wxText, weiboText;
        private LinearLayout reportDeleteRoot, reportOrDeleteLayout;
        private ImageView reportOrDeleteIcon;
        private TextView reportOrDeleteText, cancelText;

        private OnShareListener listener;

        public ShareDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Pins the window to the bottom edge and stretches it to the full screen width in pixels;
         * build calls it last, after the content view is set.
         */
        private void applyBottomWindow(ShareDialog shareDialog) {
            WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = CommonUtils.getScreenWidth(context);
            shareDialog.getWindow().setAttributes(lp);
        }

        /**
         * Reuses the same dialog instance if build is called again, but inflates a fresh layout
         * and rebinds every view and listener each time. Setter changes made between calls
         * therefore take effect on the next build.
         */
        public ShareDialog build() {
            if (dialog == null) {
                dialog = new ShareDialog(context);
            }
            View shareView = LayoutInflater.from(context).inflate(R.layout.layout_share_dialog, null);
            dialog.setContentView(shareView);
            wxLayout = (LinearLayout) shareView.findViewById(R.id.llShareWX);
            wxText = (TextView) shareView.findViewById(R.id.tvShareWX);
            wxCircleLayout = (LinearLayout) shareView.findViewById(R.id.llShareWXC);
            wxCircleText = (TextView) shareView.findViewById(R.id.tvShareWXC);
            weiboLayout = (LinearLayout) shareView.findViewById(R.id.llShareWeiBo);
            weiboText = (TextView) shareView.findViewById(R.id.tvShareWeiBo);
            qqLayout = (LinearLayout) shareView.findViewById(R.id.llShareQQ);
            qqText = (TextView) shareView.findViewById(R.id.tvShareQQ);
            reportDeleteRoot = (LinearLayout) shareView.findViewById(R.id.llReportDeleteRoot);
            reportOrDeleteLayout = (LinearLayout) shareView.findViewById(R.id.llShareReportOrDelete);
            reportOrDeleteIcon = (ImageView) shareView.findViewById(R.id.imvShareReportOrDelete);
            reportOrDeleteText = (TextView) shareView.findViewById(R.id.tvShareReportOrDelete);
            cancelText = (TextView) shareView.findViewById(R.id.tvShareCancel);
            // Example: with both labels set, the delete icon and text are shown; with only
            // reportLabel set, the report ones are shown; with both null or empty, the whole row
            // is hidden.
            if (TextUtils.isEmpty(deleteLabel) && TextUtils.isEmpty(reportLabel)) {
                reportDeleteRoot.setVisibility(View.GONE);
            } else {
                reportDeleteRoot.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(deleteLabel)) {
                    Drawable drawable = ContextCompat.getDrawable(YGApplication.getInstance(), R.mipmap.icon_share_del);
                    reportOrDeleteIcon.setImageDrawable(drawable);
                    reportOrDeleteText.setText(YGApplication.getInstance().getString(R.string.share_del));
                } else if (!TextUtils.isEmpty(reportLabel)) {
                    Drawable drawable = ContextCompat.getDrawable(YGApplication.getInstance(), R.mipmap.icon_share_report);
                    reportOrDeleteIcon.setImageDrawable(drawable);
                    reportOrDeleteText.setText(YGApplication.getInstance().getString(R.string.share_report));
                }
            }
            qqLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // Dismissal waits for ShareManager's callback instead of happening on tap, so
                    // the sheet stays open until showMessage is called.
                    ShareManager.getInstance().shareToQQ(shareTitle, contentId, contentType, authorId, new ShareManager.ShareCallback() {
                        @Override
                        public void showMessage(String message) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onShared(shareQq, message);
                            }
                        }
                    });
                }
            });
            wxLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // The boolean (false here, true in the next handler) is the only argument that
                    // differs between the two WX entries; the reported type differs too, shareWx
                    // versus shareWxCircle.
                    ShareManager.getInstance().shareToWeixin(shareTitle, contentId, contentType, authorId, false, new ShareManager.ShareCallback() {
                        @Override
                        public void showMessage(String message) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onShared(shareWx, message);
                            }
                        }
                    });
                }
            });
            wxCircleLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    ShareManager.getInstance().shareToWeixin(shareTitle, contentId, contentType, authorId, true, new ShareManager.ShareCallback() {
                        @Override
                        public void showMessage(String message) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onShared(shareWxCircle, message);
                            }
                        }
                    });
                }
            });
            weiboLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    ShareManager.getInstance().shareToSina(shareTitle, contentId, contentType, authorId, new ShareManager.ShareCallback() {
                        @Override
                        public void showMessage(String message) {
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onShared(shareWeibo, message);
                            }
                        }
                    });
                }
            });
            reportDeleteRoot.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    // The same delete-over-report order as the visibility check picks the action
                    // string, so it matches the icon shown as long as the labels are not changed
                    // after build.
                    dialog.dismiss();
                    if (!TextUtils.isEmpty(deleteLabel)) {
                        if (listener != null) {
                            listener.onShared(actionDelete, "");
                        }
                    } else if (!TextUtils.isEmpty(reportLabel)) {
                        if (listener != null) {
                            listener.onShared(actionReport, "");
                        }
                    }
                }
            });
            cancelText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    dialog.dismiss();
                }
            });
            // Both calls take the same flag, so one setting controls the back key and outside taps
            // together.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            applyBottomWindow(dialog);
            return dialog;
        }

        public ShareDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ShareDialogBuilder setDeleteLabel(String deleteLabel) {
            this.deleteLabel = deleteLabel;
            return this;
        }

        public ShareDialogBuilder setListener(OnShareListener listener) {
            this.listener = listener;
            return this;
        }

        public ShareDialogBuilder setReportLabel(String reportLabel) {
            this.reportLabel = reportLabel;
            return this;
        }

        public ShareDialogBuilder setShareInfo(String contentId, String contentType, String authorId, String shareTitle) {
            this.contentId = contentId;
            this.contentType = contentType;
            this.authorId = authorId;
            this.shareTitle = shareTitle;
            return this;
        }
    }

    /**
     * shareType is one of the static share or action strings below; shareShowText is the
     * ShareManager message for shares and an empty string for delete or report.
     */
    public interface OnShareListener {
        void onShared(String shareType, String shareShowText);
    }

    /**
     * Share-type strings handed to OnShareListener, one per share target; the two action strings
     * follow.
     */
    public static String shareQq = "QQ";
    public static String shareWx = "WX";
    public static String shareWxCircle = "WXC";
    public static String shareWeibo = "WEIBO";

    public static String actionDelete = "DEL";
    public static String actionReport = "REPORT";

    /**
     * The builder always creates the dialog through this constructor, so built sheets use
     * BottomDialogStyle.
     */
    public ShareDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
