/*
 * Receives one status string; registered via IPluginLogic.setGameWindowStatusListener.
 */
package com.kr.libcommon.listener;

public interface IGameWindowStatusListener {
    void onChanged(String status);
}
