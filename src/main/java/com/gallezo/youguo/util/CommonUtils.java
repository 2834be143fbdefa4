/*
 * Static helpers for number and text formatting, dp/pixel conversion, parsing strings into
 * numbers, reading assets, soft keyboard control, and process, package, screen and network
 * queries. Most methods log their call through LogController. Those that check their Context or
 * system service log a warning and return a neutral value (empty string, 0, false or
 * TYPE_NET_WORK_DISABLED) instead of throwing. No results are kept between calls; each one queries
 * the Context or YGApplication again.
 */
package com.gallezo.youguo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.gallezo.youguo.YGApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;

public class CommonUtils {


    /**
     * Tag used for all of this class's log lines.
     */
    private static String TAG = "YGUtils";

    /**
     * 数据格式化，将显示数值（int）格式化成字符串，大于上限值的
     * 显示上限值+"+"，如 上限 10、数值 11 => 10+
     *
     * @param addValue 上限值
     * @param showCount  要显示的数值
     */
    public static String formatCountDisplay(int addValue, int showCount) {
        LogController.logInfoWithTag(TAG, "formatCountDisplay() maxCount = " + addValue + ", count = " + showCount);

        // A count or limit of zero or below gives an empty string, e.g. (99, 0) returns "".
        if (showCount <= 0 || addValue <= 0) {
            return "";
        }

        // Above the limit the limit plus "+" is shown, e.g. (99, 120) gives "99+", while (99, 99)
        // gives "99".
        if (showCount > addValue) {
            return addValue + "+";
        } else {
            return String.valueOf(showCount);
        }
    }

    /**
     * 根据传人的dp值返回对应的pixel值
     *
     * @param context
     * @param dipValue
     * @return
     */
     public static int dip2px(Context context, float dipValue) {
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 10dp at density 2.75
        // gives 27.5 + 0.5 = 28; with no context the dp value is returned truncated and unscaled.
        if (context == null) {
            LogController.warnWithTag(TAG, "dip2px() failed,context is null.");
        } else {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dipValue * scale + 0.5f);
        }

