/*
 * Gathers device, telephony, network and CPU facts into a HardWareInfoEntity through a lazily
 * created singleton. getHardWareInfo is the entry point. On its first call it fills the identity
 * fields (Android ID, brand, resolution, model, IMEI, CPU data, SIM serial and serial number) and
 * caches the entity in a static field. On every call it rewrites the changing fields (MAC, OS
 * version, operator, IMSI, network type, Bluetooth address, root flag, phone number and SSID) on
 * that same shared object. Most private getters catch failures and return "" or a default label,
 * so a missing permission usually yields empty fields rather than an exception, and getBuildInfo
 * separately parses /system/build.prop for three product keys.
 */
package com.gallezo.youguo.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.gallezo.youguo.entity.common.HardWareInfoEntity;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 硬件信息管理类，方便获取硬件信息
 */

public class HardWareInfoManager {

	/**
	 * Created lazily by getInstance and then kept in this static field.
	 */
	private static HardWareInfoManager instance;
	private final static String TAG = "YGHardWardInfoManager";
	/**
	 * Static, so every caller shares one entity; because getHardWareInfo updates it in place, a
	 * reference returned earlier sees the values written by later calls.
	 */
	private static HardWareInfoEntity cachedInfo;

	private HardWareInfoManager() {

	}

	/**
	 *  返回获取的蓝牙地址，获取不到返回空
	 * @return
	 */
	private String getBluetoothAddress() {

		// Stays "" when there is no adapter, the address is null, or the call throws.
		String bluetoothAddress = "";
		try {
			// getDefaultAdapter is called again for each step, and each null check guards the
			// dereference that follows it.
			if (null != BluetoothAdapter.getDefaultAdapter() &&
					null != BluetoothAdapter.getDefaultAdapter().getAddress()) {
				bluetoothAddress = BluetoothAdapter.getDefaultAdapter().getAddress();
			}
		} catch (Exception e) {

		}

		return bluetoothAddress;
	}

	/**
	 * 获取Describes the brand, e.g. Apple, samsung
	 * @return
	 */
	private String getBrand() {
		try {
			return Build.BRAND;
		} catch (Exception e) {
			LogController.warnWithTag(TAG, "getBrand()," + e.toString());
			return "";
		}
	}

	/**
	 * 获取 cpu 信息
	 *
	 * @return
	 */
	private HashMap<String, String> getCpuInfo() {

		// A key is put only when its line is found, so a field missing from cpuinfo is missing
		// from the map and get() returns null for it.
		HashMap<String, String> map = new HashMap<String, String>();
		String str = "";
		// Runs cat as a child process to read /proc/cpuinfo, and the whole output is collected
		// before any parsing.
		List<String> args = Arrays.asList("/system/bin/cat", "/proc/cpuinfo");
		ProcessBuilder cmd = new ProcessBuilder(args);
		Process process = null;
		try {
			process = cmd.start();

			InputStream in = process.getInputStream();
			byte[] re = new byte[1014];
			int len;
			while ((len = in.read(re)) != -1) {
				// Each chunk is decoded on its own with the platform default charset and appended
				// to str.
				str = str + new String(re, 0, len);
			}

			in.close();
			if (!TextUtils.isEmpty(str)) {
				String []list = str.split("\n");
				for (String s : list) {
					// Each line is split on ':'; for example "BogoMips\t: 38.40" gives key
					// "BogoMips" and value "38.40" after trimming, stored as cpuSpeed.
					String[] a = s.split(":");
					String key = a[0].trim();
					// Blank lines give the key "" and are skipped, while a line with no colon
					// keeps the value "".
					if (a.length == 0 || key.length() == 0) {
						continue;
					}
					String value = "";
					if (a.length > 1) {
						value = a[1].trim();
					}
					// A key that appears again overwrites the earlier entry, so with per-core
					// blocks the last "BogoMips" line wins.
					if (key.equals("Processor")) {
						map.put("cpuType", value);
					}
					if (key.equals("BogoMips")) {
						map.put("cpuSpeed", value);
					}
					if (key.equals("Hardware")){
						map.put("cpuHardware", value);
					}
					if (key.equals("Serial")) {
						map.put("cpuSerial", value);
					}
				}
			}
		} catch(Exception e){
			//Nothing to handle, just return empty.
		} finally {
			// destroy runs even after a read failure, so the child process is ended on every path.
			if (process != null) {
				process.destroy();
			}
		}
		LogController.logInfoWithTag(TAG, "getCpuInfo() map:" + map.toString());

		return map;
	}

