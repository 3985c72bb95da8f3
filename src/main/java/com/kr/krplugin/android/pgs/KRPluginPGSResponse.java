package com.kr.krplugin.android.pgs;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The plugin's answer, serialised by fastjson as {"isSuccessful":..,"msg":..}, the keys
 * KRPluginUtils' disabled answer uses too.
 */
public class KRPluginPGSResponse {
    private final boolean successful;
    private final String msg;

    public KRPluginPGSResponse(boolean successful, String msg) {
        this.successful = successful;
        this.msg = msg;
    }

    @JSONField(name = "isSuccessful", ordinal = 0)
    public boolean isSuccessful() {
        return successful;
    }

    @JSONField(name = "msg", ordinal = 1)
    public String getMsg() {
        return msg;
    }
}
