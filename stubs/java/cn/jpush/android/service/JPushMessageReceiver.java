// Stand-in for JPush's cn.jpush.android.service.JPushMessageReceiver (the JPush SDK is not served by any
// registry): the base of the app's receiver; it turns the stand-in JPushInterface's broadcasts into calls.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * Declare the subclass in the manifest with an intent-filter on JPushInterface.ACTION_RECEIVE_MESSAGE.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String operation = intent.getStringExtra(JPushInterface.EXTRA_OPERATION);
        if (JPushInterface.OPERATION_REGISTER.equals(operation)) {
            onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.OPERATION_ALIAS.equals(operation)) {
            onAliasOperatorResult(context, (JPushMessage) intent.getSerializableExtra(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.OPERATION_TAGS.equals(operation)) {
            onTagOperatorResult(context, (JPushMessage) intent.getSerializableExtra(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.OPERATION_MESSAGE.equals(operation)) {
            onMessage(context, new CustomMessage(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)));
        }
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    /** A custom message: a broadcast with operation OPERATION_MESSAGE and the text in EXTRA_MESSAGE. */
    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
