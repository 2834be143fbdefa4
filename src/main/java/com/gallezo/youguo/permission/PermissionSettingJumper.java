/*
 * Opens a settings screen where the user can change this app's permissions, picking a
 * vendor-specific permission screen by device manufacturer and falling back to the standard app
 * details page. gotoPermissionSetting stores the activity in the static weak reference, returns
 * early unless ActivityRefs reports it alive, then switches on the upper-cased Build.MANUFACTURER.
 * Each vendor method builds an intent with FLAG_ACTIVITY_NEW_TASK and starts it; on any exception
 * it logs the message and calls gotoAppDetails. Some vendor methods are public and take any
 * activity and package name directly.
 */
package com.gallezo.youguo.permission;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.gallezo.youguo.util.LogController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class PermissionSettingJumper {

    /**
     * Tag passed to LogController for every error logged here.
     */
    private static final String TAG = "GotoPermissionSetting";

    /** 厂商：华为 */
    private static final String MANUFACTURER_HUAWEI = "HUAWEI";

    /** 厂商：魅族 */
    private static final String MANUFACTURER_MEIZU = "MEIZU";

    /** 厂商：小米 */
    private static final String MANUFACTURER_XIAOMI = "XIAOMI";

    /** 厂商：OPPO */
    private static final String MANUFACTURER_OPPO = "OPPO";

    /**
     * Sent as the package extra to the vendor screens; gotoAppDetails instead builds its URI from
     * the activity's own getPackageName().
     */
    private static String PACKAGE_NAME = "com.gallezo.youguo";

    /**
     * Replaced on every gotoPermissionSetting call; held weakly so this static field does not by
     * itself keep a destroyed activity reachable.
     */
    private static WeakReference<Activity> activityRef;

    /** 按系统版本跳转至应用详情 */
    private static void openAppDetailSettings(Activity activity) {
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 9 the details screen is reached by action plus a package: URI; otherwise the
        // settings app's InstalledAppDetails class is targeted by name, with the package passed as
        // an extra.
        if (sdkInt >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (sdkInt <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(intent);
    }

    public static void gotoPermissionSetting(Activity activity) {
        // Each call overwrites the previous reference.
        activityRef = new WeakReference(activity);

        Activity activityAlive = null;
        activityAlive = ActivityRefs.getAliveActivity(activityRef);
        // A null or finishing activity ends the call without opening any screen.
        if (activityAlive == null) {
            return;
        }

        // Upper-casing lets a mixed-case manufacturer string still equal one of the upper-case
        // constants; any unmatched value takes the default app details path.
        String manufacturer = android.os.Build.MANUFACTURER.toUpperCase();
        switch (manufacturer) {
            case MANUFACTURER_HUAWEI:
                gotoHuaweiPermission(activityRef.get(), PACKAGE_NAME);
                break;
            case MANUFACTURER_MEIZU:
                gotoMeizuPermission(activityRef.get(), PACKAGE_NAME);
                break;
            case MANUFACTURER_OPPO:
                gotoOppoPermission(activityRef.get(), PACKAGE_NAME);
                break;
            case MANUFACTURER_XIAOMI:
                gotoXiaomiPermission(activityRef.get(), PACKAGE_NAME);
                break;
            default:
                gotoAppDetails(activityRef.get());
                break;
        }
    }

    private static void gotoXiaomiPermission(Activity act, String packageName) {
        try {
            // A null result (property read failed) or any value other than V6 to V9 falls to the
            // else branch and the app details page.
            String rom = getMiuiVersionName();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // V6/V7 and V8/V9 share the action and the extra_pkgname extra but target different
            // editor activity classes.
            if ("V6".equals(rom) || "V7".equals(rom)) {
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", packageName);
                act.startActivity(intent);
            } else if ("V8".equals(rom) || "V9".equals(rom)) {
                //MIUI 8/9
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", packageName);
                act.startActivity(intent);
            } else {
                gotoAppDetails(act);
            }

        } catch (Exception e) {
            // Any failure, including no activity matching the intent on this device, is logged and
            // replaced by the app details page.
            LogController.errorWithTag(TAG, e.getMessage());
            gotoAppDetails(act);
        }

    }

    private static void gotoHuaweiPermission(Activity act, String packageName) {
        try {
            // Targets a fixed system activity by explicit component, passing the package under the
            // "packageName" extra.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", packageName);
            ComponentName comp =
                    new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            intent.setComponent(comp);
            act.startActivity(intent);
        } catch (Exception e) {
            LogController.errorWithTag(TAG, e.getMessage());
            gotoAppDetails(act);
        }
    }

    public static void gotoAccessLockSettings(Activity context, String packageName) {
        try {
            String mAction = "android.intent.action.MAIN";
            // The component class uses the binary name of a nested class, with $ separating outer
            // and inner class.
            Intent mIntent = new Intent(mAction);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("packageName", packageName);
            ComponentName comp = new ComponentName("com.android.settings",
                    "com.android.settings.Settings$AccessLockSummaryActivity");
            mIntent.setComponent(comp);
            context.startActivity(mIntent);

        } catch (Exception e) {
            LogController.errorWithTag(TAG, e.getMessage());
            gotoAppDetails(context);
        }
    }

    public static void gotoLetvPermission(Activity context, String packageName) {
        try {
            // Same shape as the other explicit-component methods: fixed package and class, package
            // name under "packageName".
            Intent mIntent = new Intent();
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("packageName", packageName);
            ComponentName comp =
                    new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps");
            mIntent.setComponent(comp);
            context.startActivity(mIntent);

        } catch (Exception e) {
            LogController.errorWithTag(TAG, e.getMessage());
            gotoAppDetails(context);
        }
    }

    private static void gotoMeizuPermission(Activity act, String packageName) {
        try {
            // Unlike the other vendor methods this one has no component; it resolves by action and
            // the default category, so any activity declaring both can handle it.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", packageName);
            act.startActivity(intent);
        } catch (Exception e) {
            LogController.errorWithTag(TAG, e.getMessage());
            gotoAppDetails(act);
        }

    }

    public static void gotoOppoPermission(Activity context, String packageName) {
        try {
            // Public, so callers may open this screen directly without the manufacturer check.
            Intent mIntent = new Intent();
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.putExtra("packageName", packageName);
            ComponentName comp = new ComponentName("com.color.safecenter",
                    "com.color.safecenter.permission.PermissionManagerActivity");
            mIntent.setComponent(comp);
            context.startActivity(mIntent);

        } catch (Exception e) {
            LogController.errorWithTag(TAG, e.getMessage());
            gotoAppDetails(context);
        }
    }

    private static void gotoSonyPermission(Activity act, String packageName) {
        try {
            // Explicit component with the package under "packageName"; failure falls back to app
            // details like the others.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", packageName);
            ComponentName comp =
                    new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
            intent.setComponent(comp);
            act.startActivity(intent);
        } catch (Exception e) {
            LogController.errorWithTag(TAG, e.getMessage());
            gotoAppDetails(act);
        }

    }

    /** 跳转至应用详情 */
    private static void gotoAppDetails(Activity act) {
        // Last fallback for every other method here; if this start also fails the error is only
        // logged and no screen opens.
        try {
            // Example: a package named com.gallezo.youguo gives the URI package:com.gallezo.youguo.
            Uri packageURI = Uri.parse("package:" + act.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            act.startActivity(intent);
        } catch (Exception e) {
            LogController.errorWithTag(TAG, e.getMessage());
        }
    }

    /**
     * 获取miui版本号
     */
    private static String getMiuiVersionName() {
        // Runs the getprop command for the ROM version property and returns the first line it
        // prints, or null when reading the process output throws IOException.
        BufferedReader reader = null;
        try {
            String line;
            reader = new BufferedReader(new InputStreamReader(
                    Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name").getInputStream()), 1024);
            line = reader.readLine();
            reader.close();
            return line;
        } catch (IOException e) {
            LogController.errorWithTag(TAG, e.getMessage());
        } finally {
            // The finally close also covers the path where readLine threw before the close above
            // ran.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogController.errorWithTag(TAG, e.getMessage());
                }
            }
        }
        return null;
    }

}
