// Stand-in for JPush's cn.jpush.android.api.JPushInterface (the JPush SDK is not served by any registry).
// There is no push server here: the registration id is made and kept on the device, and alias and tag
// calls are answered, as the SDK does, by a broadcast to the app's JPushMessageReceiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String OPERATION_REGISTER = "register";
    public static final String OPERATION_ALIAS = "alias";
    public static final String OPERATION_TAGS = "tags";
    public static final String OPERATION_MESSAGE = "message";

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";

    private static boolean debugMode;
    private static boolean connected;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers the device: makes its registration id once and tells the app's receiver. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            // The id is made on the device from a random UUID, 18 hex characters, unlike JPush,
            // where the server assigns it.
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
        }
        // The flag is set true here and never cleared, so getConnectionState reports true after
        // init in this process whatever the network, unlike the SDK, which reports its link to the
        // push server.
        connected = true;
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.putExtra(EXTRA_OPERATION, OPERATION_REGISTER);
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        deliver(context, intent);
    }

    /** Notification permission is asked by the app's own screens; nothing to show here. */
    public static void requestPermission(Context context) {
        log("requestPermission()");
    }

    public static void setStatisticsEnable(boolean enable) {
        log("setStatisticsEnable(" + enable + ")");
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        sendResult(context, OPERATION_ALIAS, new JPushMessage(sequence, alias, null, 0));
    }

    public static void deleteAlias(Context context, int sequence) {
        sendResult(context, OPERATION_ALIAS, new JPushMessage(sequence, null, null, 0));
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        sendResult(context, OPERATION_TAGS, new JPushMessage(sequence, null,
                tags == null ? null : new HashSet<>(tags), 0));
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        // This stub only logs the call; the SDK sends the open report to its server.
        log("reportNotificationOpened() msgId = " + msgId);
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static boolean getConnectionState(Context context) {
        return connected;
    }

    private static void sendResult(Context context, String operation, JPushMessage message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.putExtra(EXTRA_OPERATION, operation);
        intent.putExtra(EXTRA_MESSAGE, message);
        deliver(context, intent);
    }

    /** Results arrive later on the main thread, as they do from the SDK's service. */
    private static void deliver(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        intent.setPackage(appContext.getPackageName());
        intent.addCategory(appContext.getPackageName());
        log("deliver " + intent.getExtras());
        new Handler(Looper.getMainLooper()).post(() -> appContext.sendBroadcast(intent));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
