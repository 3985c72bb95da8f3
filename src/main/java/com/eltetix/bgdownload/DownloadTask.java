/*
 * Downloads a URL into a local file on a background thread, resuming from the file's current size
 * with an HTTP Range request. run() calls doDownload(), which uses the existing file length as the
 * resume offset, asks the server for Content-Length when no total was given, then streams the body
 * into a RandomAccessFile at that offset while posting progress to the main thread. cancel() and
 * abort() set volatile flags that the read loop checks between chunks. The error fields are filled
 * on the download thread, and dispatchResult later reads them on the main looper to pick the
 * listener callback.
 */
package com.eltetix.bgdownload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask extends Thread {
    private String url;
    private String filePath;
    private long totalLength;
    /**
     * Each timeout is cast to whole seconds, so 2.9 becomes 2, and anything under 1 becomes 0,
     * which OkHttp treats as no timeout.
     */
    private float timeoutSeconds;
    /**
     * Starts as the size of any existing file, and is reset to 0 when the server ignores the range
     * and sends the whole body.
     */
    private long downloadedBytes = 0L;// 已经完成的

    private DownloadListener listener;
    private int resultCode = 0;// return code
    private int errorType = 0;
    private int httpCode = 0;
    private String errorMessage;
    private volatile boolean cancelled = false;
    /**
     * Pause flag: the loop then returns TYPE_PAUSED and keeps the partial file, so a later task
     * resumes from its length.
     */
    private volatile boolean aborted = false;
    /**
     * Bound to the main looper, so progress and final results reach the listener on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadTask(DownloadListener listener, String url, String filePath, long totalLength, float timeoutSeconds) {
        this.listener = listener;
        this.url = url;
        this.filePath = filePath;
        this.totalLength = totalLength;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Makes a full GET only to read the body's length, then closes the body unread; on a
     * non-success status it records the error and returns 0, which doDownload treats as failure.
     */
    private long fetchContentLength(String url) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout((long) this.timeoutSeconds, TimeUnit.SECONDS).readTimeout((long) this.timeoutSeconds, TimeUnit.SECONDS).writeTimeout((long) this.timeoutSeconds, TimeUnit.SECONDS).build();
        Call call = client.newCall(new Request.Builder().url(url).build());

        Response response;
        response = call.execute();
        if (response.isSuccessful()) {
            long contentLength = response.body().contentLength();
            response.body().close();
            return contentLength;
        }
        else {
            this.errorMessage = "pre download check Content-Length response.isSuccessful() = false.";
            this.errorType = KuroDownloadTask.ERR_HTTP_ERR;
            this.httpCode = response.code();
            response.close();
            return 0;
        }
    }

    private void reportProgress(long chunk, long downloadSize) {
        listener.onProgress(chunk, downloadSize);
    }

    /**
     * Posted per chunk, so the listener may still receive progress after the read loop has already
     * finished.
     */
    private void postProgress(final long chunk, final long downloadSize) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reportProgress(chunk, downloadSize);
            }
        });
    }

    /**
     * Only takes effect between chunks; doDownload then also deletes the partial file.
     */
    public void cancel() {
        this.cancelled = true;
    }

    protected int doDownload() {
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        boolean isCompleted;
        long realTotalLength;
        File file = null;
        Response response = null;

        try {
            file = new File(this.filePath);
            if (file.exists()) {
                this.downloadedBytes = file.length();
            }
            // 判断是否完成
            realTotalLength = totalLength;
            if (realTotalLength <= 0) {
                realTotalLength = fetchContentLength(this.url);
            }


            // A message already set by fetchContentLength is kept instead of the generic one.
            if (realTotalLength <= 0) {
                this.errorMessage = this.errorMessage == null ? "Content-Length of the request file is zero!" : this.errorMessage;
                return KuroDownloadTask.TYPE_FAILED;
            }

            isCompleted = false;
            // For example, a total of 1000 with a 1000-byte file on disk returns success without
            // any request; a larger file also counts as complete.
            if (realTotalLength <= this.downloadedBytes) {
                this.errorType = KuroDownloadTask.ERR_SUCCESS;
                isCompleted = true;
            }

            if (isCompleted) {
                return KuroDownloadTask.TYPE_SUCCESS;
            }

            // 获取服务器指定网址上面的数据
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout((long) this.timeoutSeconds, TimeUnit.SECONDS).readTimeout((long) this.timeoutSeconds, TimeUnit.SECONDS).writeTimeout((long) this.timeoutSeconds, TimeUnit.SECONDS).build();
            // The range end is inclusive, so 400 bytes already saved of 1000 gives bytes=400-999.
            Call call = client.newCall(new Request.Builder().addHeader("RANGE", "bytes=" + this.downloadedBytes + "-" + (realTotalLength - 1)).url(url).build());
            response = call.execute();

            if (response != null) {
                // Called directly on the download thread, unlike progress and results, which go
                // through the handler.
                listener.onTotalLength(realTotalLength);
                httpCode = response.code();
                if (response.isSuccessful()) {
                    inputStream = response.body().byteStream();
                    randomAccessFile = new RandomAccessFile(file, "rw");
                    // without a partial-content reply the server sends the whole file from the start
                    this.downloadedBytes = response.code() == 206 ? this.downloadedBytes : 0;
                    randomAccessFile.seek(this.downloadedBytes);
                    byte[] buffer = new byte[65536];
                    int len;
                    long total = 0;
                    // Flags are seen only after a read returns, so a stalled read delays cancel or
                    // pause until data arrives or the read times out.
                    while ((len = inputStream.read(buffer)) != -1) {
                        if (this.cancelled) {
                            return KuroDownloadTask.TYPE_CANCELED;
                        }

                        if (this.aborted) {
                            return KuroDownloadTask.TYPE_PAUSED;
                        }
                        total = total + len;
                        randomAccessFile.write(buffer, 0, len);
                        // The second argument is cumulative: resuming at 400, a first 65536-byte
                        // chunk reports 65936.
                        postProgress(len, this.downloadedBytes + total);
                    }
                    response.body().close();
                    // Success means the stream ended; the byte count is not compared with
                    // realTotalLength.
                    return KuroDownloadTask.TYPE_SUCCESS;
                }
                else {
                    this.errorType = KuroDownloadTask.ERR_HTTP_ERR;
                    this.errorMessage = "download response.isSuccessful() = false.";
                    response.close();
                }
            }
        }
        catch (SocketTimeoutException | SocketException | UnknownHostException e) {
            this.errorType = KuroDownloadTask.ERR_HTTP_ERR;
            e.printStackTrace();
            errorMessage = e.toString();
        }
        catch (FileNotFoundException e) {
            this.errorType = KuroDownloadTask.ERR_WRITE_FILE_ERR;
            e.printStackTrace();
            errorMessage = e.toString();
        }
        catch (IOException e) {
            e.printStackTrace();
            this.errorMessage = e.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = e.toString();
            return KuroDownloadTask.TYPE_FAILED;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }

                // Runs even after the TYPE_CANCELED return, so a cancelled download leaves no
                // file, while paused or failed ones keep theirs for resuming.
                if (this.cancelled && file != null) {
                    file.delete();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                this.errorMessage = this.errorMessage == null ? e.toString() : this.errorMessage;
            }
        }

        return KuroDownloadTask.TYPE_FAILED;
    }

    protected void dispatchResult(int code) {
        switch (code) {
            case KuroDownloadTask.TYPE_SUCCESS://complete
                listener.onSuccess();
                break;
            case KuroDownloadTask.TYPE_FAILED://error
                // Messages longer than 1024 characters are cut to their first 1023.
                this.errorMessage=this.errorMessage!=null&&this.errorMessage.length()>1024?this.errorMessage.substring(0,1023):this.errorMessage;
                listener.onError(this.errorType, this.httpCode, this.errorMessage);
                break;
            case KuroDownloadTask.TYPE_PAUSED://paused
                listener.onPaused();
                break;
            case KuroDownloadTask.TYPE_CANCELED://canceled
                listener.onCanceled();
                break;
            default:
                // other codes are ignored
        }
    }

    public void abort() {
        this.aborted = true;
    }

    @Override
    public void run() {
        try {
            this.resultCode = doDownload();
        }
        catch (Exception e) {
            this.errorMessage = this.errorMessage == null ? e.toString() : this.errorMessage;
            this.resultCode = KuroDownloadTask.TYPE_FAILED;
        }
        finally {
            // result codes: 0 success, 1 error, 2 paused, 3 canceled
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchResult(resultCode);
                }
            });
        }
    }
}
