/*
 * Posts notifications that open YGHomeActivity, through a double-checked singleton that holds the
 * system NotificationManager. showMessageNotify wraps a MessageEntity in an Intent and passes it
 * to showNotification. showNotification drops a post whose title and content are both blank, then
 * builds the notification and posts it under the given id. On Android O and later,
 * buildNotification first registers the app's channel, so the builder's channel id exists before
 * anything is posted.
 */
package com.gallezo.youguo.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.gallezo.youguo.R;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.util.LogController;

public class NotificationHelper {
    private static final String TAG = "WIKNotificationManager";

    private static NotificationHelper instance;
    /**
     * Obtained once from the application context, not from the Context passed to later calls.
     */
    private NotificationManager manager;

    private NotificationHelper() {
        manager = (NotificationManager) YGApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    }

    private Notification buildNotification(Context context, Intent intent, String title, String content, int id) {
        // Runs on every build; creating a channel whose id already exists does not add a second
        // channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(YGApplication.getInstance().getChannel(), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        Notification notify = new Notification();
        // The id doubles as the request code, so different ids keep separate PendingIntents, and
        // FLAG_UPDATE_CURRENT replaces the extras when an id is reused.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, YGApplication.getInstance().getChannel())
                .setContentIntent(pending)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        return builder.build();
    }

    public static NotificationHelper getInstance(Context context) {

        if (instance == null) {
            // The second null check inside the lock makes sure only one instance is created when
            // threads race past the first check.
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }

        return instance;
    }

    public void showMessageNotify(Context context, MessageEntity entity) {
        LogController.logInfoWithTag(TAG, "showBBSNotifyEntity() messageEntity = " + entity);

        if (null == entity) {
            LogController.logInfoWithTag(TAG, "showBBSNotifyEntity() failed, data is null.");
            return;
        }
        Intent intent = new Intent(context, YGHomeActivity.class);
        intent.setAction("com.gallezo.youguo.intent.ACTION_NOTIFY_START");
        // The whole entity travels as an extra keyed by the canonical name of MessageEntity.
        intent.putExtra(MessageEntity.class.getCanonicalName(), entity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The entity's hashCode serves as both the notification id and the request code, so equal
        // hashes replace an earlier notification.
        showNotification(context, intent, entity.getTitle(), entity.getContent(), entity.hashCode());
    }

    public void showNotification(Context context, Intent intent, String title, String content, int id) {
        // Posts when at least one of title or content has non-whitespace text; for example, title
        // "  " with content "hi" is still shown.
        if ((TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim()))
                && (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim()))) {
            LogController.debugWithTag(TAG, "showNotification  title和content===null");
            return;
        }
        Notification notification = buildNotification(context, intent, title, content, id);
        manager.notify(id, notification);
    }

}
