package com.kr.sdk.entity;

/**
 * The SDK server's plain answer envelope {"code":..,"msg":..}; code 0 means success.
 */
public class BaseResult {
    public Integer code;
    public String msg;

    public BaseResult() {
    }
}
