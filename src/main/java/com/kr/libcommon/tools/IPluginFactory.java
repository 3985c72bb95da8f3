package com.kr.libcommon.tools;

/**
 * Creates the channel plugin by its class name through its public no-arg constructor. Returns
 * null when the class is missing or cannot be built, which onApplicationCreate treats as "no
 * plugin".
 */
public interface IPluginFactory {
    static Object newPluginNoParam(String pluginName) {
        try {
            return Class.forName(pluginName).getConstructor().newInstance();
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }
}
