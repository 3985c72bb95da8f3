/*
 * Appends the params to the URL's existing query and adds the headers, producing a plain GET.
 */
package com.kr.libnetwork;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET; the params go into the query string.
 */
public class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        // Throws IllegalArgumentException for a malformed URL, which execute reports as "bad url".
        HttpUrl parsed = HttpUrl.get(url);
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Values are encoded and added after any existing query. For example, x=0 in the URL
            // plus a=1 and b=null gives ?x=0&a=1&b=.
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).get();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder.build();
    }
}
