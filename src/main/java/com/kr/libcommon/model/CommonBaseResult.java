package com.kr.libcommon.model;

/**
 * The {code, msg} envelope of a server answer.
 */
public class CommonBaseResult {
    private Integer code;
    private String msg;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
