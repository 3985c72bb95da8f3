// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which is not served here. This is a
// stand-in, not the library: there is no push server; the state is kept here and in
// SharedPreferences, and a host or test delivers messages with deliverMessage/deliverNotification.
package com.igexin.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The push client of this install. initialize creates (once per install) a client id; once both the
 * push service and the intent service are known, the intent service hears the service pid, the
 * client id and the online state. Every event reaches the intent service on the main looper.
 */
public class PushManager {

    /** setTag results (the stand-in's codes). */
    public static final int SET_TAG_OK = 0;
    public static final int SET_TAG_TOO_MANY = 20001;
    public static final int SET_TAG_NOT_INITIALIZED = 20004;
    public static final int SET_TAG_EMPTY = 20006;
    public static final int SET_TAG_BAD_NAME = 20007;
    private static final int MAX_TAGS = 200;

    private static final String VERSION = "stand-in-1.0";
    private static final String PREFS = "getui_push_stand_in";
    private static final String KEY_CID = "cid";
    private static final String KEY_ON = "push_on";
    private static final String APPID_META = "GETUI_APPID";

    private static final PushManager INSTANCE = new PushManager();

    private Context appContext;
    private Class<?> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private GTIntentService intentService;
    private boolean connected;
    private String alias;
    private final Set<String> tags = new LinkedHashSet<>();
    private int silentBeginHour = -1;
    private int silentDuration;
    private IUserLoggerInterface logger;
    private final List<String> feedback = new ArrayList<>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the client with the app's push service class. Each call (re)connects, so the intent
     * service hears the client id again.
     */
    public synchronized void initialize(Context context, Class userServiceClass) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        pushServiceClass = userServiceClass;
        connected = false;
        SharedPreferences prefs = prefs();
        if (prefs.getString(KEY_CID, null) == null) {
            prefs.edit().putString(KEY_CID, newClientId()).apply();
        }
        log("initialize with " + (userServiceClass == null ? "null" : userServiceClass.getName()));
        connectIfReady();
    }

    /** Names the app's GTIntentService subclass that receives the events. */
    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentService) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (userIntentService != intentServiceClass) {
            intentServiceClass = userIntentService;
            intentService = null;
        }
        log("registerPushIntentService " + (userIntentService == null ? "null" : userIntentService.getName()));
        connectIfReady();
    }

    public synchronized void turnOnPush(Context context) {
        if (appContext == null) {
            return;
        }
        prefs().edit().putBoolean(KEY_ON, true).apply();
        log("turnOnPush");
        if (connected) {
            post(service -> service.onReceiveOnlineState(appContext, true));
        }
    }

    public synchronized void turnOffPush(Context context) {
        if (appContext == null) {
            return;
        }
        prefs().edit().putBoolean(KEY_ON, false).apply();
        log("turnOffPush");
        if (connected) {
            post(service -> service.onReceiveOnlineState(appContext, false));
        }
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return appContext != null && pushServiceClass != null && prefs().getBoolean(KEY_ON, true);
    }

    /** The client id of this install, or null before initialize. */
    public synchronized String getClientid(Context context) {
        if (appContext == null || pushServiceClass == null) {
            return null;
        }
        return prefs().getString(KEY_CID, null);
    }

    public String getVersion(Context context) {
        return VERSION;
    }

    public synchronized boolean bindAlias(Context context, String alias, String sn) {
        if (!connected || alias == null || alias.trim().isEmpty()) {
            return false;
        }
        this.alias = alias;
        log("bindAlias " + alias);
        postCommand(GTCmdMessage.ACTION_BIND_ALIAS, sn, "0");
        return true;
    }

    /** Unbinds the alias; isSelf limits it to this client, which is the only one here. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf, String sn) {
        if (!connected || alias == null || !alias.equals(this.alias)) {
            return false;
        }
        this.alias = null;
        log("unBindAlias " + alias + " isSelf=" + isSelf);
        postCommand(GTCmdMessage.ACTION_UNBIND_ALIAS, sn, "0");
        return true;
    }

    /** Replaces the tags; returns {@link #SET_TAG_OK} or why they were refused. */
    public synchronized int setTag(Context context, Tag[] tagParam, String sn) {
        int code;
        if (!connected) {
            code = SET_TAG_NOT_INITIALIZED;
        } else if (tagParam == null || tagParam.length == 0) {
            code = SET_TAG_EMPTY;
        } else if (tagParam.length > MAX_TAGS) {
            code = SET_TAG_TOO_MANY;
        } else {
            code = SET_TAG_OK;
            Set<String> names = new LinkedHashSet<>();
            for (Tag tag : tagParam) {
                if (tag == null || tag.getName() == null || tag.getName().trim().isEmpty()) {
                    code = SET_TAG_BAD_NAME;
                    break;
                }
                names.add(tag.getName());
            }
            if (code == SET_TAG_OK) {
                tags.clear();
                tags.addAll(names);
                postCommand(GTCmdMessage.ACTION_SET_TAG, sn, "0");
            }
        }
        log("setTag sn=" + sn + " result=" + code);
        return code;
    }

    /** The current tags. */
    public synchronized Set<String> getTags() {
        return new LinkedHashSet<>(tags);
    }

    /** The bound alias, or null. */
    public synchronized String getAlias() {
        return alias;
    }

    /** Notifications are held back from beginHour (0-23) for duration hours (0-23, 0 clears). */
    public synchronized boolean setSilentTime(Context context, int beginHour, int duration) {
        if (appContext == null || beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
            return false;
        }
        silentBeginHour = duration == 0 ? -1 : beginHour;
        silentDuration = duration;
        log("setSilentTime " + beginHour + "+" + duration);
        return true;
    }

    /** Whether the given hour of day falls in the silent period. */
    public synchronized boolean isSilentHour(int hourOfDay) {
        if (silentBeginHour < 0) {
            return false;
        }
        return Math.floorMod(hourOfDay - silentBeginHour, 24) < silentDuration;
    }

    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (!connected || taskid == null || taskid.isEmpty() || messageid == null || messageid.isEmpty()) {
            return false;
        }
        feedback.add(taskid + "|" + messageid + "|" + actionid);
        log("sendFeedbackMessage " + taskid + " " + messageid + " " + actionid);
        return true;
    }

    public synchronized boolean sendApplinkFeedback(Context context, String url) {
        if (!connected || url == null || url.isEmpty()) {
            return false;
        }
        feedback.add("applink|" + url);
        log("sendApplinkFeedback " + url);
        return true;
    }

    /** The feedback sent so far, one "taskId|messageId|actionId" or "applink|url" each. */
    public synchronized List<String> getSentFeedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
        log("setDebugLogger");
    }

    /** Checks that the registered push and intent services are declared in the manifest. */
    public synchronized void checkManifest(Context context) throws GetuiPushException {
        if (pushServiceClass == null) {
            throw new GetuiPushException("initialize has not been called with a push service");
        }
        if (intentServiceClass == null) {
            throw new GetuiPushException("no intent service registered");
        }
        PackageManager pm = context.getPackageManager();
        for (Class<?> cls : new Class<?>[]{pushServiceClass, intentServiceClass}) {
            try {
                pm.getServiceInfo(new ComponentName(context.getPackageName(), cls.getName()), 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new GetuiPushException(cls.getName() + " is not declared in the manifest");
            }
        }
        log("checkManifest ok");
    }

    /**
     * Delivers a pass-through message, as the push server would. Returns false (nothing delivered)
     * before the client is connected or while push is turned off.
     */
    public synchronized boolean deliverMessage(Context context, String taskId, String messageId, byte[] payload) {
        if (!connected || !prefs().getBoolean(KEY_ON, true)) {
            return false;
        }
        GTTransmitMessage msg = new GTTransmitMessage(taskId, messageId, payload);
        post(service -> service.onReceiveMessageData(appContext, msg));
        return true;
    }

    /**
     * Delivers a notification message: it arrives and, when clicked is true, is then clicked.
     * Returns false before the client is connected or while push is turned off.
     */
    public synchronized boolean deliverNotification(Context context, String taskId, String messageId,
                                                    String title, String content, boolean clicked) {
        if (!connected || !prefs().getBoolean(KEY_ON, true)) {
            return false;
        }
        GTNotificationMessage msg = new GTNotificationMessage(appId(), taskId, messageId,
                appContext.getPackageName(), prefs().getString(KEY_CID, null), title, content);
        post(service -> service.onNotificationMessageArrived(appContext, msg));
        if (clicked) {
            post(service -> service.onNotificationMessageClicked(appContext, msg));
        }
        return true;
    }

    private void connectIfReady() {
        if (connected || pushServiceClass == null || intentServiceClass == null) {
            return;
        }
        connected = true;
        String cid = prefs().getString(KEY_CID, null);
        boolean on = prefs().getBoolean(KEY_ON, true);
        int pid = Process.myPid();
        post(service -> service.onReceiveServicePid(appContext, pid));
        post(service -> service.onReceiveClientId(appContext, cid));
        post(service -> service.onReceiveOnlineState(appContext, on));
    }

    private void postCommand(int action, String sn, String code) {
        GTCmdMessage msg = new GTCmdMessage(action, sn, code);
        post(service -> service.onReceiveCommandResult(appContext, msg));
    }

    private interface Event {
        void deliver(GTIntentService service);
    }

    private void post(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            GTIntentService service = intentService();
            if (service != null) {
                event.deliver(service);
            }
        });
    }

    private synchronized GTIntentService intentService() {
        if (intentService == null && intentServiceClass != null) {
            try {
                // created as the system creates a service: constructed, given its context, onCreate
                GTIntentService service = intentServiceClass.getDeclaredConstructor().newInstance();
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(service, appContext);
                service.onCreate();
                intentService = service;
            } catch (ReflectiveOperationException e) {
                log("cannot create " + intentServiceClass.getName() + ": " + e);
            }
        }
        return intentService;
    }

    private String appId() {
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(APPID_META);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String newClientId() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    private void log(String line) {
        IUserLoggerInterface l = logger;
        if (l != null) {
            l.log("[GT-PUSH] " + line);
        }
    }
}
