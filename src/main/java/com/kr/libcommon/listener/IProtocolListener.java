/*
 * Single onAgree callback, registered through IPluginLogic.setProtocolListener.
 */
package com.kr.libcommon.listener;

public interface IProtocolListener {
    void onAgree();
}
