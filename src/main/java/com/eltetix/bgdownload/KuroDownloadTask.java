/*
 * Downloads one URL into a local file on its own thread, resuming from the length already on disk
 * with an HTTP Range request and reporting to a DownloadListener. run() calls doInBackground() on
 * this thread, which finds the expected size, streams the body into a RandomAccessFile and posts
 * progress for each chunk to the main looper. The returned status, together with errCode, httpCode
 * and errInfo, is then posted to onPostExecute() on the main thread, which picks the listener
 * callback. cancelDownload() and pauseDownload() only set volatile flags that the read loop checks
 * after each read that returns data.
 */
package com.eltetix.bgdownload;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Background task for the download
 */
public class KuroDownloadTask extends Thread {
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_FAILED = 1;
    public static final int TYPE_PAUSED = 2;
    public static final int TYPE_CANCELED = 3;
    /**
     * Bound for errInfo; onPostExecute cuts longer text to its first 1023 characters, because
     * substring stops at ERR_INFO_MAX_LENGTH - 1.
     */
    private static final int ERR_INFO_MAX_LENGTH = 1 * 1024;
    /**
     * Length of the file already on disk; it becomes both the Range start and the seek offset, and
     * it is reset to 0 when the server does not answer 206.
     */
    private long lastDownloadedLength = 0;
    public static final int ERR_HTTP_ERR = 1;
    public static final int ERR_WRITE_FILE_ERR = 1 << 2;
    /**
     * errCode value set when the file on disk already covers the expected size, so no download
     * request is made.
     */
    public static final int ERR_SUCCESS = 7;
    private String errInfo;
    /**
     * Written on the worker thread and read by the Runnable that run() posts to the main thread.
     */
    private int result = 0;
    private int errCode = 0;
    private int httpCode = 0;

    private DownloadListener listener;
    private String savePath;
    private long requireSize;
    private String url;
    /**
     * Volatile because these flags are set from other threads while the read loop polls them.
     */
    private volatile boolean isCanceled = false;
    private volatile boolean isPaused = false;
    private Handler handler;
    private float httpTimeout;


    /**
     * The timeout is in seconds and is cast to long for each OkHttp builder. A requireSize above 0
     * skips the separate size request.
     */
    public KuroDownloadTask(DownloadListener listener, String url, String savePath, long requireSize,float timeout) {
        this.handler = new Handler(Looper.getMainLooper());
        this.listener = listener;
        this.url = url;
        this.savePath = savePath;
        this.requireSize = requireSize;
        this.httpTimeout=timeout;
    }

    /**
     * Sends a plain GET only to read the body's contentLength (OkHttp gives -1 when it is
     * unknown). On a non-success status it records the HTTP error and returns 0, which
     * doInBackground treats as a failure.
     */
    private long getContentLength(String downloadUrl) throws IOException {
        Response response = new OkHttpClient.Builder()
                .connectTimeout((long) httpTimeout, TimeUnit.SECONDS)
                .readTimeout((long) httpTimeout, TimeUnit.SECONDS)
                .writeTimeout((long) httpTimeout, TimeUnit.SECONDS)
                .build()
                .newCall(
                        new Request.Builder().url(downloadUrl).build()
                ).execute();
        if (response.isSuccessful()) {
            long contentLength = response.body().contentLength();
            response.body().close();
            return contentLength;
        }
        errInfo = "pre download check Content-Length response.isSuccessful() = false.";
        errCode = ERR_HTTP_ERR;
        httpCode = response.code();
        response.close();
        return 0;
    }

    @MainThread
    private void onProgressUpdate(long progress, long max) {
        listener.onProgress(progress, max);
    }

