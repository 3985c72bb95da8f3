package com.kr.libcommon.model;

/**
 * The pay server's plain answer envelope {"code":..,"msg":..}; code 0 means success.
 */
public class BaseResult {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
