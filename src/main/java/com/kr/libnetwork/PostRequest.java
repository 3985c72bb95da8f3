/*
 * Sends the params as url-encoded form fields, in insertion order, to the URL exactly as given,
 * with the headers added afterwards.
 */
package com.kr.libnetwork;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * A form-encoded POST; each param is sent as its String.valueOf (a null value as "").
 */
public class PostRequest extends BaseRequest {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // For example, amount=5 and note=null are sent as amount=5&note=.
            form.add(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        // url(String) throws IllegalArgumentException for a malformed URL, which execute catches.
        // An empty params map still sends an empty form body.
        Request.Builder builder = new Request.Builder().url(url).post(form.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder.build();
    }
}