	/**
	 * 获取终端 IMEI
	 * @return
	 */
	private String getDeviceId(Context context) {
		if (context == null) {
			return "";
		}

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String id = "";
		try {
			// Gives the platform device ID; a SecurityException leaves "", but a null from the
			// platform is returned as is.
			id = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			LogController.warnWithTag(TAG, "getDeviceID()," + e.toString());
		}
		return id;
	}


	/**
	 * The instance holds no fields of its own, and the cached data lives in the static cachedInfo.
	 */
	public static HardWareInfoManager getInstance() {
		if (instance == null) {
			instance = new HardWareInfoManager();
		}
		return instance;
	}

	/**
	 * 获取网络类型
	 *
	 * @param context
	 * @return
	 */

	private String getNetworkType(Context context) {
		// Stays "" with no connected active network, for connection types other than Wi-Fi and
		// mobile, and for mobile radio types not listed below.
		String strNetworkType = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "WiFi";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager telephonyManager1 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				int networkType = telephonyManager1.getNetworkType();

				// Maps the radio type to a generation label; for example NETWORK_TYPE_HSPAP gives
				// "3G" and NETWORK_TYPE_LTE gives "4G".
				switch (networkType) {
					// 2G网络
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						strNetworkType = "2G";
						break;
					// 3G网络
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						strNetworkType = "3G";
						break;
					// 4G网络
					case TelephonyManager.NETWORK_TYPE_LTE:
						strNetworkType = "4G";
						break;
				}
			}
		}
		return strNetworkType;
	}

	/**
	 * 获取运营商
	 *
	 * @return
	 */
	private String getOperatorName(Context context) {

		// The default label 未知 is kept for a null context, an empty IMSI, an unmatched prefix or a
		// permission failure.
		String operation = "未知";

		if (context == null) {
			return operation;
		}

		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = telephonyManager.getSubscriberId();
			if (TextUtils.isEmpty(IMSI)) {
				return operation;
			}
			// Only the leading five IMSI digits are compared; for example an IMSI starting with
			// 46003 yields 中国电信.
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				operation = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				operation = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				operation = "中国电信";
			}
		} catch (SecurityException e) {
			LogController.errorWithTag(TAG, "getOperatorsName() , e = " + e.toString());
		}

		return operation;
	}

	/**
	 * 获取设备商，如 华为  mi
	 * @return
	 */
	private String getManufacturer() {
		try {
			return Build.MANUFACTURER;
		}  catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取手机型号
	 */

	private String getPhoneModel() {
		try {
			return Build.MODEL;
		} catch (Exception e) {
			LogController.warnWithTag(TAG, "getPhoneModel()," + "e = " + e.toString());
			return "";
		}

	}

	private String getPhoneNumber(Context context) {
		String phoneNumber;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// The line-1 number can be null or empty when the SIM does not store it;
			// getHardWareInfo turns that into "".
			phoneNumber = telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			LogController.errorWithTag(TAG,"getPhoneNumber() , e = " + e.toString());
			phoneNumber = "";
		}
		return phoneNumber;
	}

	/**
	 * 获取 sim 卡的序列号
	 * @param context
	 * @return
	 */
	private String getSimSerialNumber(Context context){
		if (context == null){
			return "";
		}

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String simSerialNumber = "";
		try {

			// A SecurityException leaves "", while a null result from the platform is passed
			// through.
			simSerialNumber = telephonyManager.getSimSerialNumber();
		} catch (SecurityException e) {
			LogController.errorWithTag(TAG, "getSIMSerialNumber() , e = " + e.toString());

		}
		return simSerialNumber;
	}

	/**
	 * 获取 wifi 的 ssid
	 * @param context
	 * @return
	 */
	private String getSsid(Context context) {
		WifiInfo wifiInfo = null;
		String ssid = "";
		try {
			// The SSID is returned in the form the platform gives it, usually wrapped in double
			// quotes.
			WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifi_service.getConnectionInfo();
			if(wifiInfo != null)
			{
				ssid = wifiInfo.getSSID();
			}
		} catch (Exception e) {
			LogController.warnWithTag(TAG, "getSsid(), e = " + e.toString());
		}

		return ssid;
	}

	private String getSysVersion() {
		try {
			return Build.VERSION.RELEASE;//即手机安卓系统版本
		} catch (Exception e) {
			LogController.warnWithTag(TAG, "getSysVersion()," + e.toString());
			return "";
		}
	}

	private String getSerialNo(Context context) {
		// Falls back from Build.SERIAL to the IMEI and then to the Android ID; for example, an
		// empty serial with no phone permission ends with the Android ID.
		String serialNo = Build.SERIAL;
		if (serialNo == null || serialNo.length() == 0) {
			serialNo = getDeviceId(context);
			if (serialNo == null || serialNo.length() == 0) {
				serialNo = getAndroidId(context);
			}
		}
		// Only null is replaced by the marker text, so an empty Android ID is returned as "".
		if (serialNo == null) {
			serialNo = "get seral fail";
		}
		return serialNo;

	}

	/**
	 * 是否是模拟器，排除deivceId为000000000000000,设备型号为SDK,和谷歌模拟器
	 * @param context
	 * @return true模拟器，false非模拟器
	 */
	private boolean isEmulator(Context context){
		if (context == null){
			return false;
		}

		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId =  telephonyManager.getDeviceId();
			// Either an all-zero device ID or an SDK model name counts as an emulator; a
			// SecurityException skips the model check and the method returns false.
			if(deviceId != null && "000000000000000".equals(deviceId)) {
				return true;
			}
			if ("sdk".equals(Build.MODEL)
					|| "google_sdk".equals(Build.MODEL)) {
				return true;
			}
		} catch (SecurityException e) {
			LogController.errorWithTag(TAG, "isEmulator() , e = " + e.toString());
		}

		return false;
	}

	/**
	 * 判断是否是 root 系统，常规检测方法
	 * @return
	 */
	private boolean isRootSystem(){
		// Checks each directory for an "su" file, such as "/system/xbin/" + "su"; the first match
		// returns true.
		String[] paths = { "/system/bin/", "/system/xbin/",
				"/system/sbin/", "/sbin/", "/vendor/bin/" };
		try {
			for (int i = 0; i < paths.length; i++) {
				String path = paths[i] + "su";
				File file = new File(path);
				if (file.exists()) {
					return true;
				}
			}
		} catch (Exception e) {
			LogController.warnWithTag(TAG, "isRootSystem()," + e.toString());
			return false;
		}
		return false;
	}

	public String getAndroidId(Context context) {

		if (context == null) {
			return "";
		}

		try {
			// Reads the ANDROID_ID secure setting and returns "" on any exception.
			return Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch(Exception e) {
			LogController.warnWithTag(TAG, "getAndroidID()," + e.toString());
			return "";
		}
	}

	/**
	 * 获取硬件信息，只获取一次，然后缓存
	 * @param context
	 * @return
	 */
	public HardWareInfoEntity getHardWareInfo(Context context) {
		// Runs on the first call only, so these identity fields are read once and never refreshed.
		if (cachedInfo == null) {
			cachedInfo = new HardWareInfoEntity();

			cachedInfo.setAid(getAndroidId(context));
			cachedInfo.setIdfa("");
			cachedInfo.setBrand(getBrand());
			// Stored as height*width; for example a screen 1080 wide and 1920 tall gives
			// "1920*1080".
			cachedInfo.setResolution(CommonUtils.getScreenHeight(context) + "*" + CommonUtils.getScreenWidth(context));
			cachedInfo.setModel(getPhoneModel());
			cachedInfo.setYgDeviceId(DeviceManager.getInstance().getDeviceId(context));
			cachedInfo.setOs("android");
			cachedInfo.setImei(getImei(context));
			cachedInfo.setPhoneMarker(getManufacturer());
			// Booleans are stored as the text "true" or "false".
			cachedInfo.setIsEmulator(isEmulator(context) + "");

			// CPU信息
			HashMap<String, String> map = getCpuInfo();
			// If cpuinfo yielded nothing, these setters are skipped; otherwise cpuSerial becomes
			// "" when absent, but the other three can be set to null.
			if (map != null && map.size() > 0) {
				cachedInfo.setCpuType(map.get("cpuType"));
				cachedInfo.setCpuSpeed(map.get("cpuSpeed"));
				if (map.containsKey("cpuSerial")) {
					cachedInfo.setCpuSerial(map.get("cpuSerial"));
				} else {
					cachedInfo.setCpuSerial("");
				}
				cachedInfo.setCpuHardware(map.get("cpuHardware"));
			}
			cachedInfo.setCpuAbi(Build.CPU_ABI);

			// simSerial
			if (TextUtils.isEmpty(getSimSerialNumber(context))) {
				cachedInfo.setSimSerial("");
			} else {
				cachedInfo.setSimSerial(getSimSerialNumber(context));
			}

			//serialNo非空判断
			cachedInfo.setSerialNo(getSerialNo(context));
		}
		// Runs on every call and overwrites these fields on the shared cached entity with current
		// readings.
		cachedInfo.setMac(getMacAddress(context));
		cachedInfo.setSystemVersion(getSysVersion());
		cachedInfo.setOperator(getOperatorName(context));
		// Uses the same null-to-"" handling as simSerial, with getImsi queried twice.
		if (TextUtils.isEmpty(getImsi(context))) {
			cachedInfo.setImsi("");
		} else {
			cachedInfo.setImsi(getImsi(context));
		}
		cachedInfo.setNetworkType(getNetworkType(context));
		cachedInfo.setProduct(Build.PRODUCT);
		cachedInfo.setBlueMac(getBluetoothAddress());
		cachedInfo.setIsRoot(isRootSystem() + "");
		//空非空判断
		if (TextUtils.isEmpty(getPhoneNumber(context))) {
			cachedInfo.setSimPhone("");
		} else {
			cachedInfo.setSimPhone(getPhoneNumber(context));
		}
		cachedInfo.setSsid(getSsid(context));

		return cachedInfo;
	}

	/**
	 * 获取系统的一些信息
	 * @return
	 */
	public HashMap<String, String> getBuildInfo() {

		// Only ro.product.device, ro.product.model and ro.product.name are collected, and other
		// keys are ignored.
		HashMap<String, String> map = new HashMap<String, String>();
		String str = "";
		try {

			File file = new File("/system/build.prop");
			// try-with-resources closes the stream after the whole file has been read into str.
			try (FileInputStream fileInputStream = new FileInputStream(file)) {
				byte[] re = new byte[1024 * 1];
				int len;
				while ((len = fileInputStream.read(re)) != -1) {
					str = str + new String(re, 0, len);
				}
			}
			LogController.logInfoWithTag(TAG, "getBuildInfo() str:" + str);
			if (str != null && str.length() > 0) {
				String []list = str.split("\n");
				for (String s : list) {
					// Splitting on '=' keeps only the text between the first and second '='; for
					// example "a=b=c" gives the value "b".
					String[] a = s.split("=");
					if (a == null) {
						continue;
					}
					// The key is compared untrimmed, so a line with a space before '=' does not
					// match any of the three names.
					String key = a[0];
					if (a.length == 0 || key.trim().length() == 0) {
						continue;
					}
					String value = "";
					if (a.length > 1) {
						value = a[1].trim();
					}
					if (key.equals("ro.product.device")) {
						map.put("ro.product.device", value);
					}
					if (key.equals("ro.product.model")) {
						map.put("ro.product.model", value);
					}
					if (key.equals("ro.product.name")){
						map.put("ro.product.name", value);
					}
				}
			}
		} catch(Exception e){

			LogController.logInfoWithTag(TAG, "getBuildInfo()," + e.toString());

		}
		LogController.errorWithTag(TAG, "getBuildInfo() hashmap:" + map.toString());

		return map;
	}

	/**
	 * 获取终端 IMEI， 国际移动标识，用于标识全球范围内的移动电话
	 * @return
	 */

	public String getImei(Context context)
	{
		// Same lookup as getDeviceId, exposed publicly; it may return null from the platform.
		if (context == null){
			return "";
		}
		String imeiId = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imeiId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			LogController.warnWithTag(TAG, "getIMEIId(),e = " + e.toString());
		}
        return imeiId;
    }

	/**
	 * 获取国际移动用户识别码，有Sim卡才有，用于联网服务
	 */
	public String getImsi(Context context) {

		if (context == null) {
			return "";
		}

		String imsi = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The platform returns null when no subscriber ID is available, and getHardWareInfo
			// turns that into "".
			imsi = telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
			LogController.errorWithTag(TAG, "getIMSI() ,e = " + e.toString());
		}

		return imsi;
	}

	/**
	 * 获取mac地址
	 * @param context
	 * @return
	 */
	public String getMacAddress(Context context) {
		if (context == null){
			return "";
		}

		String macAddress = "";
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Each step is null-guarded, so a missing service or missing connection info gives "".
			WifiInfo wifiInfo = wifi != null ? wifi.getConnectionInfo() : null;
			macAddress = wifiInfo != null ? wifiInfo.getMacAddress() : "";
			// An empty address from the platform also falls through to the final "".
			if (!TextUtils.isEmpty(macAddress))
				return macAddress;
		} catch (Exception e) {
			LogController.errorWithTag(TAG, "getLocalMacAddress() e = " + e.toString());
		}

		return "";
	}
}
