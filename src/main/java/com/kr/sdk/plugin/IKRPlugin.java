package com.kr.sdk.plugin;

/**
 * A feature plugin that KRPluginUtils loads by name. Implementations need a public no-arg
 * constructor, since they are created by reflection.
 */
public interface IKRPlugin {
    String call(String data);

    void callAsync(String data, Callback callback);

    interface Callback {
        void onResult(String result);
    }
}
