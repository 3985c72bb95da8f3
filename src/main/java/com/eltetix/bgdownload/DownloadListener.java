package com.eltetix.bgdownload;

/**
 * Hears a download task. Both tasks share the progress, success, pause and cancel callbacks;
 * KuroDownloadTask also calls onResponse and onFailed, DownloadTask onTotalLength and onError.
 * onResponse and onTotalLength run on the task's thread, every other callback on the main looper.
 */
public interface DownloadListener {
    /** chunk: bytes just written; saved: bytes now in the file, earlier runs included. */
    void onProgress(long chunk, long saved);

    void onSuccess();

    void onPaused();

    void onCanceled();

    void onResponse(long size);

    void onFailed(int errCode, int httpCode, String errInfo);

    void onTotalLength(long totalLength);

    void onError(int errorType, int httpCode, String errorMessage);
}
