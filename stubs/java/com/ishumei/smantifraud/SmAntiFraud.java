// Stand-in for the Shumei anti-fraud SDK's com.ishumei.smantifraud.SmAntiFraud (not served by any
// registry). There is no Shumei server here: the device id is made once and kept on the device.
package com.ishumei.smantifraud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SmAntiFraud {

    private static final String PREFS = "smantifraud_stand_in";
    private static final String KEY_DEVICE_ID = "device_id";

    private static String deviceId;

    /** The SDK's settings; with no Shumei server here, none of them is used. */
    public static class SmOption {
        public void setChannel(String channel) {
        }

        public void setOrganization(String organization) {
        }

        public void setAppId(String appId) {
        }
    }

    public static synchronized void create(Context context, SmOption option) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
    }

    /** The id made by create(); "" before create() has run. */
    public static synchronized String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }
}
