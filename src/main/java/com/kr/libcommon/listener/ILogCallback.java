/*
 * Receives an int level and a text line; set via setLogCallback.
 */
package com.kr.libcommon.listener;

public interface ILogCallback {
    void onLog(int level, String info);
}
