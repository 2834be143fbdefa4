/*
 * Wraps Glide for the app. Each URL-based display method goes through buildRequest, which adds a
 * User-Agent header to http and https loads, then chains a placeholder, an error drawable and
 * transformations into the target ImageView. Cache handling is split by thread: disk clearing is
 * moved off the main thread, and memory clearing happens only on it. getCacheSize walks Glide's
 * photo cache folder and formats the byte count, and getImagePath blocks until an image has been
 * downloaded into the cache.
 */
package com.gallezo.youguo.util;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.Target;
import com.gallezo.youguo.GlideApp;
import com.gallezo.youguo.GlideRequest;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.net.NetConstants;

import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * 图片加载、获取、删除缓存工具类
 */
public class ImageLoadUtils {

    private static final String TAG = "LoadUtils";

    /**
     * 是否打开图片缓存功能开关，关闭后无法获取当前的缓存大小
     */
    private static final boolean CACHE_CLEAR_ENABLED = true;

    /**
     * <p>
     * 功能描述: 清理缓存到比较原始状态
     *
     *
     * @return void
     */
    public static void clearCache() {
        // When called from a worker thread this clears only the disk cache, since clearMemoryCache
        // acts only on the main thread.
        LogController.logInfoWithTag(TAG, "clearCache()");
        {
            clearDiskCache();
            clearMemoryCache();
        }
    }
    /**
     * <p>
     * 功能描述: 清除磁石缓存
     *
     *
     * @return boolean
     */
    private static boolean clearDiskCache() {
        try {
            // Glide's clearDiskCache must not run on the main thread, so from there it runs on a
            // new thread, and true means the clear was started, not that it finished.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(() -> {
                    {
                        Glide.get(YGApplication.getInstance()).clearDiskCache();
                    }
                }).start();
            } else {
                {
                    Glide.get(YGApplication.getInstance()).clearDiskCache();
                }
            }
            return true;
        } catch (Exception e) {
            LogController.warnWithTag(TAG, e.toString());
        }

        return false;
    }

    /**
     * <p>
     * 功能描述:  清理内存缓存,必须在UI线程中调用
     *
     *
     * @return boolean
     */
    private static boolean clearMemoryCache() {
        try {
            // Glide's clearMemory must run on the main thread; from any other thread nothing is
            // cleared and false is returned.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                {
                    Glide.get(YGApplication.getInstance()).clearMemory();
                }
                return true;
            }
        } catch (Exception e) {
            LogController.warnWithTag(TAG, e.toString());
        }

        return false;
    }

    /**
     * <p>
     * 功能描述: 显示圆角图片
     *
     * @param view ImageView
     * @param imageUrl 图片地址
     * @param loadingResId 加载图片
     * @param failedResId 错误图片
     * @param radius 角度
     *
     * @return void
     */
    public static void displayCornerRadiusImage(ImageView view, String imageUrl, int loadingResId, int failedResId, int radius, int margin) {
        LogController.logInfoWithTag(TAG, "displayCornerRadiosImage() imageUrl = " + imageUrl);
        // radius is the corner radius in pixels used by RoundedCorners.
        buildRequest(imageUrl).error(failedResId).placeholder(loadingResId).transform(new RoundedCorners(radius)).into(view);
    }

    /**
     * <p>
     * 功能描述: 显示圆角图片，居中裁剪剪切
     *
     * @param view ImageView
     * @param imageUrl 图片地址
     * @param loadingResId 加载图片
     * @param failedResId 错误图片
     * @param radius 角度
     *
     * @return void
     */
    public static void displayCenterCropCornerImage(ImageView view, String imageUrl, int loadingResId, int failedResId, int radius) {
        LogController.logInfoWithTag(TAG, "displayCornerRadiosWithCenterCrop() imageUrl = " + imageUrl);
        // MultiTransformation runs CenterCrop first, so the corners are rounded on the cropped
        // bitmap that fills the view.
        buildRequest(imageUrl).error(failedResId).placeholder(loadingResId).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(radius)))).into(view);
    }

    /**
     * <p>
     * 功能描述: 显示图片
     *
     * @param view ImageView
     * @param imageUrl 图片地址
     *
     * @return void
     */
    public static void displayImage(ImageView view, String imageUrl) {
        LogController.logInfoWithTag(TAG, "displayImage() imageUrl = " + imageUrl);
        // A plain request with no placeholder, error drawable or transformation.
        buildRequest(imageUrl).into(view);
    }

    /**
     * <p>
     * 功能描述: 显示图片
     *
     * @param view ImageView
     * @param imageUrl 图片地址
     * @param loadingResId 加载图片
     * @param failedResId 错误图片
     *
     * @return void
     */
    public static void displayImageWithPlaceholder(ImageView view, String imageUrl, int loadingResId, int failedResId) {
        LogController.logInfoWithTag(TAG, "displayImage() imageUrl = " + imageUrl + ",emptyResId = " + loadingResId + ",errorResId = " + failedResId);
        buildRequest(imageUrl).error(failedResId).placeholder(loadingResId).into(view);
    }

    /**
     * <p>
     * 功能描述: 显示图片
     *
     * @param view ImageView
     * @param imageUrl 图片地址
     * @param listener ImageLoadListener
     *
     * @return void
     */
    public static void displayImageWithListener(ImageView view, String imageUrl, ImageLoadListener listener) {
        LogController.logInfoWithTag(TAG, "displayImage() imageUrl = " + imageUrl + ",listener = " + listener);
        // A null listener gives a null RequestListener, so the load runs without callbacks.
        buildRequest(imageUrl).listener(createRequestListener(listener, view, imageUrl)).into(view);
    }


    /**
     * <p>
     * 功能描述: 显示图片文件
     *
     * @param view ImageView
     * @param imgFile 图片文件
     *
     * @return void
     */
    public static void displayImageFromFile(ImageView view, File imgFile) {
        LogController.logInfoWithTag(TAG, "displayImageFromImageFile(), imgFile = " + imgFile);

        // isFile is false for a missing file or a directory; in those cases the view is left
        // unchanged.
        if (imgFile == null || !imgFile.isFile() || !imgFile.exists()) {
            LogController.errorWithTag(TAG, "displayImageFromImageFile(), imgFile is error, imgFile = " + imgFile);
            return;
        }

        // Loads the file directly rather than through buildRequest, so there is no header,
        // placeholder or transformation.
        GlideApp.with(YGApplication.getInstance()).load(imgFile).into(view);
    }

    /**
     * <p>
     * 功能描述: 显示圆角图片
     *
     * @param view ImageView
     * @param imageUrl 图片地址
     * @param defaultResId 加载图片
     * @param errorResId 错误图片
     *
     * @return void
     */
    public static void displayRoundImage(ImageView view, String imageUrl, int defaultResId, int errorResId) {
        LogController.logInfoWithTag(TAG, "displayRoundImage() imageUrl = " + imageUrl + ",defaultResId = " + defaultResId);
        // circleCropTransform crops the image to a circle whatever the shape of the view, with the
        // placeholder shown while it loads.
        buildRequest(imageUrl).error(errorResId).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).placeholder(defaultResId).into(view);
    }

    /**
     * <p>
     * 功能描述: 获取文件夹大小
     *
     * @param folderFile 文件夹
     *
     * @return long 文件夹大小
     */
    private static long getFolderSize(File folderFile) {
        // Sums file lengths recursively: a folder holding a 100-byte file and a subfolder with a
        // 50-byte file gives 150. A missing folder gives 0.
        LogController.logInfoWithTag(TAG, "getFolderSize() file = " + (folderFile == null ? "null" : folderFile.getPath()));

        long totalSize = 0;
        if (folderFile == null || !folderFile.exists()) {
            return totalSize;
        }

        try {
            // listFiles returns null for a non-directory or on an I/O error; the exception that
            // follows is caught and the total so far is returned.
            File[] folders = folderFile.listFiles();
            for (File file : folders) {
                // 如果下面还有文件
                totalSize += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalSize;
    }

    /**
     * <p>
     * 功能描述: 格式化字节大小
     *
     * @param size
     *
     * @return String
     */
    private static String formatSize(double size) {
        // Each unit step divides by 1024, and the first value below 1024 is shown to two decimals,
        // rounded half up: 1536 gives 1.50KB and 5242880 gives 5.00MB. Zero or negative sizes give
        // "".
        LogController.logInfoWithTag(TAG, "getFormatSize() size = " + size);
        double kiloByte = size / 1024;
        if (size <= 0) {
            return "";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building the BigDecimal from Double.toString makes the rounding work on the decimal
            // digits of the double rather than on its binary expansion.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4 .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * <p>
     * 功能描述: 构建请求带UA
     *
     * @param imageUrl 图片url
     *
     * @return GlideRequest
     */
    private static GlideRequest buildRequest(String imageUrl) {
        // The scheme check ignores case. Only network URLs get the User-Agent header; local paths,
        // other schemes, and null or empty strings go to Glide unchanged.
        if (!TextUtils.isEmpty(imageUrl) && (imageUrl.toLowerCase().startsWith("http://") || imageUrl.toLowerCase().startsWith("https://"))) {
            com.bumptech.glide.load.model.GlideUrl url = new com.bumptech.glide.load.model.GlideUrl(imageUrl,
                    new com.bumptech.glide.load.model.LazyHeaders.Builder().addHeader("User-Agent", NetConstants.getUserAgent()).build());
            return GlideApp.with(YGApplication.getInstance()).load(url);
        }
        return GlideApp.with(YGApplication.getInstance()).load(imageUrl);
    }

    /**
     * <p>计算图片网络缓存空间大小<p>
     *
     * @return String 文件大小
     */
    public static String getCacheSize() {
        if (!CACHE_CLEAR_ENABLED) {
            // 如果未开启，则无法获取当前的缓存大小
            return "";
        }

        try {
            // Measures Glide's default photo cache directory; an empty or missing cache gives 0
            // bytes and so "".
            return formatSize(getFolderSize(Glide.getPhotoCacheDir(YGApplication.getInstance())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * <p>根据网络URL获取缓存图片路径<p>
     *
     * @param imgUrl 图片url
     *
     * @return String 缓存图片路径
     */
    public static String getImagePath(String imgUrl) {
        LogController.logInfoWithTag(TAG, "getImagePath() imgUrl = " + imgUrl);
        String con = "";
        try {
            // Integer.MIN_VALUE is Glide's marker for the image's full size. future.get blocks
            // until the image is in the disk cache, so this must be called off the main thread; on
            // interruption or a load failure an empty string is returned.
            Future future = Glide.with(YGApplication.getInstance()).load(imgUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
            File cacheFile = (File) future.get();
            con = cacheFile.getAbsolutePath();
        } catch (InterruptedException | ExecutionException e2) {
            e2.printStackTrace();
        }
        return con;
    }

    /**
     * Both callbacks return false so that Glide still applies the loaded image or error drawable
     * to the target. Only onLoadResult is called; this class makes no calls to onLoadProgress or
     * onLoadStart.
     */
    private static com.bumptech.glide.request.RequestListener createRequestListener(final ImageLoadListener listener, final ImageView imageView, final String url) {
        if (listener == null) {
            return null;
        } else {
            return new com.bumptech.glide.request.RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    listener.onLoadResult(imageView, url, null, false);
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    listener.onLoadResult(imageView, url, resource, true);
                    return false;
                }
            };
        }
    }

    /**
     * onLoadResult receives the loaded resource with resourceReady true, or null with false when
     * the load fails.
     */
    public interface ImageLoadListener {
        void onLoadProgress(ImageView imageView, String url, long uploadedBytes, long totalBytes);

        void onLoadResult(ImageView imageView, String url, Object drawable, boolean resourceReady);

        void onLoadStart(ImageView imageView, String url);
    }

}