        return (int) dipValue;
    }


    /**
     * 将数字转化为字符串，不小于10000时以万为单位，
     * precision不为空时按其保留小数位数
     *
     * @param num
     * @return
     */
    public static String numberFormat(int num, Integer precision) {
        LogController.logInfoWithTag(TAG, "numberFormat() num = " + num + ", digit = " + precision);

        // Values below 10000, negatives included, come back as plain integers.
        if (num < 10000) {
            return num + "";
        }
        // Divides by ten thousand, e.g. 12345 becomes 1.2345, giving "1.2万" with precision 1 or
        // "1.2345万" without a precision; 20000 without a precision gives "2.0万".
        double doubleNum = (num / 10000d);

        if (precision != null) {
            return String.format("%."+precision+"f", doubleNum) + "万";
        }
        return doubleNum + "万";
    }


    /**
     * 根据传人的pixel值返回对应的dp值
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        // Divides by density and rounds to nearest, e.g. 28px at density 2.75 gives about 10.18 +
        // 0.5, which truncates to 10; with no context the value is returned truncated.
        if (context == null) {
            LogController.warnWithTag(TAG, "px2dip() failed,context is null.");
        } else {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (pxValue / scale + 0.5f);
        }
        return (int) pxValue;
    }

    /**
     * Joins every line of the asset into one string; on an IOException it returns whatever was
     * read so far, possibly "", and try-with-resources closes all three streams.
     */
    public static String readTextFromAssets(Context context, String fileName) {
        LogController.debugWithTag(TAG, "readTextFromAssets(), fileName = " + fileName);
        if (TextUtils.isEmpty(fileName)) {
            LogController.errorWithTag(TAG, "fileName is null");
            return "";
        }

        StringBuffer sb = new StringBuffer("");
        //将读取的内容流存在buff中
        try (InputStream is = context.getResources().getAssets().open(fileName);
             InputStreamReader isr = new InputStreamReader(is);
             BufferedReader reader = new BufferedReader(isr)) {
            String line = "";
            // readLine drops the line terminators, so a file holding "a", newline, "b" yields
            // "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * 安全地将10位或者13位时间戳字符串转成long类型的毫秒时间
     *
     * @param timeStr
     * @param defValue
     * @return
     */
    public static long safeTransferDateStr(String timeStr, long defValue) {
        LogController.logInfoWithTag(TAG, "safeTransferDateStr() dateStr = " + timeStr + ", defaultValue = " + defValue);

        long millisTime = defValue;

        // Only strings whose trimmed length is 10 or 13 are accepted; anything else returns
        // defValue unchanged.
        if (TextUtils.isEmpty(timeStr) || !(timeStr.trim().length() == 13 || timeStr.trim().length() == 10)) {
            return millisTime;
        }

        // 需要做一个输入的校验 长度一定是13位或者10位

        // 10位的秒级时间戳补成毫秒
        timeStr = timeStr.trim().length() == 10 ? timeStr.trim() + "000" : timeStr.trim();

        // A 10-digit value gets three zeros appended, e.g. "1234567890" becomes 1234567890000;
        // non-digit text fails to parse and yields defValue.
        millisTime = formatStringToLong(timeStr, defValue);

        return millisTime;
    }

    /**
     * Empty input or text that Long.parseLong rejects returns defaultValue; a parse failure is
     * also logged.
     */
    public static long formatStringToLong(String stringValue, long defaultValue) {
        LogController.logInfoWithTag(TAG, "formatStringToLong() value = " + stringValue + ", defaultValue = " + defaultValue);

        if (TextUtils.isEmpty(stringValue)) {
            return defaultValue;
        }

        long longValue = defaultValue;
        try {
            longValue = Long.parseLong(stringValue);
        } catch (NumberFormatException e) {
            LogController.errorWithTag(TAG, "formatStringToLong failed, [" + stringValue + "]," + e.toString());
        }

        return longValue;
    }


    public static int formatStringToInteger(String stringValue, int defaultValue) {
        LogController.logInfoWithTag(TAG, "formatStringToInteger() value = " + stringValue + ", defaultValue = " + defaultValue);

        if (TextUtils.isEmpty(stringValue)) {
            return defaultValue;
        }

        int intValue = defaultValue;
        try {
            // Parsing as a double first accepts decimals and exponents, and the cast truncates
            // toward zero: "12.9" gives 12, "-3.7" gives -3, "1e3" gives 1000, and values past the
            // int range clamp to Integer.MAX_VALUE or MIN_VALUE.
            double dvalue = Double.parseDouble(stringValue);

            intValue = (int) dvalue;
        } catch (NumberFormatException e) {
            LogController.errorWithTag(TAG, "formatStringToInteger failed, [" + stringValue + "]," + e.toString());
        }

        return intValue;
    }

    /**
     * 返回毫秒时间对应的当月日期
     */
    public static int getDayOfMonth(long timeMillis) {
        // Calendar.getInstance uses the device's default time zone, so the same millis can fall on
        // different days on different devices.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }


    public static void showSoftInput(Context context, EditText et_Edit) {
        LogController.logInfoWithTag(TAG, "showSoftInput()");
        if (context == null || et_Edit == null) {
            LogController.warnWithTag(TAG, "showSoftInput() failed,context is null.");
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            LogController.warnWithTag(TAG, "showSoftInput() failed,InputMethodManager instance is null.");
            return;
        }
        // 得到焦点
        et_Edit.requestFocus();
        // Focus is requested first so the keyboard attaches to this field.
        imm.showSoftInput(et_Edit, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftInput(Context context, View v) {
        LogController.logInfoWithTag(TAG, "hidenSoftInput()");

        if (context == null) {
            LogController.warnWithTag(TAG, "hidenSoftInput() failed,context is null.");
            return;
        }

        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            LogController.warnWithTag(TAG, "hidenSoftInput() failed,InputMethodManager instance is null.");
            return;
        }

        // Uses the window token of the given view, with no flags.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static String getProcessNameByPid(Context context, int pid) {
        LogController.logInfoWithTag(TAG, "getProcessNameByPid() pid = " + pid);

        if (context == null) {
            LogController.warnWithTag(TAG, "getProcessNameByPid() failed,context is null.");
            return "";
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            LogController.warnWithTag(TAG, "getProcessNameByPid() failed,activityManager is null.");
            return "";
        }

        // A null process list, or no process with that pid, returns null, unlike the "" returned
        // above for a missing context or service.
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos == null) {
            return null;
        }

        // Returns the name of the first running process whose pid matches.
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }

        return null;
    }

    public static String formatWithHighLight(String content) {
        LogController.logInfoWithTag(TAG, "formatWithHighLight() text = " + content);

        String result = content;

        if (!TextUtils.isEmpty(content)) {
            // Every "<em>" becomes a font tag with a fixed color and every "</em>" a closing font
            // tag, e.g. "a<em>b</em>" becomes "a<font color=...>b</font>"; closing tags are
            // replaced only when an opening one exists, and null or empty input comes back
            // unchanged.
            if (result.contains("<em>")) {
                result = result.replace("<em>", "<font color=\"#FF5D00\">");
                result = result.replace("</em>", "</font>");
            }
        }

        return result;
    }


    public static boolean isApkDebugable(Context context) {
        LogController.logInfoWithTag(TAG, "isApkDebugable() ");

        if (context == null) {
            LogController.warnWithTag(TAG, "isApkDebugable() failed,context is null.");

            return false;
        }
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Debuggable means the FLAG_DEBUGGABLE bit is set in the application's flags.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            LogController.errorWithTag(TAG, "isApkDebugable() failed, e = " + e.toString());
        }
        return false;
    }


    public static String getAppVersionName() {
        LogController.logInfoWithTag(TAG, "getAppVersionName()");

        try {
            // Any exception during the package lookup, such as the package not being found, ends
            // in "".
            return YGApplication.getInstance().getPackageManager().getPackageInfo(YGApplication.getInstance().getPackageName(), 0).versionName + "";
        } catch (Exception e) {
            LogController.errorWithTag(TAG, "getAppVersionName() failed, e = " + e.toString());
        }
        return "";
    }

    public static int getAppVersionCode() {
        LogController.logInfoWithTag(TAG, "getAppVersionCode()");

        try {
            // Returns 0 when the package lookup throws.
            return YGApplication.getInstance().getPackageManager().getPackageInfo(YGApplication.getInstance().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            LogController.errorWithTag(TAG, "getAppVersionCode() failed, e = " + e.toString());
        }
        return 0;
    }

    /**
     * 获取当前屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        LogController.logInfoWithTag(TAG, "getScreenWidth() ");
        if (context == null) {
            LogController.warnWithTag(TAG, "getScreenWidth() failed,context is null.");
            return 0;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            LogController.errorWithTag(TAG, "getScreenWidth() failed,windowManager is null.");
            return 0;
        }

        Display display = windowManager.getDefaultDisplay();

        // Width in pixels of the default display.
        return display.getWidth();
    }


    /**
     * getNetType below only returns TYPE_NET_WORK_DISABLED, TYPE_WIFI or TYPE_MOBILE.
     */
    public enum NetType {

        TYPE_NET_WORK_DISABLED,
        TYPE_CM_CU_WAP,
        TYPE_CT_WAP,
        TYPE_WIFI,
        TYPE_MOBILE,
    }


    public static NetType getNetType(Context context) {
        LogController.logInfoWithTag(TAG, "getNetType() ");
        if (context == null) {
            LogController.warnWithTag(TAG, "getNetType() failed,context is null.");
            return NetType.TYPE_NET_WORK_DISABLED;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {
                LogController.warnWithTag(TAG, "getNetType() failed,connectivityManager is null.");
                return NetType.TYPE_NET_WORK_DISABLED;
            }

            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or one reported as unavailable, counts as disabled.
            if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                return NetType.TYPE_NET_WORK_DISABLED;
            }

            int nType = activeNetInfo.getType();
            // Wifi and mobile map directly; every other connection type falls through to the wifi
            // value at the end.
            if (nType == ConnectivityManager.TYPE_WIFI) {
                return NetType.TYPE_WIFI;
            }
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                return NetType.TYPE_MOBILE;
            }
        } catch (Exception e) {
            LogController.errorWithTag(TAG, "getNetType() failed, e = " + e.toString());
            return NetType.TYPE_NET_WORK_DISABLED;
        }
        // 其他网络类型按wifi处理
        return NetType.TYPE_WIFI;
    }

    /**
     * 获取当前屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        LogController.logInfoWithTag(TAG, "getScreenHeight() ");
        if (context == null) {
            LogController.warnWithTag(TAG, "getScreenHeight() failed,context is null.");
            return 0;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            LogController.errorWithTag(TAG, "getScreenHeight() failed,windowManager is null.");
            return 0;
        }

        Display display = windowManager.getDefaultDisplay();

        // Height in pixels of the default display.
        return display.getHeight();
    }


    /**
     * 当前网络是否为wifi
     *
     * @return
     */
    public static boolean isWifiConnection(Context context) {
        LogController.logInfoWithTag(TAG, "isWifiConnection() ");
        if (context == null) {
            LogController.warnWithTag(TAG, "isWifiConnection() failed,context is null.");
            return false;
        }

        // True only when the active network's type is wifi; unlike getNetType it does not check
        // availability, and any other type gives false.
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cwjManager == null) {
            LogController.warnWithTag(TAG, "isWifiConnection() failed,cwjManager is null.");
            return false;
        }

        boolean wifi = false;

        NetworkInfo activeNetInfo = cwjManager.getActiveNetworkInfo(); // 先得到当前网络
        activeNetInfo = cwjManager.getActiveNetworkInfo();

        // 下面判断其是否为wifi
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            wifi = true;
        }
        return wifi;

    }

    /**
     * Looks up the platform "status_bar_height" dimension by name and returns its size in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        // 获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        //根据资源ID获取响应的尺寸值
        return context.getResources().getDimensionPixelSize(resourceId);
    }

}
