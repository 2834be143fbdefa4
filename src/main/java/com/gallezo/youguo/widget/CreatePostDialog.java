/*
 * Shows a bottom dialog with three choices (post, question, sale) and a close icon, built through
 * the nested Builder. The Builder keeps the listener and the cancel flag from its setters.
 * create() inflates the layout, wires a click handler that dismisses the dialog before forwarding
 * to the listener, then applies the cancel behaviour and the window width. setCancelable must be
 * called before create(), because create() reads that flag once. The listener field is read when a
 * click happens, so it can be set later.
 */
package com.gallezo.youguo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gallezo.youguo.R;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.DebouncedClickListener;

public class CreatePostDialog extends Dialog {


    /**
     * Uses the bottom-dialog theme, which is the constructor the Builder calls.
     */
    public CreatePostDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
    }

    public CreatePostDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * One dialog instance is kept across create() calls: it is constructed only on the first call.
     * Each call still inflates a fresh layout, replaces the content view and re-registers every
     * click handler.
     */
    public static class Builder {
        private Context context;
        private CreatePostDialog dialog;

        private CreateDialogListener listener;
        private boolean cancelable;

        private ImageView cancelImage;
        private ConstraintLayout postLayout;
        private ConstraintLayout questionLayout;
        private ConstraintLayout saleLayout;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Grows the delegate's hit rectangle by expanded pixels on each side and installs it as a
         * TouchDelegate on the direct parent. Example: a hit rect of (100,100)-(140,140) with 15
         * becomes (85,85)-(155,155), a 70x70 tap area. A view holds only one TouchDelegate, so a
         * second call for another child of the same parent replaces this one.
         */
        private void expandTouchArea(final View delegate, final int expanded) {
            final View parent = (View) delegate.getParent();
            parent.post(() -> {
                final Rect rect = new Rect();
                // 方法必须在 View.post(Runnable)里执行，否则 width height 均为空
                delegate.getHitRect(rect);
                // 添加触摸宽度
                rect.top -= expanded;
                rect.bottom += expanded;
                rect.left -= expanded;
                rect.right += expanded;
                parent.setTouchDelegate(new TouchDelegate(rect, delegate));
            });
        }

        private void setWindowParams(CreatePostDialog dialog) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            // The width is set to the value from CommonUtils.getScreenWidth, and the dialog is
            // pinned to the bottom of the screen.
            params.width = CommonUtils.getScreenWidth(context);
            dialog.getWindow().setAttributes(params);
        }


        public CreatePostDialog create() {

            if (dialog == null) {
                dialog = new CreatePostDialog(context);
            }
            // A new view is inflated on every create(), so the layout fields below always refer to
            // the current content view.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_create_post_dialog, null);
            dialog.setContentView(view);
            postLayout = view.findViewById(R.id.ll_create_post);
            questionLayout = view.findViewById(R.id.ll_create_question);
            saleLayout = view.findViewById(R.id.ll_create_sale);
            cancelImage = view.findViewById(R.id.cancel);


            // 15 is passed straight through as pixels, with no density conversion.
            expandTouchArea(cancelImage, 15);

            // Each option dismisses first and then notifies the listener. With no listener set,
            // the tap only closes the dialog.
            postLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPostClick();
                    }
                }
            });
            questionLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onQuestionClick();
                    }
                }
            });
            saleLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSaleClick();
                    }
                }
            });
            cancelImage.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    dialog.dismiss();
                }
            });
            // One flag governs both back-press cancelling and outside-touch cancelling. It is
            // false unless setCancelable(true) was called, because a boolean field starts as
            // false.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            setWindowParams(dialog);
            return dialog;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        public Builder setListener(CreateDialogListener listener) {
            this.listener = listener;
            return this;
        }
    }


    public interface CreateDialogListener {
        void onSaleClick();

        void onQuestionClick();

        void onPostClick();
    }
}
