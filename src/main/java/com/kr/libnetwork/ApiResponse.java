package com.kr.libnetwork;

/**
 * The outcome of one request: the parsed body (null when there is none), the HTTP status (-1 when
 * no answer arrived) and a message (the HTTP reason, or what went wrong).
 */
public class ApiResponse<T> {
    public T body;
    public int status;
    public String message;

    public ApiResponse() {
    }

    public ApiResponse(T body, int status, String message) {
        this.body = body;
        this.status = status;
        this.message = message;
    }
}
