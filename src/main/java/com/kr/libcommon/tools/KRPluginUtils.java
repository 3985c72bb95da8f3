/*
 * Dispatches JSON-string requests to plugins loaded by reflection. A plugin name is taken from the
 * request's "name" field, or from the channel id when that field is absent, and mapped to the
 * class com.kr.krplugin.android.<name>.KRPlugin. Loaded plugins are cached in a static concurrent
 * map on first use. Before any loading, PGS stats calls (recordEvent, recordEvents,
 * requestEventsUpload) are answered with a fixed failure JSON while setPgsGameStatsEnabled(false)
 * is in effect.
 */
package com.kr.libcommon.tools;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kr.sdk.plugin.IKRPlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KRPluginUtils {
    private static final String TAG = KRPluginUtils.class.getName();
    /**
     * Static and shared by every caller; a failed registration adds no entry, so the next call for
     * that name tries to load the class again.
     */
    private static final Map<String, IKRPlugin> plugins = new ConcurrentHashMap<>();
    private static final String PGS_PLUGIN_NAME = "pgs";
    /**
     * Returned by call, and given to callAsync's callback, instead of the plugin result when PGS
     * stats calls are blocked.
     */
    private static final String PGS_GAME_STATS_DISABLED_RESPONSE = "{\"isSuccessful\":false,\"msg\":\"PGS Game Stats is disabled\"}";
    /**
     * Volatile so that a change made on one thread is seen by the next call on any other.
     */
    private volatile boolean pgsGameStatsEnabled = true; // 默认值为true，可以通过setPgsGameStatsEnabled方法禁用
    private static volatile KRPluginUtils instance;

    private KRPluginUtils() {
    }

    public static KRPluginUtils getInstance() {
        if (instance == null) {
            synchronized (KRPluginUtils.class) {
                if (instance == null) {
                    instance = new KRPluginUtils();
                }
            }
        }
        return instance;
    }
    
    /**
     * 设置是否启用PGS GameStats功能
     * 
     * @param enabled true启用功能，false禁用功能
     */
    public void setPgsGameStatsEnabled(boolean enabled) {
        this.pgsGameStatsEnabled = enabled;
    }

    private void registerPlugin(String pluginName) {
        // For example "pgs" becomes com.kr.krplugin.android.pgs.KRPlugin.
        String clazzPath = String.format("com.kr.krplugin.android.%s.KRPlugin", pluginName);
        CpLogger.i(TAG, "Found plugin class: " + clazzPath);
        try {
            Class<?> clazz = Class.forName(clazzPath);
            // Needs a no-argument constructor; a missing class or constructor, or any error it
            // throws, ends in the catch below and nothing is registered.
            Object instance = clazz.getDeclaredConstructor().newInstance();
            if (instance instanceof IKRPlugin) {
                plugins.put(pluginName, (IKRPlugin) instance);
                CpLogger.i(TAG, "Plugin registered: " + clazzPath);
            } else {
                CpLogger.e(TAG, clazzPath + " does not implement IKRPlugin");
            }
        } catch (Throwable t) {
            CpLogger.e(TAG, "Failed to register plugin: " + clazzPath + " error: " + t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * {"name":"pgs"} gives "pgs"; without a name, channel "160" gives "pgs" and any other channel
     * gives ""; params that fail to parse end in the catch and give "".
     */
    private String getPluginName(String params) {
        try {
            JSONObject json = JSON.parseObject(params);
            String name = null;
            if (json.containsKey("name")) {
                name = json.getString("name");
            }
            if (TextUtils.isEmpty(name)) {
                name = getPluginNameByChannel();
                if (TextUtils.isEmpty(name)) {
                    CpLogger.e(TAG, "initFromChannelId plugin not found.");
                    return "";
                }
            }
            return name;
        } catch (Throwable t) {
            CpLogger.e(TAG, "getPluginName failed: " + t.getMessage());
            t.printStackTrace();
        }
        return "";
    }

    private String getPluginNameByChannel() {
         String channelId = ConfigManager.GetInstance().getChannelID();
        // Only channel id "160" maps to a plugin.
        if (channelId.equals("160")) {
            return PGS_PLUGIN_NAME;
        }
        return "";
    }

    private IKRPlugin getPlugin(String pluginName) {
        IKRPlugin res = plugins.get(pluginName);
        if (res == null) {
            CpLogger.e(TAG, "No plugin registered for name: " + pluginName);
        }
        return res;
    }

    /**
     * Returns null when no plugin name resolves or the plugin cannot be loaded; otherwise returns
     * whatever the plugin's call returns.
     */
    public String call(String params) {
        String pluginName = getPluginName(params);
        if (TextUtils.isEmpty(pluginName)) {
            CpLogger.e(TAG, "call: pluginName is null");
            return null;
        }
        
        // 检查是否需要禁用PGS GameStats功能
        if (shouldBlockPgsGameStats(pluginName, params)) {
            CpLogger.i(TAG, "PGS Game Stats is disabled");
            return PGS_GAME_STATS_DISABLED_RESPONSE;
        }
        
        if (!plugins.containsKey(pluginName)) {
            registerPlugin(pluginName);
        }
        IKRPlugin plugin = getPlugin(pluginName);
        if (plugin == null) {
            CpLogger.e(TAG, "call: plugin is null");
            return null;
        }
        return plugin.call(params);
    }
    
    /**
     * 检查是否应该阻止PGS GameStats功能
     * 
     * @param pluginName 插件名称
     * @param params 调用参数
     * @return true如果应该阻止，否则false
     */
    private boolean shouldBlockPgsGameStats(String pluginName, String params) {
        // 如果启用了PGS GameStats，则不阻止
        if (pgsGameStatsEnabled) {
            return false;
        }
        
        // 如果不是PGS插件，则不阻止
        if (!PGS_PLUGIN_NAME.equals(pluginName)) {
            return false;
        }
        
        // 尝试解析参数，检查是否为PGS GameStats相关功能
        try {
            // With stats disabled, {"name":"pgs","func":"recordEvent"} is blocked while another
            // func on the same plugin passes. This also holds when the name came from the channel
            // id, since the resolved name is the one checked.
            JSONObject json = JSON.parseObject(params);
            String func = json.getString("func");
            
            // 检查是否为PGS GameStats相关功能
            return "recordEvent".equals(func) || 
                   "recordEvents".equals(func) || 
                   "requestEventsUpload".equals(func);
        } catch (Throwable t) {
            // 解析参数失败，默认不阻止
            return false;
        }
    }

    /**
     * Returns true once the call is handed to the plugin, which says nothing about the outcome,
     * or once a blocked PGS stats call is answered through the callback.
     */
    public boolean callAsync(String params, IKRPlugin.Callback callback) {
        String pluginName = getPluginName(params);
        if (TextUtils.isEmpty(pluginName)) {
            CpLogger.e(TAG, "callAsync: pluginName is null");
            return false;
        }

        // 检查是否需要禁用PGS GameStats功能
        if (shouldBlockPgsGameStats(pluginName, params)) {
            CpLogger.i(TAG, "PGS Game Stats is disabled");
            // The callback runs synchronously on the caller's thread before this method returns.
            callback.onResult(PGS_GAME_STATS_DISABLED_RESPONSE);
            return true;
        }

        if (!plugins.containsKey(pluginName)) {
            registerPlugin(pluginName);
        }

        IKRPlugin plugin = getPlugin(pluginName);
        // No callback is made on this path, so the false return value is the caller's only signal.
        if (plugin == null) {
            return false;
        }
        plugin.callAsync(params, callback);
        return true;
    }
}
