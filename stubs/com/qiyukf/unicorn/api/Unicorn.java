// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's Unicorn (com.qiyukf.unicorn.api),
// which is not served here. This is a stand-in, not the library: there is no chat service; the
// calls are kept here, and a host or test makes messages arrive with receiveMessages and closes
// the chat with closeServiceActivity.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.SDKEvents;
import com.qiyukf.unicorn.api.event.UnicornEventBase;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK entry. config keeps the app key, options and image loader; initSdk starts the SDK when
 * config had an app key. Listener callbacks and events run on the main looper.
 */
public class Unicorn {

    /** setUserInfo failure codes (the stand-in's). */
    public static final int CODE_NOT_INIT = 1;
    public static final int CODE_BAD_USER_INFO = 2;

    private static final Set<UnreadCountChangeListener> LISTENERS = new LinkedHashSet<>();

    private static Context context;
    private static String appKey;
    private static YSFOptions options;
    private static UnicornImageLoader imageLoader;
    private static boolean init;
    private static YSFUserInfo userInfo;
    private static String language;
    private static String area;
    private static int unreadCount;
    private static boolean chatOpen;
    private static String openedTitle;
    private static ConsultSource openedSource;
    private static int openCount;

    private Unicorn() {
    }

    /** Keeps the set-up; returns false without an app key. */
    public static synchronized boolean config(Context ctx, String key, YSFOptions ysfOptions, UnicornImageLoader loader) {
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
        appKey = key;
        options = ysfOptions;
        imageLoader = loader;
        return !TextUtils.isEmpty(key) && context != null;
    }

    /** Starts the SDK configured by config. */
    public static synchronized void initSdk() {
        init = !TextUtils.isEmpty(appKey) && context != null;
    }

    public static synchronized boolean isInit() {
        return init;
    }

    public static synchronized boolean updateOptions(YSFOptions ysfOptions) {
        if (!init || ysfOptions == null) {
            return false;
        }
        options = ysfOptions;
        return true;
    }

    /** The chat's language and area, e.g. ("zh", "TW"). */
    public static synchronized void setLocalLanguage(String lang, String localArea) {
        language = lang;
        area = localArea;
    }

    /**
     * Sets the chat's user. The callback hears success, or CODE_NOT_INIT, or CODE_BAD_USER_INFO when
     * the user id is empty or data is not a JSON array.
     */
    public static boolean setUserInfo(YSFUserInfo info, RequestCallback<Void> callback) {
        int code = 0;
        synchronized (Unicorn.class) {
            if (!init) {
                code = CODE_NOT_INIT;
            } else if (info == null || TextUtils.isEmpty(info.userId) || !isJsonArray(info.data)) {
                code = CODE_BAD_USER_INFO;
            } else {
                userInfo = info;
            }
        }
        final int result = code;
        if (callback != null) {
            main().post(() -> {
                if (result == 0) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed(result);
                }
            });
        }
        return result == 0;
    }

    /** Forgets the user and their unread messages. */
    public static synchronized void logout() {
        userInfo = null;
        unreadCount = 0;
        chatOpen = false;
    }

    /** Opens the chat: records what it was given and marks every message read. */
    public static void openServiceActivity(Context ctx, String title, ConsultSource source) {
        synchronized (Unicorn.class) {
            if (!init || ctx == null) {
                return;
            }
            openedTitle = title;
            openedSource = source;
            openCount++;
            chatOpen = true;
            if (unreadCount == 0) {
                return;
            }
            unreadCount = 0;
        }
        notifyUnread();
    }

    /** Adds (add true) or removes (add false) a listener; the same instance is added only once. */
    public static synchronized void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (listener == null) {
            return;
        }
        if (add) {
            LISTENERS.add(listener);
        } else {
            LISTENERS.remove(listener);
        }
    }

    public static synchronized int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Makes n messages from the service arrive (host and test hook). While the chat is open they are
     * read at once; otherwise the unread count rises and the listeners hear it on the main looper.
     * Returns the unread count.
     */
    public static int receiveMessages(int n) {
        synchronized (Unicorn.class) {
            if (!init || n <= 0 || chatOpen) {
                return unreadCount;
            }
            unreadCount += n;
        }
        notifyUnread();
        return getUnreadCount();
    }

    /** Closes the chat screen (host and test hook) and raises the chat-closed event. */
    public static void closeServiceActivity() {
        Context ctx;
        synchronized (Unicorn.class) {
            if (!chatOpen) {
                return;
            }
            chatOpen = false;
            ctx = context;
        }
        raiseEvent(SDKEvents.EVENT_CHAT_CLOSED, null, ctx, null);
    }

    /**
     * Hands an event to the app's handler from options.sdkEvents on the main looper. Returns false
     * when the app has no handler for that type (the factory still ran, for its side effects).
     */
    @SuppressWarnings("unchecked")
    public static <T> boolean raiseEvent(int eventType, T event, Context ctx, EventCallback<T> callback) {
        YSFOptions current;
        synchronized (Unicorn.class) {
            current = options;
        }
        if (current == null || current.sdkEvents == null || current.sdkEvents.eventProcessFactory == null) {
            return false;
        }
        UnicornEventBase<T> handler = current.sdkEvents.eventProcessFactory.eventOf(eventType);
        if (handler == null) {
            return false;
        }
        main().post(() -> handler.onEvent(event, ctx, callback));
        return true;
    }

    public static synchronized YSFUserInfo getUserInfo() {
        return userInfo;
    }

    public static synchronized YSFOptions getOptions() {
        return options;
    }

    public static synchronized UnicornImageLoader getImageLoader() {
        return imageLoader;
    }

    public static synchronized String getLanguage() {
        return language;
    }

    public static synchronized String getArea() {
        return area;
    }

    public static synchronized boolean isServiceActivityOpen() {
        return chatOpen;
    }

    public static synchronized String getOpenedTitle() {
        return openedTitle;
    }

    public static synchronized ConsultSource getOpenedSource() {
        return openedSource;
    }

    /** How many times the chat was opened. */
    public static synchronized int getOpenCount() {
        return openCount;
    }

    /** Tells the listeners registered when it runs the unread count of that moment. */
    private static void notifyUnread() {
        main().post(() -> {
            List<UnreadCountChangeListener> current;
            int count;
            synchronized (Unicorn.class) {
                current = new ArrayList<>(LISTENERS);
                count = unreadCount;
            }
            for (UnreadCountChangeListener listener : current) {
                listener.onUnreadCountChange(count);
            }
        });
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static boolean isJsonArray(String data) {
        if (data == null) {
            return true;
        }
        try {
            new JSONArray(data);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
