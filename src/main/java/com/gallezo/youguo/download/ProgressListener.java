/*
 * Receives progress as total size, speed and a done flag.
 */
package com.gallezo.youguo.download;

/**
 * 进度接口
 */

public interface ProgressListener {

    void onProgress(long totalSize, long speed, boolean done);
}
