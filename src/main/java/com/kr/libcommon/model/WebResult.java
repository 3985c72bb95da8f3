package com.kr.libcommon.model;

/**
 * A web page load failure sent to the main process as Gson JSON: {"code":..,"msg":".."}.
 */
public class WebResult {
    public int code;
    public String msg;

    public WebResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
