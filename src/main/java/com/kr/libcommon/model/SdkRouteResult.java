package com.kr.libcommon.model;

import java.util.Map;

/**
 * The SDK route index: the envelope plus its data object as read (route names to values).
 */
public class SdkRouteResult extends CommonBaseResult {
    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
