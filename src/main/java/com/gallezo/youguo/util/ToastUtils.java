/*
 * Shows messages in one shared custom Toast with an inflated layout, reusing the Toast and its
 * view across calls. The view is rebuilt when a call comes from a different thread than the one
 * that built it. Every toast shows briefly near the bottom with an animation.
 */
package com.gallezo.youguo.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.gallezo.youguo.R;

/**
 *  Toast工具类
 */
public class ToastUtils {

    private static View toastView;

    private static Toast toast;

    private static TextView messageView;

    /**
     * The thread that inflated the current toastView; showToast compares the calling thread
     * against it.
     */
    private static Thread toastThread;

    public static void cancelToast() {
        if (toast == null) {
            return;
        }
        toast.cancel();
    }

    private static boolean isSameThread() {
        if (toastThread == Thread.currentThread()) {
            return true;
        } else {
            return false;
        }
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    /**
     * <p>
     * 功能描述: Toast提示
     *
     * @param context
     * @param msg
     * @return void
     */
    public static void showToast(Context context, String msg) {

        // The application context is preferred so that the static Toast and view do not hold on to
        // an activity.
        Context ctx = context.getApplicationContext();;
        if (ctx == null) {
            ctx = context;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // The first use builds the Toast and its view together.
        if (toast == null || messageView == null) {
            toastThread = Thread.currentThread();
            toastView = LayoutInflater.from(ctx).inflate(
                    R.layout.view_toast, null);
            toast = new Toast(ctx);
            toast.setView(toastView);
            messageView = (TextView) toastView.findViewById(R.id.message);
        }

        // 换了一个线程弹Toast提示,重新短弹Toast提示
        if (!isSameThread()) {
            cancelToast();
            toastThread = Thread.currentThread();
            toastView = LayoutInflater.from(ctx).inflate(
                    R.layout.view_toast, null);
            // Only the view is replaced; the same Toast object is reused with the new view.
            toast.setView(toastView);
            messageView = (TextView) toastView.findViewById(R.id.message);
        }

        messageView.setMaxLines(5);
        messageView.setText(msg);

        Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.toast_rotate_infinite);
        toastView.setAnimation(animation);

        toast.setDuration(Toast.LENGTH_SHORT);
        // The offset of 150 is in pixels above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 150);
        toast.show();

        toastView.startAnimation(animation);
    }

}
