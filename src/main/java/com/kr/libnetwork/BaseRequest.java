/*
 * Collects headers and params in insertion order and lets a subclass turn them into an OkHttp
 * Request. It sends that request through ApiService's shared client and reports one outcome to the
 * JsonCallback. Every outcome goes to onError except a 2xx answer whose body was read and parsed,
 * which goes to onSuccess. The failures are an IllegalArgumentException from buildRequest, a
 * network failure (status -1), an unreadable body, a non-2xx status, or a parse error. With a null
 * callback the request is still sent and the response is closed unread.
 */
package com.kr.libnetwork;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A request being built: headers and params, then execute. execute is asynchronous; the callback
 * runs on OkHttp's thread.
 */
public abstract class BaseRequest {
    private static final Gson GSON = new Gson();

    protected final String url;
    /**
     * A second addHeader with the same name replaces the first value rather than sending the
     * header twice.
     */
    protected final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Null values are kept here; both subclasses send them as "".
     */
    protected final Map<String, Object> params = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
        return this;
    }

    public BaseRequest addParam(String key, Object value) {
        if (key != null) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * Each entry goes through addParam, so a null key is skipped and a repeated key keeps the last
     * value.
     */
    public BaseRequest addParam(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /** The OkHttp request for the given headers and params. */
    protected abstract Request buildRequest();

    public <T> void execute(final JsonCallback<T> callback) {
        final Request request;
        try {
            // The request is built on the caller's thread before anything is enqueued, so a URL
            // error reaches onError synchronously on that thread.
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            // A malformed URL: no request can be sent.
            if (callback != null) {
                callback.onError(new ApiResponse<>(null, -1, "bad url " + url + ": " + e.getMessage()));
            }
            return;
        }
        ApiService.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(new ApiResponse<>(null, -1, String.valueOf(e.getMessage())));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing releases the connection, since nobody will read the body.
                if (callback == null) {
                    response.close();
                    return;
                }
                deliver(response, callback);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Response response, JsonCallback<T> callback) {
        int status = response.code();
        String text;
        // The body is read before the status is checked, so try-with-resources closes it on every
        // path, including error answers, whose text is then discarded.
        try (ResponseBody body = response.body()) {
            text = body == null ? "" : body.string();
        } catch (IOException e) {
            callback.onError(new ApiResponse<>(null, status, "read body failed: " + e.getMessage()));
            return;
        }
        if (!response.isSuccessful()) {
            String reason = response.message();
            // For example, a 404 with an empty reason phrase gives the message "HTTP 404".
            callback.onError(new ApiResponse<>(null, status, reason == null || reason.isEmpty() ? "HTTP " + status : reason));
            return;
        }
        Type type = callback.getType();
        T parsed;
        try {
            // A String type skips Gson, so the raw text arrives unchanged even when it is not
            // JSON.
            if (type == String.class) {
                parsed = (T) text;
            } else {
                // Gson gives null for empty text, so a 2xx answer with an empty body reaches
                // onSuccess with body null.
                parsed = GSON.fromJson(text, type);
            }
        } catch (RuntimeException e) {
            callback.onError(new ApiResponse<>(null, status, "parse body failed: " + e.getMessage()));
            return;
        }
        String reason = response.message();
        callback.onSuccess(new ApiResponse<>(parsed, status, reason == null || reason.isEmpty() ? "OK" : reason));
    }
}
