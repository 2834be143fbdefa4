/*
 * Resolves where the app keeps its files on disk: downloaded APKs, logs, cached images and
 * portrait images go under the app-specific external files directory, and saved pictures go into
 * the public DCIM area of external storage. Callers take the shared instance from getInstance and
 * ask it for a path or a File. The image getters create the parent directory before returning,
 * while the APK and log getters only resolve a path. When the external files directory is
 * unavailable, the root getters return an empty string instead of null.
 */
package com.gallezo.youguo.manager;

import android.os.Environment;
import android.text.TextUtils;

import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.Md5Utils;

import java.io.File;

public class StorageManager {

    private static final String LOG_TAG = "YGStorageManager";

    // Images
    private static final String APP_DIR_NAME = "youguo";
    private static final String IMAGES_DIR_NAME = "images";

    private static final String PORTRAIT_DIR_NAME = "portrait_images";

    // apk
    private static final String APK_DIR_NAME = "apk";

    // log
    private static final String LOG_DIR_NAME = "log";

    /**
     * Created lazily by the first getInstance call and reused afterwards; the class keeps no other
     * state.
     */
    private static StorageManager instance;

    private StorageManager() {

    }

    public static StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    private File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 应用外部文件目录/apk
     */
    public String getApkFileDownloadRootPath() {
        // getExternalFilesDir returns null when shared storage is unavailable, so the path stays
        // empty in that case.
        File file = YGApplication.getInstance().getExternalFilesDir(new File(APK_DIR_NAME).getAbsolutePath());
        String apkDownloadPath = "";
        if (file != null) {
            apkDownloadPath = file.getAbsolutePath();
        }

        LogController.logInfoWithTag(LOG_TAG, "getApkFileDownloadRootPath() apkDownloadPath= " + apkDownloadPath);

        return apkDownloadPath;
    }

    public File getApkFile(String url) {
        // The file name is derived from the url, so the same url maps to the same file, and a
        // finished download can be found again by its url.
        File apkFile = new File(getApkFileDownloadRootPath() + File.separator + getApkFileName(url));
        return apkFile;
    }

    public String getApkFileName(String url) {
        // A null or empty url is returned unchanged instead of being hashed.
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        return Md5Utils.getStringMd5(url) + ".apk";
    }

    /**
     * 应用外部文件目录/log
     */
    public String getLogFileRootPath() {
        File file = YGApplication.getInstance().getExternalFilesDir(new File(LOG_DIR_NAME).getAbsolutePath());
        String logSavePath = "";
        if (file != null) {
            logSavePath = file.getAbsolutePath();
        }
        LogController.logInfoWithTag(LOG_TAG, "getLogFileRootPath() logSavePath= " + logSavePath);
        return logSavePath;
    }

    private String getImagesRootPath() {
        File file = YGApplication.getInstance().getExternalFilesDir(new File(IMAGES_DIR_NAME).getAbsolutePath());
        return file != null ? file.getAbsolutePath() : "";
    }

    /**
     * 应用外部文件目录/images/xxx
     */
    public File getImageFile(String imageName) {
        File dir = new File(getImagesRootPath());
        // The directory is created first so the caller can write to the returned File straight
        // away; the result of mkdirs is not checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir + File.separator + imageName);
    }

    /**
     * SD卡/DCIM/youguo/images/xxx
     */
    public File getDcimImageFile(String imageName) {
        String picturePathImages = Environment.DIRECTORY_DCIM + File.separator + APP_DIR_NAME + File.separator + IMAGES_DIR_NAME;
        File externalDir = getExternalStorageDir();
        // With DIRECTORY_DCIM this gives, for example, <external storage>/DCIM/youguo/images, so
        // an image named a.jpg ends up at <external storage>/DCIM/youguo/images/a.jpg.
        String absolutePath = externalDir + File.separator + picturePathImages;
        File dir = new File(absolutePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir + File.separator + imageName);
    }

    /**
     * 头像
     */
    private String getPortraitRootPath() {
        File file = YGApplication.getInstance().getExternalFilesDir(new File(PORTRAIT_DIR_NAME).getAbsolutePath());
        return file != null ? file.getAbsolutePath() : "";
    }

    /**
     * 应用外部文件目录/portrait_images/xxx
     */
    public File getPortraitImageFile(String imageName) {
        File dir = new File(getPortraitRootPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir + File.separator + imageName);
    }

}
