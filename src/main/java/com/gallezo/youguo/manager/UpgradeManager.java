/*
 * Checks the server for a newer app version and leads the user to an upgrade, either by installing
 * a cached or freshly downloaded APK or by opening the update URL outside the app. checkUpdate
 * sends the request, and handleUpdateEntity decides whether an update is needed and looks for a
 * cached APK whose MD5 matches. Without one, handleCachedDownload may start a Wi-Fi-only
 * background download through startAutoDownloadThread, or it falls back to showOnlineUpgrade.
 * Entity type 1 selects non-cancelable compulsory dialogs; any other type gets dismissible ones.
 * MD5 mismatches are counted per version in ConfigManager, and a count of 2, or a missing MD5,
 * skips downloading in favour of the online dialog.
 */
package com.gallezo.youguo.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.config.ConfigConstants;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.download.DownloadCallback;
import com.gallezo.youguo.entity.common.VersionUpdateEntity;
import com.gallezo.youguo.net.HttpTransformer;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.common.CheckVersionRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.Md5Utils;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.widget.YGDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class UpgradeManager {

    private static final String TAG = "YGUpgradeManager";
    /**
     * Config key under which handleUpdateEntity stores the server's version name once an update is
     * judged necessary.
     */
    public static final String LAST_APP_VER_KEY = "LAST_APP_VER";
    /**
     * Request code passed to startActivityForResult when the unknown-sources settings screen is
     * opened, so the hosting activity can recognise that result.
     */
    public static final int REQUEST_CODE_UNKNOWN_SOURCES = 0x80;

    private BaseActivity activity;
    /**
     * Sends the version-check request in checkUpdate.
     */
    private RequestManager requester;
    /**
     * When false, handleCachedDownload never starts a background download and always falls back to
     * the online dialog.
     */
    private boolean autoDownload = false;
    /**
     * Receives every outcome. Its data argument varies by path: the entity, the verified File, the
     * version string, or null after a background download.
     */
    private UpdateCallback callback;
    /**
     * Working copy of the persisted per-version MD5 failure count. handleUpdateEntity loads it,
     * and handleCachedDownload increments it and writes it back, so the two must run in that
     * order.
     */
    private int md5FailCount = 0;

    public UpgradeManager(BaseActivity activity, boolean autoDownload, UpdateCallback updateCallback) {
        this.activity = activity;
        this.autoDownload = autoDownload;
        this.md5FailCount = 0;
        this.requester = new RequestManager();
        this.callback = updateCallback;
    }

    //找有效的缓存文件
    private File findValidCachedFile(String md5, String url, String version) {
        // StorageManager maps the URL to the expected APK location; the file may not exist yet.
        File file = StorageManager.getInstance().getApkFile(url);
        if (null != file && file.exists() && file.isFile()) {
            if (Md5Utils.checkFileMd5(file, md5)) {
                return file;
            }
            //md5检验失败就删除该文件
            LogController.logInfoWithTag(TAG, "checkRspAndUpdate()  checkFileMD5 failed !");
            // A mismatched file is deleted so that later checks cannot keep picking it up as a
            // valid cache.
            file.delete();

            //checkFailCount并存蓄下来,达到2次就直接在线更新
            md5FailCount = ConfigManager.getInstance().getInt(ConfigConstants.md5FailedKey(version), 0) + 1;
            ConfigManager.getInstance().putInt(ConfigConstants.md5FailedKey(version), md5FailCount);
        }
        // Returns null both when no file exists and when the MD5 check failed; callers cannot tell
        // these apart.
        return null;
    }

    /**
     * Returns false when no update is offered and true when some upgrade path was started. The
     * failure branches report through the callback before returning.
     */
    private boolean handleUpdateEntity(VersionUpdateEntity entity) {
        LogController.logInfoWithTag(TAG, "checkRspAndUpdate() " + entity);
        if (null == entity || !entity.isEffective()) {
            LogController.warnWithTag(TAG, "checkRspAndUpdate() failed,data is invalid," + entity);
            if (null != callback) {
                callback.onUpdateResult(false, "返回结果无效,版本号或者链接为空", null, entity);
            }
            return false;
        }

        final String version = entity.getVersionName();

        int type = entity.getType();

        final boolean isCleanCache = entity.isCleanCache();
        String desc = entity.getDesc();
        final String url = entity.getUrl();
        String md5 = entity.getFileMd5();
        int patchVersion = entity.getAppVersionCode();
        // The running app's version name and code are compared with the server's version name and
        // app version code.
        boolean normalNeeded = isNormalUpdateNeeded(YGApplication.getInstance().getVersionName(), YGApplication.getInstance().getVersionCode(), version, patchVersion);
        if (!normalNeeded) {
            LogController.logInfoWithTag(TAG, "checkRspAndUpdate() isNeedNormalUpdate false.");
            if (null != callback) {
                callback.onUpdateResult(false, "已经是最新版本了", null, entity);
            }
            return false;
        }
        // The server version is recorded only after the version check passes, so the key holds the
        // most recent version that actually triggered an upgrade.
        ConfigManager.getInstance().putString(LAST_APP_VER_KEY, version);

        // This also deletes a mismatched cache and bumps the stored failure count, which the else
        // branch below reads back.
        File validCachedFile = findValidCachedFile(md5, url, version);
        //有效的缓存文件不为空的话，就弹出更新dialog
        if (null != validCachedFile && validCachedFile.exists() && validCachedFile.isFile()) {
            YGDialog upgradeDialog = null;
            // Type 1 means a compulsory upgrade, which uses a dialog without a cancel button.
            if (1 == type) {
                upgradeDialog = showNewCompulsoryUpgradeDialog(validCachedFile.getPath(), desc, isCleanCache);
            } else {
                upgradeDialog = showAutoOrdinaryUpgradeDialog(validCachedFile.getPath(), desc, isCleanCache);
            }
            if (null != callback) {
                callback.onUpdateResult(true, "", upgradeDialog, entity);
            }
        } else {
            //获取下载校验失败的次数，达到2次就不下载了，直接在线更新
            md5FailCount = ConfigManager.getInstance().getInt(ConfigConstants.md5FailedKey(version), 0);
            LogController.logInfoWithTag(TAG, "checkRspAndUpdate()  autoDownLoadMD5CheckFailedCount = " + md5FailCount);
            // Without an MD5 a download can never be verified, and after two failed verifications
            // retrying is pointless, so both cases go straight to the online dialog.
            if (TextUtils.isEmpty(md5) || md5FailCount >= 2) {
                LogController.warnWithTag(TAG, "checkRspAndUpdate() file md5 is empty or checked md5 in downloadfile  failed more than 5.");
                showOnlineUpgrade( type, url, desc, isCleanCache, version);
                return true;
            } else {
                handleCachedDownload(type, url, md5, version,desc,isCleanCache);
            }
        }

        return true;
    }


    /**
     * 自动升级（普通版本，跳转链接升级）
     */
    private YGDialog createAutoOrdinarySpecialUpgradeDialog(final String date, final String desc, final boolean isCleanCache, final String url) {
        LogController.logInfoWithTag(TAG, "createAutoOrdinarySpeciaUpgradeDialog() date = " + date + ",description = " + desc + ",isCleanCache = " + isCleanCache + ",url = " + url);
        YGDialog.Builder builder = new YGDialog.Builder(activity);
        String updateText = "【更新时间】:" + date + "\r\n" + "【更新描述】:" + desc;

        YGDialog upgradeDialog = builder.
                setTitle("版本升级").
                setMessage(updateText, Gravity.LEFT).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Services are reinitialised before navigation when the server asked
                            // for the cache to be cleaned.
                            if (isCleanCache) {
                                YGApplication.getInstance().initAppServices();
                            }
                            //http(s)链接外部打开，否则走路由跳转
                            Uri uri = Uri.parse(url);
                            if (null != uri && (uri.getScheme().equalsIgnoreCase("http")
                                    || uri.getScheme().equalsIgnoreCase("https"))) {
                                PageNavigator.openWebViewOutApp(activity, url, null);
                            } else {
                                RouteManager.openUrl(activity, url);
                            }
                        } catch (Exception e) {
                            LogController.errorWithTag(TAG, "auto ordinary special upgrade failed, " + e.toString());
                        }
                        dialog.dismiss();
                    }
                }).
                create();
        return upgradeDialog;
    }

    // 显示自动升级（普通版本提示用户升级）
    private YGDialog showAutoOrdinaryUpgradeDialog(final String filePath, final String description, final boolean isCleanCache) {
        LogController.logInfoWithTag(TAG, "showAutoOrdinaryUpgradeDialog() filePath = " + filePath);
        YGDialog.Builder builder = new YGDialog.Builder(activity);
        YGDialog upgradeDialog = builder.
                setTitle("版本升级").
                setMessage(description, Gravity.LEFT).
                setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // installApk may return early on Android O and above to request the
                            // unknown-sources permission; in that case nothing is installed, but
                            // the dialog still closes.
                            installApk(activity, filePath);
                            // Services are reinitialised only after the install intent was
                            // started, because an exception from installApk skips this step.
                            if (isCleanCache) {
                                YGApplication.getInstance().initAppServices();
                            }
                        } catch (Exception e) {
                            LogController.errorWithTag(TAG, "auto ordinary upgrade failed, " + e.toString());
                        }
                        dialog.dismiss();
                    }
                }).
                create();
        return upgradeDialog;
    }

        /**
     * 自动升级（强制版本，跳转链接升级）
     */
    private YGDialog createNewCompulsorySpecialUpgradeDialog(final String date, final String desc, final boolean isCleanCache, final String url) {
        LogController.logInfoWithTag(TAG, "createNewCompulsorySpeciaUpgradeDialog() date = " + date + ",description = " + desc + ",isCleanCache = " + isCleanCache + ",url = " + url);
        YGDialog.Builder builder = new YGDialog.Builder(activity);
        String updateText = "【更新时间】:" + date + "\r\n" + "【更新描述】:" + desc;

        YGDialog upgradeDialog = builder.
                setTitle("版本升级").
                setMessage(updateText, Gravity.LEFT).
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (isCleanCache) {
                                YGApplication.getInstance().initAppServices();
                            }
                            //http(s)链接外部打开，否则走路由跳转
                            Uri uri = Uri.parse(url);
                            if (null != uri && (uri.getScheme().equalsIgnoreCase("http")
                                    || uri.getScheme().equalsIgnoreCase("https"))) {
                                PageNavigator.openWebViewOutApp(activity, url, null);
                            } else {
                                RouteManager.openUrl(activity, url);
                            }
                            // Finishing sits inside the try, so if navigation throws, the activity
                            // stays open and only the error is logged.
                            activity.finish();
                        } catch (Exception e) {
                            LogController.errorWithTag(TAG, "auto compulsory special upgrade failed, " + e.toString());
                        }
                        dialog.dismiss();
                    }
                }).
                setCancelable(false). // 不可取消
                create();
        return upgradeDialog;
    }

    // 显示自动升级。（含强制版本提示用户升级）
    private YGDialog showNewCompulsoryUpgradeDialog(final String filePath, final String description, final boolean isCleanCache) {
        LogController.logInfoWithTag(TAG, "showNewCompulsoryUpgradeDialog() filePath = " + filePath);
        YGDialog.Builder builder = new YGDialog.Builder(activity);
        YGDialog upgradeDialog = builder.
                setTitle("版本升级").
                setMessage(description, Gravity.LEFT).
                setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            installApk(activity, filePath);
                            if (isCleanCache) {
                                YGApplication.getInstance().initAppServices();
                            }
                        } catch (Exception e) {
                            LogController.errorWithTag(TAG, "auto compulsory upgrade failed, " + e.toString());
                        }
                        dialog.dismiss();
                    }
                }).
                setCancelable(false). // 不可取消
                create();
        return upgradeDialog;
    }


 /**
     * 在线升级（强制版本提示用户升级）
     */
    private YGDialog showOnlineCompulsoryUpgradeDialog(final String url, final String description, final boolean isCleanCache) {
        LogController.logInfoWithTag(TAG, "showOnlineCompulsoryUpgradeDialog() url = " + url);
        YGDialog.Builder builder = new YGDialog.Builder(activity);
        YGDialog upgradeDialog = builder.
                setTitle("版本升级").
                setMessage(description, Gravity.LEFT).
                setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Dismissing and finishing follow the browser launch inside the try.
                            // If the launch throws, the non-cancelable dialog stays on screen and
                            // the user can tap again.
                            openUrlInBrowser(activity, url);
                            dialog.dismiss();
                            activity.finish();
                            if (isCleanCache) {
                                YGApplication.getInstance().initAppServices();
                            }
                        } catch (Exception e) {
                            LogController.errorWithTag(TAG, "online compulsory upgrade failed, " + e.toString());
                        }
                    }
                }).
                setCancelable(false).
                create();
        return upgradeDialog;
    }

    // 显示在线升级（普通版本提示用户升级）
    private YGDialog showOnlineOrdinaryUpgradeDialog(final String url, final String description, final boolean isCleanCache) {
        LogController.logInfoWithTag(TAG, "showOnlineOrdinaryUpgradeDialog() url = " + url);
        YGDialog.Builder builder = new YGDialog.Builder(activity);
        YGDialog upgradeDialog = builder.
                setTitle("版本升级").
                setMessage(description, Gravity.LEFT).
                setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            openUrlInBrowser(activity, url);
                            if (isCleanCache) {
                                YGApplication.getInstance().initAppServices();
                            }
                        } catch (Exception e) {
                            LogController.errorWithTag(TAG, "online ordinary upgrade failed, " + e.toString());
                        }
                        dialog.dismiss();
                    }
                }).
                create();
        return upgradeDialog;
    }

    /**
     * Checks the APK again at the cached location. If it is missing or fails MD5, the method
     * downloads when that is allowed; otherwise it shows the online dialog.
     */
    private void handleCachedDownload(int type, String url, String md5, String version,String desc,boolean cleanCache) {
        LogController.logInfoWithTag(TAG, "doBackgroundUpload()");
        File file = StorageManager.getInstance().getApkFile(url);
        LogController.logInfoWithTag(TAG, "checkRspAndUpdate()  downLoadFileFromCache : " + url);
        if (null != file && file.exists() && file.isFile()) {
            // A matching MD5 here shows the install dialog directly; a mismatch deletes the file
            // and counts one more failure.
            if (!Md5Utils.checkFileMd5(file, md5)) {
                //md5检验失败就删除该文件
                LogController.logInfoWithTag(TAG, "checkRspAndUpdate()  checkFileMD5 failed !");
                file.delete();
                //checkFailCount并存蓄下来,达到2次就直接在线更新
                md5FailCount++;
                ConfigManager.getInstance().putInt(ConfigConstants.md5FailedKey(version), md5FailCount);
                //如果允许自动更新，再走后台下载
                if (autoDownload) {
                    // 从服务器下载

                    startAutoDownloadThread(version, url, md5, type, desc, cleanCache);
                } else {
                    //否则就在线更新
                    showOnlineUpgrade( type, url, desc, cleanCache, version);
                }

            } else {
                LogController.logInfoWithTag(TAG, "checkRspAndUpdate()  checkFileMD5 succeed !");
                YGDialog upgradeDialog = null;
                if (1 == type) {
                    // 更新并强制
                    upgradeDialog = showNewCompulsoryUpgradeDialog(file.getPath(), desc, cleanCache);
                } else {
                    //普通更新
                    upgradeDialog = showAutoOrdinaryUpgradeDialog(file.getPath(), desc, cleanCache);
                }
                if (null != callback) {
                    // Unlike handleUpdateEntity, which passes the entity, this success path passes
                    // the verified File as the callback data.
                    callback.onUpdateResult(true, "", upgradeDialog, file);
                }
            }
        } else {
            //File 为空 则检查是否是wifi环境
            if (autoDownload && CommonUtils.isWifiConnection(activity)) {
                // 从服务器下载
                startAutoDownloadThread(version, url, md5, type, desc, cleanCache);
            } else {
                //否则就在线更新
                showOnlineUpgrade(type, url, desc, cleanCache, version);
            }

        }
    }

    /**
     * Picks the compulsory or ordinary online dialog by type and reports it, passing the version
     * string as the callback data.
     */
    private void showOnlineUpgrade(int type, String url, String desc, boolean cleanCache, String version) {
        LogController.logInfoWithTag(TAG, "doOnlineUpload()");
        YGDialog upgradeDialog = null;
        if (1 == type) {
            // 更新并强制
            upgradeDialog = showOnlineCompulsoryUpgradeDialog(url, desc, cleanCache);
        } else {
            //普通更新
            upgradeDialog = showOnlineOrdinaryUpgradeDialog(url, desc, cleanCache);
        }
        if (null != callback) {
            callback.onUpdateResult(true, "", upgradeDialog, version);
        }
    }

    /**
     * PackageManager.canRequestPackageInstalls only exists from Android O, hence the API
     * annotation; a null context counts as not allowed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean canInstallUnknownApps(Context context) {
        if (null == context) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        return pm.canRequestPackageInstalls();
    }

    /**
     * Decides whether a normal update is needed. A greater server version name is always enough.
     * An equal name also qualifies when the server's code exceeds the running app's version code
     * and the host type is TEST; for example, local 2.1.0/105 against server 2.1.0/106 upgrades
     * only on the test host.
     */
    private static boolean isNormalUpdateNeeded(String deviceId, int localAppBuild, String serverAppVer, int serverAppBuild) {
        LogController.logInfoWithTag(TAG, "isNeedNormalUpdate() local[" + deviceId + "," + localAppBuild + "] remote[" + serverAppVer + "," + serverAppBuild + "]");
        // Empty version names cannot be compared, so no update is reported.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(serverAppVer)) {
            LogController.warnWithTag(TAG, "isNeedNormalUpdate() check failed, params is invalid.");
            return false;
        }

        // 如果新版本串大于老版本串,直接升级
        if (isVersionGreater(serverAppVer, deviceId)) {
            return true;
        }

        // 新版本等于老版本,且新build大于本地build
        if (!deviceId.equals(serverAppVer)
                || serverAppBuild <= YGApplication.getInstance().getVersionCode()) {
            return false;
        }

        //仅测试环境才需要升级
        if (YGApplication.getInstance().getHostType() != HostManager.HostType.TEST) {
            return false;
        }

        return true;
    }

    /**
     * Returns true only when the server's build is newer but its version name is not greater than
     * the local one, and the patch target matches. A non-empty patchVersion must equal the local
     * version name; when patchVersion is empty, a positive patchBuild above the local build is
     * required.
     */
    private static boolean isSpecialUpdateNeeded(String deviceId, int localAppBuild, String serverAppVer, int serverAppBuild, String patchVersion, int patchBuild) {
        LogController.logInfoWithTag(TAG, "isNeedSpecialUpdate() local[" + deviceId + "," + localAppBuild + "] remote[" + serverAppVer + "," + serverAppBuild + "] special[" + patchVersion + "," + patchBuild + "]");
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(serverAppVer)) {
            LogController.warnWithTag(TAG, "isNeedSpecialUpdate() check failed, params is invalid.");
            return false;
        }

        //远端build <= 本地
        boolean isPatchNeed = false;
        // A server build at or below the local build never needs a patch, whatever the version
        // strings say.
        if (serverAppBuild <= localAppBuild) {
            return isPatchNeed;
        }


        //要升级版本号大于本地版本号
        if (isVersionGreater(serverAppVer, deviceId)) {
            return isPatchNeed;
        }
        if (!TextUtils.isEmpty(patchVersion) && deviceId.equals(patchVersion)) {
            return !isPatchNeed;
        } else if (TextUtils.isEmpty(patchVersion) && patchBuild > 0 && patchBuild > localAppBuild) {
            return !isPatchNeed;
        }
        return isPatchNeed;
    }

    /**
     * Compares dotted version strings segment by segment over the first four segments. The first
     * unequal segment decides, and a missing or unparsable segment counts as -1. For example,
     * 1.10.0 against 1.9.3 is greater because 10 is above 9; 1.2 against 1.2.0 is not, because -1
     * is below 0.
     */
    private static boolean isVersionGreater(String newVerStr, String oldVerStr) {
        LogController.logInfoWithTag(TAG, "isVersionStrBigThanCompare() sourceVersion = " + newVerStr + ", destVersion = " + oldVerStr);
        // Equal strings, or strings without a dot such as 2 against 1.0, are never greater.
        if (TextUtils.isEmpty(newVerStr) || TextUtils.isEmpty(oldVerStr)
                || newVerStr.equals(oldVerStr) || !newVerStr.contains(".")
                || !oldVerStr.contains(".")) {
            return false;
        }
        // The limit of -1 keeps trailing empty segments, so 1.2. becomes three parts, and the last
        // one parses to the fallback -1.
        List<String> listSourceVersion = Arrays.asList(newVerStr.split("\\.", -1));
        List<String> listDestVersion = Arrays.asList(oldVerStr.split("\\.", -1));
        boolean isSourceVersionBigThan = false;
        // Segments beyond the fourth are ignored, so 1.2.3.4.5 is not greater than 1.2.3.4.1.
        int listSize = 4;
        for (int i = 0; i < listSize; i++) {
            int iDestItem = -1;
            if (i < listDestVersion.size()) {
                iDestItem = CommonUtils.formatStringToInteger(listDestVersion.get(i), -1);
            }
            int iSourceItem = -1;
            if (i < listSourceVersion.size()) {
                iSourceItem = CommonUtils.formatStringToInteger(listSourceVersion.get(i), -1);
            }
            if (iSourceItem > iDestItem) {
                isSourceVersionBigThan = true;
            }
            // Stops at the first differing segment; the flag set just above then holds the result.
            // Equal segments go on to the next position.
            if (iSourceItem != iDestItem) {
                break;
            }
        }
        return isSourceVersionBigThan;
    }


    //后台下载
    private void startAutoDownloadThread(final String appVer, String url, final String md5, final int type,
                                         final String desc, final boolean isCleanCache) {
        LogController.logInfoWithTag(TAG, "startAutoDownLoadThread()  url : " + url);

        // 已有MD5一致的文件则不再下载
        File file = StorageManager.getInstance().getApkFile(url);
        // A matching file already on disk means nothing is downloaded, and no dialog or callback
        // is produced either.
        if (null != file && file.exists() && file.isFile()
                && Md5Utils.checkFileMd5(file, md5)) {
            return;
        }

        //非wifi不下载
        boolean isWifiConnected = CommonUtils.isWifiConnection(activity);
        // Downloads run only on Wi-Fi; otherwise the method returns silently without falling back
        // to the online dialog.
        if (!isWifiConnected) {
            return;
        }
        HttpTransformer.download(url, StorageManager.getInstance().getApkFileDownloadRootPath(),
                StorageManager.getInstance().getApkFileName(url) + ".tmp", new DownloadCallback() {
                    @Override
                    public void onStart(String url, String message) {
                        LogController.warnWithTag(TAG, "startAutoDownLoadThread()  onFailed ," + message);
                    }

                    @Override
                    public void onProgress(String url, long dlBytes, long totalBytes, boolean isFinished) {
                        if (isFinished) {
                            LogController.logInfoWithTag(TAG, "startAutoDownLoadThread()  onProcessChange -- isFinished");
                        }
                    }

                    @Override
                    public void onFinish(String url, File file) throws IOException {
                        LogController.warnWithTag(TAG, "onSuccess()  onSuccess ," + ((null != file) ? file.getPath() : " file is null"));
                        if (null == file || !file.exists() || !file.isFile()) {
                            LogController.warnWithTag(TAG, "onSuccess()  but file is invalid .");
                            return;
                        }
                        //检查MD5
                        if (TextUtils.isEmpty(md5) || !Md5Utils.checkFileMd5(file, md5)) {
                            LogController.warnWithTag(TAG, "onSuccess()  but  check md5 failed !");
                            //checkFailCount并存蓄下来,达到2次就直接在线更新
                            int failCount = ConfigManager.getInstance().getInt(ConfigConstants.md5FailedKey(appVer), 0) + 1;
                            ConfigManager.getInstance().putInt(ConfigConstants.md5FailedKey(appVer), failCount);
                            return;
                        }
                        //MD5 校验成功以后，重命名文件
                        String realPath = file.getPath().replace(".tmp", "");
                        File newFile = new File(realPath);
                        file.renameTo(newFile);

                        LogController.logInfoWithTag(TAG, "onSuccess()  and  check md5 succeed. file = " + newFile.getPath());
                        YGDialog upgradeDialog = null;
                        if (1 == type) {
                            // 更新并强制
                            upgradeDialog = showNewCompulsoryUpgradeDialog(realPath, desc, isCleanCache);
                        } else {
                            //普通更新
                            upgradeDialog = showAutoOrdinaryUpgradeDialog(realPath, desc, isCleanCache);
                        }
                        if (null != callback) {
                            // The callback data is null on this path, unlike the other success
                            // callbacks.
                            callback.onUpdateResult(true, "", upgradeDialog, null);
                        }
                    }
                });
    }

    /**
     * Single callback for every outcome. isNeedUpdate is false for errors and when no update
     * applies; dialog is null whenever no upgrade UI was built.
     */
    public interface UpdateCallback {
        void onUpdateResult(boolean isNeedUpdate, String msg, YGDialog dialog, Object data);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings(Context context) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, REQUEST_CODE_UNKNOWN_SOURCES);
    }


    /**
     * Starts an ACTION_VIEW intent for the URL; exceptions such as no matching activity reach the
     * dialog handlers that call this.
     */
    public void openUrlInBrowser(Context context, String url) throws Exception {
        Intent intent;
        Uri uri = Uri.parse(url);

        intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Builds an ACTION_VIEW intent with the APK MIME type. On API 24 and above the file is exposed
     * through a FileProvider content URI with read permission granted; below that, a file URI is
     * used.
     */
    public void installApk(Context context, String filePath) throws Exception {
        LogController.errorWithTag(TAG, "openSystemAPKSetupPage () filePath =" + filePath);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if(Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(filePath);
            // The authority is the package name plus .fileprovider, so the manifest's provider
            // must declare that same authority.
            Uri uri = FileProvider.getUriForFile(context,context.getPackageName() + ".fileprovider",file);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 先判断，是否具有安装未知应用权限
                if (!canInstallUnknownApps(context)) {
                    // 跳转到允许安装未知应用的设置页
                    openUnknownSourcesSettings(context);
                    return;
                }
            }
        }else{
            // NEW_TASK is added only on the legacy path, where the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Entry point for the whole flow. With no network it reports failure at once; otherwise the
     * server response is handed to handleUpdateEntity.
     */
    public void checkUpdate() {
        //没有网络就直接提示不通畅
        if (CommonUtils.getNetType(activity) == CommonUtils.NetType.TYPE_NET_WORK_DISABLED) {
            if (null != callback) {
                callback.onUpdateResult(false, "网络不通畅，请点击重试", null, null);
            }
        } else {
            requester.requestCheckVersion(new RequestManager.RequestCallback<CheckVersionRsp>() {

                @Override
                public void onError(int requestId, String errMsg, Object extra) {

                }

                @Override
                public void onSuccess(ApiRequest request, ApiResult<CheckVersionRsp> result, boolean isExpire, Object extra) {
                    // A success without data returns silently, so the callback is not invoked in
                    // this case.
                    if (null == result || null == result.getData()) {
                        return;
                    }
                    handleUpdateEntity(result.getData().getVersionUpdateEntity());
                }

                @Override
                public void onCompleted() {

                }
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(int statusCode, int requestId, String errMsg, Object extra) {
                    // The server's error message is preferred; a generic retry message is used
                    // only when it is empty.
                    if(!TextUtils.isEmpty(errMsg)){
                        if (null != callback) {
                            callback.onUpdateResult(false, errMsg, null, null);
                        }
                        return;
                    }
                    if (null != callback) {
                        callback.onUpdateResult(false, "请求失败,请稍后尝试", null, null);
                    }
                }
            });
        }
    }
}
