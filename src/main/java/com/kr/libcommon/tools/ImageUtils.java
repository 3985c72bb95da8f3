package com.kr.libcommon.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves page images to the shared picture collection (MediaStore images).
 */
public final class ImageUtils {
    private static final String TAG = "krsdk.ImageUtils";

    public static final String TYPE_BASE64 = "base64";
    public static final String TYPE_URL = "url";

    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "kr-image-save");
        thread.setDaemon(true);
        return thread;
    });
    private static OkHttpClient httpClient;

    private ImageUtils() {
    }

    /**
     * Result of saveImg: uri is the saved image on success and null on failure, when error says
     * why. It may be called on any thread.
     */
    public interface SaveImageCallback {
        void onResult(Uri uri, String error);
    }

    /**
     * The supported format as a lower-case extension ("png", "jpg", "webp", "gif"; "jpeg" becomes
     * "jpg"; an "image/" or "." prefix is allowed), or null when the format is not supported.
     */
    public static String getImageFormat(String format) {
        if (TextUtils.isEmpty(format)) {
            return null;
        }
        String f = format.trim().toLowerCase(Locale.ROOT);
        if (f.startsWith("image/")) {
            f = f.substring("image/".length());
        }
        if (f.startsWith(".")) {
            f = f.substring(1);
        }
        switch (f) {
            case "png":
            case "webp":
            case "gif":
            case "jpg":
                return f;
            case "jpeg":
                return "jpg";
            default:
                return null;
        }
    }

    /**
     * Saves img, either base64 data (a "data:...;base64," prefix is allowed) or an http(s) URL
     * that is downloaded, as an image file of the given format. The bytes are stored as they are.
     */
    public static void saveImg(Activity activity, String img, String type, String format, SaveImageCallback callback) {
        final SaveImageCallback cb = callback != null ? callback : (uri, error) -> { };
        final String ext = getImageFormat(format);
        if (activity == null) {
            cb.onResult(null, "no activity");
            return;
        }
        if (ext == null) {
            cb.onResult(null, "unsupported format: " + format);
            return;
        }
        if (TextUtils.isEmpty(img)) {
            cb.onResult(null, "image is empty");
            return;
        }
        final ContentResolver resolver = activity.getApplicationContext().getContentResolver();
        if (TextUtils.equals(type, TYPE_BASE64)) {
            IO.execute(() -> {
                byte[] bytes;
                try {
                    String data = img;
                    int comma = data.indexOf(',');
                    if (data.startsWith("data:") && comma > 0) {
                        data = data.substring(comma + 1);
                    }
                    bytes = Base64.decode(data, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    cb.onResult(null, "invalid base64: " + e.getMessage());
                    return;
                }
                writeToGallery(resolver, bytes, ext, cb);
            });
        } else if (TextUtils.equals(type, TYPE_URL)) {
            Request request;
            try {
                request = new Request.Builder().url(img).get().build();
            } catch (IllegalArgumentException e) {
                cb.onResult(null, "invalid url: " + e.getMessage());
                return;
            }
            client().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    cb.onResult(null, "download failed: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful() || body == null) {
                            cb.onResult(null, "download failed: HTTP " + response.code());
                            return;
                        }
                        writeToGallery(resolver, body.bytes(), ext, cb);
                    } catch (IOException e) {
                        cb.onResult(null, "download failed: " + e.getMessage());
                    }
                }
            });
        } else {
            cb.onResult(null, "unsupported type: " + type);
        }
    }

    private static synchronized OkHttpClient client() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    private static String mimeType(String ext) {
        return "jpg".equals(ext) ? "image/jpeg" : "image/" + ext;
    }

    private static void writeToGallery(ContentResolver resolver, byte[] bytes, String ext, SaveImageCallback cb) {
        if (bytes == null || bytes.length == 0) {
            cb.onResult(null, "image is empty");
            return;
        }
        String displayName = "IMG_" + System.currentTimeMillis() + "." + ext;
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType(ext));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    cb.onResult(null, "MediaStore insert failed");
                    return;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null) {
                        throw new IOException("no output stream for " + uri);
                    }
                    out.write(bytes);
                }
                ContentValues done = new ContentValues();
                done.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, done, null, null);
            } else {
                // Before Android 10 the file is written to the public Pictures folder (needs
                // WRITE_EXTERNAL_STORAGE) and then registered with MediaStore.
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                File file = new File(dir, displayName);
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    cb.onResult(null, "MediaStore insert failed");
                    return;
                }
            }
            cb.onResult(uri, null);
        } catch (Throwable throwable) {
            CpLogger.e(TAG, "save image failed: " + throwable);
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Throwable ignore) {
                }
            }
            cb.onResult(null, "save failed: " + throwable.getMessage());
        }
    }
}
