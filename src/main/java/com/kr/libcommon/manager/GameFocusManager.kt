/*
 * Reports the game window's focus to KrListenerManager as a JSON string like {"status":"1"}, only
 * while clientFocusSwitch is on and no lock is held. Lifecycle callbacks funnel into notify, which
 * sends on the first call or when the state differs from the last one sent.
 */
package com.kr.libcommon.manager

import android.content.Context

import com.kr.libcommon.tools.ContextUtil
import com.kr.libcommon.tools.LogUtil

import org.json.JSONObject

object GameFocusManager {

    private const val TAG = "GameFocusManager"
    private const val STATUS_FOCUS = "1"
    private const val STATUS_NOT_FOCUS = "0"
    private const val KEY_STATUS = "status"

    /**
     * 控制焦点状态改变消息是否向外部传递
     */
    @JvmStatic
    var clientFocusSwitch = false //是否启用焦点管理,默认不启用

    /**
     * 焦点是否被锁定,锁定时不进行通知
     */
    private var focusLock: Boolean = false

    /**
     * 游戏当前焦点状态
     */
    private var gameCurrentHasFocus: Boolean = false

    /**
     * 首次通知时无论状态是否变化都会通知
     */
    private var isFirstTime: Boolean = true

    /**
     * 供 Activity 生命周期调用
     */
    @JvmStatic
    fun onPause() {
        notify(false)
    }

    @JvmStatic
    fun onResume(context: Context) {
        val activity = ContextUtil.getActivityFromContext(context)
        // Focus is reported on resume only if the window already has it; otherwise
        // onWindowFocusChanged reports it later.
        if (activity != null && activity.hasWindowFocus()) {
            notify(true)
        }
    }

    @JvmStatic
    fun onWindowFocusChanged(hasFocus: Boolean) {
        notify(hasFocus)
    }

    /**
     * 向SDK通知游戏窗口焦点状态变化
     */
    @JvmStatic
    fun notify(hasFocus: Boolean) {
        if (!clientFocusSwitch) { //焦点管理是否启用
            return
        }
        if (focusLock) { //焦点是否占用,占用时不进行通知焦点状态改变
            return
        }

        // After sending true, a repeated true is dropped; calls ignored while locked or disabled
        // leave the stored state unchanged.
        if (isFirstTime || gameCurrentHasFocus != hasFocus) {
            gameCurrentHasFocus = hasFocus
            try {
                val jsonObject = JSONObject()
                jsonObject.put(KEY_STATUS, if (hasFocus) STATUS_FOCUS else STATUS_NOT_FOCUS)
                KrListenerManager.getInstance().notifyGameWindowStatusChanged(jsonObject.toString())
            } catch (e: Exception) {
                LogUtil.e(TAG, e.toString())
            }
        } else {
            return
        }
        // Reached even when sending threw, so a failed first send is not forced again.
        isFirstTime = false
    }

    /**
     * 锁定焦点,防止焦点改变时的通知
     */
    @JvmStatic
    fun lockFocus() {
        focusLock = true
    }

    /**
     * 释放焦点,焦点改变时会进行通知
     */
    @JvmStatic
    fun releaseFocus() {
        focusLock = false
    }
}
