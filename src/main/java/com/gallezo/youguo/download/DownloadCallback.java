/*
 * Base download callback with empty default methods, so subclasses override only the events they
 * need.
 */
package com.gallezo.youguo.download;

import java.io.File;
import java.io.IOException;

/**
 * 下载回调
 */
public abstract class DownloadCallback {

    public void onStart(String url, String cacheFilePath) {}

    public void onProgress(String url, long totalSize, long speed, boolean done) {}

    public void onFinish(String url, File file) throws IOException {}
}
