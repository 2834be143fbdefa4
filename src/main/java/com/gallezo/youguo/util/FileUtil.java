/*
 * Image file helpers. downloadImage gets a local path for a URL from ImageLoadUtils and copies
 * that file to a target on a worker thread. It then asks the media scanner to index the copy and
 * reports the outcome through ResultCallback. compressImage and compressPortraitImage pick a fresh
 * file name in a StorageManager directory and pass it to compressImageToPath. That method reads
 * the bounds, picks a sample size with calculateInSampleSize, decodes, rotates by EXIF orientation
 * and writes a quality-95 JPEG. deleteCompressedImage removes a file through the media store when
 * it is indexed there, and from disk otherwise.
 */
package com.gallezo.youguo.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gallezo.youguo.manager.StorageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileUtil {

    private static final String TAG = "YGImageUtils";

    private static final String COMPRESS_FILE_PREFIX = "Compress_";

    /**
     * false is reported on the caller's thread for empty inputs and on the worker thread when the
     * copy fails; true comes only from the scanner's completion callback.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * 图像保存到手机
     *
     * @param context 上下文
     * @param imgUrl  图片URL
     * @param newPath 新文件
     * @param result  下载完成回调
     */
    public static void downloadImage(final Context context, final String imgUrl, final String newPath, final ResultCallback result) {
        LogController.logInfoWithTag(TAG, "downloadImage() imgUrl = " + imgUrl + ",newPath = " + newPath);
        // Empty URL or target path fails at once, before any thread is started.
        if (TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(newPath)) {
            if (result != null) {
                result.onResult(false);
            }
            return;
        }

        // Lookup and copy run on a new plain thread so the caller is not blocked; nothing cancels
        // or pools it.
        new Thread(() -> {
            String sourcePath = ImageLoadUtils.getImagePath(imgUrl);
            // An empty source path short-circuits the && so no copy is attempted and false is
            // reported.
            if (!TextUtils.isEmpty(sourcePath)
                    && FileUtil.copyFile(sourcePath, newPath)) {
                // Success is not reported here but later, once scanning finishes.
                FileUtil.scanMediaFile(result, context, newPath);
            } else {
                if (result != null) {
                    result.onResult(false);
                }
            }
        }).start();
    }

    private static String createCompressFileName() {
        // The milliseconds and a random 0–999 value are joined as digits with no separator, e.g.
        // time 123 and random 45 give Compress_12345.jpg.
        return COMPRESS_FILE_PREFIX + System.currentTimeMillis() + ((int) (Math.random() * 1000)) + ".jpg";
    }


    public static String getResourceUri(Context context, int resources) { // 返回资源的android.resource协议路径
        context.getResources();
        String uriPath = Uri.parse("android.resource://" + context.getResources().getResourcePackageName(resources) + "/" + context.getResources().getResourceTypeName(resources) + "/" + context.getResources().getResourceEntryName(resources)).toString();
        return uriPath;
    }

    /**
     * Returns false when the source is missing or any I/O error is thrown; an existing target is
     * overwritten, and a partly written target can remain after a failure.
     */
    private static boolean copyFile(String sourcePath, String newPath) {
        LogController.logInfoWithTag(TAG, "copyImageFile() sourcePath = " + sourcePath + ",newPath = " + newPath);
        try {
            int byteSum;
            File oldfile = new File(sourcePath);
            if (!oldfile.exists()) {
                return false;
            }
            // try-with-resources closes both streams even when the copy throws; the target is
            // opened and truncated before the first read.
            try (InputStream inStream = new FileInputStream(sourcePath);
                 FileOutputStream fs = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[1024];
                int byteRead;
                // Copies in 1 KB chunks, writing only the bytes actually read in each pass.
                while ((byteRead = inStream.read(buffer)) != -1) {
                    byteSum = byteRead;
                    fs.write(buffer, 0, byteSum);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void scanMediaFile(final ResultCallback result, Context context, String newPath) {
        // The path is scanned as image/jpeg whatever its real format, and only the scan's
        // completion callback reports true.
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{newPath}, new String[]{"image/jpeg"}, (path, uri) -> {
                    if (result != null) {
                        result.onResult(true);
                    }
                });
    }

    /**
     * Returns true when removing the media store row deletes exactly one row, or, for a path with
     * no row, when File.delete succeeds.
     */
    public static boolean deleteCompressedImage(Context context, String filePath) {
        boolean result = true;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; //外部存储cursor
        String[] STORE_IMAGES = {MediaStore.Images.Media._ID};
        String WHERE_FILE_PATH = MediaStore.Images.Media.DATA + "=?"; //表达式模板
        String[] WHERE_FILE_PARAMETER = {filePath}; //查询参数
        // Matches the DATA column against the exact path string; only _ID is fetched, since that
        // is all the delete URI needs.
        Cursor cursor = MediaStore.Images.Media.query(contentResolver, uri, STORE_IMAGES, WHERE_FILE_PATH, WHERE_FILE_PARAMETER, null);
        // Only the first matching row is deleted.
        if (cursor.moveToFirst()) { //文件在外部存储中存在缓存
            long id = cursor.getLong(0); //获取id MediaStore.Images.Media._ID
            Uri deleteUri = ContentUris.withAppendedId(uri, id); //拼成新路径，类似content://media/external/images/media/id
            int count = context.getContentResolver().delete(deleteUri, null, null); //删除
            // Any row count other than 1 is treated as failure.
            if (count != 1) {
                result = false;
            }
        } else { //文件不在媒体库中，直接删除文件
            // result is still true here, so this is just the outcome of the file delete.
            result &= (new File(filePath)).delete();
        }
        cursor.close();

        LogController.logInfoWithTag(TAG, "deleteCompressedImage() res = " + result);
        return result;
    }

    public static String compressImage(String imgPath) {
        LogController.logInfoWithTag(TAG, "compressImage(), imgPath = " + imgPath);
        // Returns the compressed file's absolute path, or an empty string when decoding or writing
        // fails.
        String compressPath = StorageManager.getInstance()
                .getImageFile(createCompressFileName())
                .getAbsolutePath();
        return compressImageToPath(imgPath, compressPath);
    }

    public static String compressPortraitImage(String imgPath) {
        LogController.logInfoWithTag(TAG, "compressPortraitImageToPath(), imgPath = " + imgPath);
        // Same as compressImage except the output goes to the portrait image directory.
        String compressPath = StorageManager.getInstance()
                .getPortraitImageFile(createCompressFileName())
                .getAbsolutePath();
        return compressImageToPath(imgPath, compressPath);
    }

    /**
     * 按照宽高比计算采样率并压缩图片
     *
     * @param imgPath      源文件
     * @param compressPath 压缩后的文件
     * @return 压缩后的文件路径
     */
    public static String compressImageToPath(String imgPath, String compressPath) {
        LogController.logInfoWithTag(TAG, "compressImage(), imgPath = " + imgPath + ", compressPath = " + compressPath);
        if (TextUtils.isEmpty(imgPath)) {
            return "";
        }

        ExifInterface exif = null;
        // EXIF is read only when the path looks like JPEG by name; a non-JPEG path or an
        // unreadable EXIF leaves exif null, and rotation is then skipped.
        if (isJpegPath(imgPath)) {
            try {
                exif = new ExifInterface(imgPath);
            } catch (IOException e) {
                LogController.error(e.getLocalizedMessage());
            }
        }

        //获取图片的宽高，并不把图片读到内存中
        int inSampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; for an
        // undecodable file both stay -1, calculateInSampleSize then returns 1, and the full decode
        // below gives null.
        options.inJustDecodeBounds = true;
        options.inSampleSize = inSampleSize;
        BitmapFactory.decodeFile(imgPath, options);
        int w = options.outWidth;
        int h = options.outHeight;

        //根据获取到的宽高，以及实际需求计算出实际采样率
        inSampleSize = calculateInSampleSize(w, h);

        // 根据采样率获取真实图像图片
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = inSampleSize;
        // Full decode at the chosen sample size, e.g. a 4000x3000 photo gets 2 and decodes to
        // about 2000x1500.
        Bitmap instance = BitmapFactory.decodeFile(imgPath, options2);

        //先将图片压缩为二进制流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Rotation comes before compress because the bytes compress writes carry no EXIF
        // orientation, so the pixels themselves must be upright.
        instance = rotateBitmapByExif(instance, exif);
        if (instance != null) {
            // If decoding failed, instance is null and an empty string is returned without
            // writing a file.
            instance.compress(Bitmap.CompressFormat.JPEG, 95, baos);
            // The whole JPEG is held in baos before any file is opened, so the bitmap can be freed
            // first.
            instance.recycle();
        } else {
            return "";
        }

        File compressedFile = null;
        FileOutputStream fos = null;
        try {
            compressedFile = new File(compressPath);
            // Opening the stream creates or truncates the target; if its directory does not exist
            // this throws and an empty string is returned.
            fos = new FileOutputStream(compressedFile);
            fos.write(baos.toByteArray());
            fos.flush();
            baos.close();
        } catch (IOException e) {
            LogController.error(e.getLocalizedMessage());
            return "";
        } finally {
            // Closed in finally so the file handle is released even when the write throws.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogController.error(e.getLocalizedMessage());
                }
            }
        }

        // compressedFile is set before any write; a failed write has already returned an empty
        // string.
        if (compressedFile != null) {
            return compressedFile.getAbsolutePath();
        }

        return "";
    }

    /**
     * 按EXIF方向旋转图片
     */
    private static Bitmap rotateBitmapByExif(Bitmap bmp, ExifInterface exif) {
        // A null bitmap or null exif is passed through unchanged.
        if (exif == null || bmp == null) {
            return bmp;
        }
        Matrix matrix = new Matrix();
        int degree = 0;
        // Only the three pure rotations set an angle; normal, mirrored and unknown orientations
        // keep degree 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }

        matrix.postRotate(degree);
        // At 90 or 270 degrees the result's width and height are swapped.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Chooses a decode sample size from aspect ratio bands. Ratios above 0.5625 use fixed
     * long-side thresholds of 1, 2 or 4, and longSide/1280 from 10240 up. Ratios in (0.5, 0.5625]
     * use longSide/1280, at least 1. Narrower images get ceil(longSide / (1280 / ratio)), which
     * keeps the short side near 1280, e.g. 3000x9000 gives ceil(9000 / 3840) = 3.
     */
    private static int calculateInSampleSize(int iw, int ih) {
        double uprightVal = 1280; //最小边的上限
        int startLevelValue1 = 10240; //最大边开始压缩进行分级的值

        int w = iw;
        int h = ih;
        // Odd sizes are rounded up to even before the ratio is taken, e.g. 1079x1920 is treated as
        // 1080x1920 (ratio 0.5625).
        if (w % 2 == 1) {
            w += 1;
        }
        if (h % 2 == 1) {
            h += 1;
        }
        int longSide = (w > h) ? w : h;
        double ratio = (double) ((w <= h) ? w : h) / (double) longSide;
        if (ratio <= 1.0 && ratio > 0.5625) {
            if (longSide < 1664) {
                return 1;
            } else if (longSide >= 1664 && longSide < 4990) {
                return 2;
            } else if (longSide >= 4990 && longSide < startLevelValue1) {
                return 4;
            } else {
                // e.g. a long side of 12800 gives 10; the value need not be a power of two.
                int multiple = (longSide / 1280 == 0) ? 1 : longSide / 1280;
                return multiple;
            }
        } else if (ratio <= 0.5625 && ratio > 0.5) {
            // A ratio of exactly 0.5625 lands here, e.g. 2160x3840 gives 3840 / 1280 = 3.
            int multiple = (longSide / 1280 == 0) ? 1 : longSide / 1280;
            return multiple;
        } else {
            int multiple = (int) Math.ceil((double) longSide / (uprightVal / ratio));
            return multiple;
        }
    }

    private static boolean isJpegPath(String imgPath) {
        if (!TextUtils.isEmpty(imgPath)) {
            // Substring match, case-insensitive. "/a.JPG" is true, and "/jpg/a.png" is also true.
            String lowerPath = imgPath.toLowerCase(Locale.ROOT);
            return lowerPath.contains("jpeg") || lowerPath.contains("jpg");
        }

        return false;
    }

    /**
     * Same two-pass decode as compressImageToPath, but with no EXIF rotation; it returns the
     * bitmap itself, or null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String imgPath) {
        //获取图片的宽高，并不把图片读到内存中
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        //根据获取到的宽高，以及实际需求计算出实际采样率
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight);
        // Must be reset, or the second decode would again fill only the bounds and return null.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * 缩放
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own to exactly w by h, so the aspect ratio is not kept, e.g.
        // 200x100 to 100x100 halves only the width.
        matrix.postScale(((float) w) / srcWidth, ((float) h) / srcHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
    }
}
