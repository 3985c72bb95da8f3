/*
 * Abstract base for a monitoring backend. It stores the strategy, reporter, portal, system info,
 * report id and upload path given to the constructor. It also declares the operations a concrete
 * backend must supply, from marks, events and timings to sessions, FPS tracking, collection and
 * reporting. Four named native callbacks are created at construction, so every subclass starts
 * with them. The bodiless on* methods are optional hooks that do nothing unless overridden, while
 * the abstract on* methods must be implemented.
 */
package com.valneria.apm.template;

import android.content.Context;

import com.valneria.apm.callback.NamedNativeCallback;
import com.valneria.apm.callback.NativeCallback;
import com.valneria.apm.portal.ApmPortal;
import com.valneria.apm.reporter.ApmReporter;
import com.valneria.apm.utils.SystemInfo;

import java.util.Map;

public abstract class ApmTemplate {
    /**
     * Null until attachContext is called.
     */
    protected Context context;

    protected CCStrategyTemplate strategy;
    protected ApmReporter reporter;
    protected ApmPortal portal;
    protected String cosPath;
    protected String reportId;
    protected SystemInfo systemInfo;

    protected NativeCallback onMarkLevelLoad;
    protected NativeCallback onSetQuality;
    protected NativeCallback onLog;
    protected NativeCallback onFpsNotify;

    public ApmTemplate(String cosPath, String reportId, CCStrategyTemplate strategy, ApmReporter reporter, ApmPortal portal, SystemInfo systemInfo) {
        this.cosPath = cosPath;
        this.reportId = reportId;
        this.strategy = strategy;
        this.reporter = reporter;
        this.portal = portal;
        this.systemInfo = systemInfo;

        // Each callback is built once per instance from a fixed name string and the flag true,
        // whichever subclass is constructed.
        onMarkLevelLoad = new NamedNativeCallback("TApmOnMarkLevelLoad", true);
        onSetQuality = new NamedNativeCallback("TApmOnSetQuality", true);
        onLog = new NamedNativeCallback("TApmOnLog", true);
        onFpsNotify = new NamedNativeCallback("TApmOnFpsNotify", true);
    }

    public abstract void initialize();

    public abstract void setDeviceId(String deviceId);

    public abstract void setVersion(String version);

    public abstract void setSampleRate(int rate);

    public abstract int addMark(String name, String scene, String extra);

    public abstract int addEvent(String mark, String name, String value, String extra);

    public abstract int startTiming(String mark, String name, boolean start);

    public abstract void startSession(String scene, String mark);

    public abstract void stopSession();

    public abstract void startFps();

    public abstract void stopFps();

    public abstract void setScene(String name);

    /**
     * Returns the same strategy reference passed to the constructor.
     */
    public CCStrategyTemplate getStrategy(){
        return strategy;
    }

    public abstract void reportMap(String name, Map value);

    public abstract void flush();

    public abstract void startCollect(String name, int type, int upload_size, int upload_period, String uploadUrl, String appId, boolean enableUpload, boolean enable);

    public abstract void pauseMonitor();

    public abstract void setUserId(String userId);

    public abstract void resumeMonitor();

    /**
     * Returns the path given to the constructor; nothing in this class changes it afterwards.
     */
    public String getCosPath() {
        return cosPath;
    }

    /**
     * The default does nothing; only a subclass override gives it an effect.
     */
    public void setPageName(String pageName) {

    }

    public abstract void clearCache();

    /**
     * Keeps the application context rather than the one passed in, so holding it does not keep a
     * passed Activity alive. A null argument throws NullPointerException.
     */
    public void attachContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract void onSessionChanged(String session);

    /**
     * These event hooks all default to empty bodies, so a subclass overrides only the ones it
     * reacts to.
     */
    public  void onEvent(String eventCode , String message) {

    }

    public  void onEventWithParams(String eventCode , Map params) {

    }

    public  void onConfigUpdate(Map config) {

    }

    public  void onMarkLevelChanged(int level) {

    }

    public  void onSampleReport(float value, int duration, int count, int total, int lagging, int freezing, int peer_30, int avg, int peer95, int peer100, String session) {

    }

    public  void onLogFile(String filePath) {

    }

    public  void onKeyValue(String key , String value) {

    }

    public  void onReset() {

    }

    public abstract void setEnabled(boolean enabled);

    public abstract void setTag(String tag);

    public abstract void setTimestamp(long startTs);

    public abstract String getStateName(int metric_type);

    public abstract void release();

    public abstract void setProcessName(String processName);

    public abstract void setLevel(int level);

    public abstract void onFrameMetrics(float fps, float level1, float level2, float level3, float level4, float level5);

    public abstract void onAppState(String state);

    public abstract void onScreenChanged(int width, int height);

    public abstract void onNamedEvent(int type, String name);

    public abstract int addWarning(String name, String value, String extra);
}
