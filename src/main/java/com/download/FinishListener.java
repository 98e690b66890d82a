package com.download;

/**
 * Told on the main thread each time more bytes of the file are written; the request holds the
 * counts (getDownloadedBytes, getContentLength).
 */
public interface FinishListener {
    void onProgress();
}
