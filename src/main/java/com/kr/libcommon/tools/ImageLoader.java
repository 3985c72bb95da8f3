package com.kr.libcommon.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.kr.libnetwork.ApiService;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads a bitmap from an http(s) URL (through the SDK's OkHttp client) or from a local file path.
 * A positive width and height shrink the decoded image by a power of two to about that size; a
 * non-positive one (Integer.MIN_VALUE included) keeps the original size.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";

    public interface OnBitmapLoadListener {
        /** The bitmap, or null when it could not be loaded. Called on the main thread. */
        void onLoad(Bitmap bitmap);
    }

    /**
     * Loads on a worker thread and hands the result to the listener on the main thread.
     */
    public static void loadWithListener(Context context, String uri, int width, int height, OnBitmapLoadListener listener) {
        ThreadManager.runOnWorkThread(() -> {
            Bitmap bitmap = getBitmap(context, uri, width, height);
            if (listener != null) {
                CommonManager.getInstance().getMainHandler().post(() -> listener.onLoad(bitmap));
            }
        });
    }

    /**
     * Loads on the calling thread (not the main thread for a URL); null on failure.
     */
    public static Bitmap getBitmap(Context context, String uri, int width, int height) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            byte[] data;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                Request request = new Request.Builder().url(uri).build();
                try (Response response = ApiService.getOkHttpClient().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        CpLogger.w(TAG, "load failed, http " + response.code());
                        return null;
                    }
                    data = body.bytes();
                }
            } else {
                String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
                File file = new File(path);
                if (!file.isFile()) {
                    return null;
                }
                data = java.nio.file.Files.readAllBytes(file.toPath());
            }
            return decode(data, width, height);
        } catch (Exception e) {
            CpLogger.w(TAG, "load failed: " + e);
            return null;
        }
    }

    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
