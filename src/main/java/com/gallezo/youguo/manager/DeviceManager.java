/*
 * Supplies a device identifier and the OAID advertising id. The constructor, run once from
 * getInstance, opens the preferences file and starts the MSA SDK, whose callback fills oaid
 * whenever the SDK calls back, so getOaid returns an empty string until then. getDeviceId looks in
 * memory first, then in the preferences file, and generates and stores an id only when both are
 * empty.
 */
package com.gallezo.youguo.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.util.LogController;

import java.math.BigInteger;
import java.security.SecureRandom;

public class DeviceManager {
   
    private static final String TAG = "YGDeviceManager";
    
    private static final String PREFS_NAME = "com.youguo.device";
    private static final String DEVICE_ID_KEY = "deviceId";

    private static DeviceManager instance;

    /**
     * Empty until getDeviceId runs; from then on it holds the stored or generated id for the life
     * of the singleton.
     */
    private String deviceId = "";
    private String oaid = "";

    private DeviceManager() {
        initSharedPrefs();
        initMsa();
    }

    /**
     * Returns the SDK's result code. The callback leaves oaid empty for a null supplier or an
     * unsupported device, and shuts the supplier down after reading the OAID.
     */
    private int initMdidSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, (boolean isSupport, IdSupplier _supplier) -> {
            if (_supplier == null) {
                return;
            }

            if (!isSupport) {
                LogController.warnWithTag(TAG, "onSupport() is not support.");
                return;
            }

            oaid = _supplier.getOAID();

            _supplier.shutDown();
            LogController.logInfoWithTag(TAG, "onSupport() isSupport = " + isSupport
			        + ", mOAID = " + oaid);
        });
    }

    /**
     * Builds ids shaped a-imei-mac-androidId; from Android Q on the first two parts are empty,
     * giving a--androidId. An Android id that is null, equal to a fixed rejected value or shorter
     * than 15 characters is replaced by a random 64-bit number in hex.
     */
    private synchronized String generateDeviceId(Context context) {
        String imei = "";
        String macAddr = "";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            imei = HardWareInfoManager.getInstance().getImei(context);
            macAddr = HardWareInfoManager.getInstance().getMacAddress(context);
        }

        String androidId = HardWareInfoManager.getInstance().getAndroidId(context);

        if (androidId == null || androidId.equals("9774d56d682e549c")
                || androidId.length() < 15) {
            SecureRandom random = new SecureRandom();
            androidId = new BigInteger(64, random).toString(16);
        }

        String id = "a-" + imei + "-" + macAddr + "-" + androidId;
        LogController.logInfoWithTag(TAG, "generateID() id = " + androidId);

        return id;
    }

    /**
     * Falls back to defValue for an empty key or for a stored value of another type.
     */
    private String getPrefString(Context ctx, String key, String defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }

        SharedPreferences devicePrefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        try {
            defValue = devicePrefs.getString(key, defValue);
        } catch (ClassCastException e) {
            LogController.errorWithTag(TAG, "getString- key = " + key + ", failed " + e.toString());
        }

        return defValue;
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
            
        return instance;
    }

    private void initSharedPrefs() {
        // Applies an empty edit, so no stored value changes.
        YGApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().apply();
    }

    private void initMsa() {
        JLibrary.InitEntry(YGApplication.getInstance());
        int code = initMdidSdk(YGApplication.getInstance());
        LogController.logInfoWithTag(TAG, "initMSA() MSACode = " + code);
    }

    private void putPrefString(Context ctx, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences devicePrefs = ctx.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);

        SharedPreferences.Editor devicePrefsEditor = devicePrefs.edit();
        devicePrefsEditor.putString(key, value);
        devicePrefsEditor.apply();
    }

    /**
     * Not synchronized. A generated id is written back so that later runs reuse it instead of
     * generating a new one.
     */
    public String getDeviceId(Context ctx) {

        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        } else { // 此时deviceId为空
            deviceId = getPrefString(ctx, DEVICE_ID_KEY, null);

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = generateDeviceId(ctx);
                putPrefString(ctx, DEVICE_ID_KEY, deviceId);
            }

            return deviceId;
        }
    }

    public String getOaid() {
    	
    	// 确保OAID有效
        if(TextUtils.isEmpty(oaid))
        {
            return "";
        }

        return oaid;
    }
}
