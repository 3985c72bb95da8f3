package com.kr.sdk.plugin;

import android.app.Activity;

import com.kr.libcommon.tools.CommonManager;

/**
 * What the feature plugins get from the SDK: the game activity, the one CommonManager holds.
 */
public class KrPluginManager {
    private static volatile KrPluginManager instance;

    private KrPluginManager() {
    }

    public static KrPluginManager getInstance() {
        if (instance == null) {
            synchronized (KrPluginManager.class) {
                if (instance == null) {
                    instance = new KrPluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until the game activity is created, and again after it is destroyed.
     */
    public Activity getGameActivity() {
        return CommonManager.getInstance().getGameActivity();
    }
}