    /**
     * Posts to the main looper so the listener runs on the main thread. doInBackground passes the
     * chunk length first and the total bytes in the file second, so these arrive at onProgress as
     * progress and max.
     */
    @WorkerThread
    private void publishProgress(final long currentDownload, final long savedSize) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(currentDownload, savedSize);
            }
        });
    }

    public void cancelDownload() {
        isCanceled = true;
    }

    @WorkerThread
    protected int doInBackground() {
        InputStream is = null;
        RandomAccessFile saveFile = null;
        File saveFileInfo = null;
        try {

            saveFileInfo = new File(savePath);

            if (saveFileInfo.exists()) {
                lastDownloadedLength = saveFileInfo.length();
            }

            long currentDownloadLength;
            // For example, a file with 400 bytes on disk and requireSize 1000 skips the network
            // size check and goes on to request bytes 400-999.
            long size = requireSize > 0 ? requireSize : getContentLength(url);

            // If getContentLength already set an HTTP error message, it is kept; otherwise the
            // zero-length message is used.
            if (size <= 0) {
                if (errInfo == null) {
                    errInfo = "Content-Length of the request file is zero!";
                }
                return TYPE_FAILED;
            } else if (size <= lastDownloadedLength) {
                errCode = ERR_SUCCESS;
                return TYPE_SUCCESS;
            }

            //断点下载，指定从那个字节开始下载
            Response okhttpResponse = null;
            try {
                // The Range header asks for everything after the bytes already saved, for example
                // "bytes=400-999" for 400 saved bytes of 1000.
                okhttpResponse = new OkHttpClient.Builder()
                        .connectTimeout((long) httpTimeout, TimeUnit.SECONDS)
                        .readTimeout((long) httpTimeout, TimeUnit.SECONDS)
                        .writeTimeout((long) httpTimeout, TimeUnit.SECONDS)
                        .build()
                        .newCall(
                                new Request.Builder().
                                        addHeader("RANGE", "bytes=" + lastDownloadedLength + "-" + (size - 1))
                                        .url(url)
                                        .build()
                        ).execute();
            } catch (SocketTimeoutException | SocketException | UnknownHostException e) {
                errCode = ERR_HTTP_ERR;
                e.printStackTrace();
                errInfo = e.toString();
                return TYPE_FAILED;
            }

            if (okhttpResponse == null) {
                return TYPE_FAILED;
            }
            // Called directly on this worker thread, before the status check, so the listener
            // receives the size even when the response then fails.
            listener.onResponse(size);
            httpCode = okhttpResponse.code();
            ResponseBody responseBody = null;
            if (okhttpResponse != null && okhttpResponse.isSuccessful()) {
                responseBody = okhttpResponse.body();
                is = responseBody.byteStream();
            } else {
                errCode = ERR_HTTP_ERR;
                errInfo = "download response.isSuccessful() = false.";
                okhttpResponse.close();
                return TYPE_FAILED;
            }

            saveFile = new RandomAccessFile(saveFileInfo, "rw");
            //当前保存的文件不是从0字节开始的，saveFile移动指针到对应文件的位置，用来续传
            lastDownloadedLength = (okhttpResponse != null && okhttpResponse.code() == 206) ? lastDownloadedLength : 0;
            saveFile.seek(lastDownloadedLength);
            byte[] buffer = new byte[64 * 1024];
            int length;
            currentDownloadLength = 0;
            // Cancel and pause are checked only after a read returns data, and the chunk just read
            // is then not written. A read of -1 means end of stream and ends the loop.
            while (true) {
                try {
                    length = is.read(buffer);
                } catch (SocketTimeoutException | SocketException | UnknownHostException e) {
                    errCode = ERR_HTTP_ERR;
                    e.printStackTrace();
                    errInfo = e.toString();
                    return TYPE_FAILED;
                }
                if (length != -1) {
                    if (isCanceled) {
                        return TYPE_CANCELED;
                    } else if (isPaused) {
                        return TYPE_PAUSED;
                    } else {
                        currentDownloadLength += length;
                        saveFile.write(buffer, 0, length);
                        // For example, resuming at 400 bytes, a first 300-byte chunk reports 300
                        // and 700.
                        publishProgress(length, lastDownloadedLength + currentDownloadLength);
                    }
                } else
                    break;
            }
            responseBody.close();
            return TYPE_SUCCESS;
        } catch (SocketTimeoutException | SocketException | UnknownHostException e) {
            errCode = ERR_HTTP_ERR;
            e.printStackTrace();
            errInfo = e.toString();
        } catch (FileNotFoundException e) {
            errCode = ERR_WRITE_FILE_ERR;
            e.printStackTrace();
            errInfo = e.toString();
        } catch (IOException e) {
            e.printStackTrace();
            errInfo = e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            errInfo = e.toString();
        } finally {
            // Also runs on the early returns inside the try. A canceled download has its partial
            // file deleted after the streams are closed, while a paused one keeps its file so the
            // next run resumes from its length.
            try {
                if (is != null) is.close();
                if (saveFile != null) saveFile.close();
                if (isCanceled && saveFileInfo != null)
                    saveFileInfo.delete();
            } catch (Exception e) {
                e.printStackTrace();
                errInfo = errInfo == null ? e.toString() : errInfo;
            }
        }
        // Reached only after one of the catch blocks ran.
        return TYPE_FAILED;
    }


    @MainThread
    protected void onPostExecute(int downloadStatus) {
        switch (downloadStatus) {
            case TYPE_SUCCESS:
                listener.onSuccess();
                break;
            case TYPE_FAILED:
                // Truncation happens here on the main thread, just before errInfo goes to the
                // listener.
                errInfo = errInfo != null && errInfo.length() > ERR_INFO_MAX_LENGTH ? errInfo.substring(0, ERR_INFO_MAX_LENGTH - 1) : errInfo;
                listener.onFailed(errCode, httpCode, errInfo);
                break;
            case TYPE_PAUSED:
                listener.onPaused();
                break;
            case TYPE_CANCELED:
                listener.onCanceled();
                break;
            default:
                break;
        }
    }

    public void pauseDownload() {
        isPaused = true;
    }

    /**
     * Any exception that escapes doInBackground becomes TYPE_FAILED, and the finally block posts
     * onPostExecute in every case, so the listener always gets exactly one final callback.
     */
    @Override
    public void run() {
        try {
            result = doInBackground();
        } catch (Exception e) {
            errInfo = errInfo == null ? e.toString() : errInfo;
            result = TYPE_FAILED;
        } finally {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(result);
                }
            });
        }
    }
}
