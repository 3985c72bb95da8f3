/*
 * Runs one Twitter login at a time from a singleton. authorize reads the app credentials, opens a
 * Session and asks TwitterOAuthClient for a request token. It then registers a non-exported
 * receiver and launches KRWebViewActivity on the authorize URL. The receiver matches result
 * broadcasts by session id and then cancels, fails, or exchanges the returned token and verifier
 * for an access token. activeSession, guarded by lock, decides which session may still report. A
 * new authorize replaces the old session, whose callback then hears nothing more. takeCallback
 * releases a callback at most once, so each session delivers at most one of onSuccess, onCancel or
 * onError.
 */
package com.kr.sdk.feature.twitter;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.CpLogger;
import com.kr.sdk.web.KRWebViewActivity;

import java.lang.ref.WeakReference;
import java.util.UUID;

public final class TwitterOAuthManager {
    private static final String TAG = "TwitterOAuthManager";
    /**
     * Created eagerly, and every login shares this instance's single activeSession.
     */
    private static final TwitterOAuthManager INSTANCE = new TwitterOAuthManager();

    public static TwitterOAuthManager getInstance() {
        return INSTANCE;
    }

    /**
     * Guards only activeSession; a session's requestToken and receiver are written outside it.
     */
    private final Object lock = new Object();
    private Session activeSession;

    public interface Callback {
        void onSuccess(TwitterOAuthClient.AccessToken accessToken);

        void onCancel();

        void onError(String error);
    }

    public void authorize(final Activity activity, final Callback callback) {
        // Early failures are reported synchronously on the caller's thread before any session
        // exists.
        if (ContextUtil.checkActivityDead(activity)) {
            notifyError(callback, "Activity is unavailable");
            return;
        }

        ConfingInfo config = CommonUtils.getConfig();
        String appKey = config.getKrTwitterAppKey();
        String appSecret = config.getKrTwitterAppSecret();
        String clientId = config.getKrTwitterClientId();
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(clientId)) {
            notifyError(callback, "Twitter OAuth configuration is missing");
            return;
        }

        String callbackScheme = TwitterOAuthContract.callbackScheme(clientId);
        if (TextUtils.isEmpty(callbackScheme)) {
            notifyError(callback, "generate callbackScheme error");
            return;
        }

        // The random id lets the receiver ignore result broadcasts that belong to other sessions.
        final Session session = new Session(
                UUID.randomUUID().toString(),
                activity,
                new TwitterOAuthClient(appKey, appSecret),
                callback,
                callbackScheme);
        synchronized (lock) {
            // Unregisters the previous session's receiver before replacing it, so old broadcasts
            // cannot finish the new login.
            clearSessionLocked();
            activeSession = session;
        }

        session.client.requestToken(session.oauthCallback(), new TwitterOAuthClient.ResultCallback<TwitterOAuthClient.RequestToken>() {
            @Override
            public void onSuccess(TwitterOAuthClient.RequestToken result) {
                // If another authorize started while this request was in flight, the token is
                // dropped and no callback runs.
                if (!isActive(session)) return;
                // Must be set before the receiver and page exist, since both the page launch and
                // exchangeAccessToken read it.
                session.requestToken = result;
                // Registered before the page launches, so a result broadcast cannot arrive while
                // no receiver is listening.
                registerResultReceiver(session);
                openAuthorizationPage(session);
            }

            @Override
            public void onError(String error) {
                finishWithError(session, error);
            }
        });
    }

    private void registerResultReceiver(final Session session) {
        Application application = AppGlobals.getApplication();
        session.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Null intents and other sessions' ids are ignored. An unknown or missing type
                // also falls through, leaving the session active.
                if (intent == null || !TextUtils.equals(session.id, intent.getStringExtra(TwitterOAuthContract.EXTRA_SESSION_ID))) {
                    return;
                }
                String type = intent.getStringExtra(TwitterOAuthContract.EXTRA_RESULT_TYPE);
                CpLogger.i(TAG, "twitter login result:" + type);
                if (TwitterOAuthContract.RESULT_CANCEL.equals(type)) {
                    finishWithCancel(session);
                } else if (TwitterOAuthContract.RESULT_ERROR.equals(type)) {
                    finishWithError(session, intent.getStringExtra(TwitterOAuthContract.EXTRA_ERROR));
                } else if (TwitterOAuthContract.RESULT_SUCCESS.equals(type)) {
                    exchangeAccessToken(
                        session,
                        intent.getStringExtra(TwitterOAuthContract.EXTRA_REQUEST_TOKEN),
                        intent.getStringExtra(TwitterOAuthContract.EXTRA_VERIFIER));
                }
            }
        };
        // Registered on the Application context with RECEIVER_NOT_EXPORTED, so it outlives the
        // activity and receives only the app's own broadcasts; unregisterReceiver uses the same
        // Application.
        ContextCompat.registerReceiver(application, session.receiver,
                new IntentFilter(TwitterOAuthContract.ACTION_RESULT), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void openAuthorizationPage(final Session session) {
        Activity activity = session.activity();
        if (ContextUtil.checkActivityDead(activity)) {
            finishWithError(session, "Activity is unavailable");
            return;
        }
        // The session and activity are checked again inside the posted task, because either may
        // have changed while it was queued.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActive(session)) {
                    CpLogger.i(TAG, "Ignore inactive Twitter OAuth session: " + session.id);
                    return;
                }
                Activity current = session.activity();
                if (ContextUtil.checkActivityDead(current)) {
                    finishWithError(session, "Activity is unavailable");
                    return;
                }
                Intent intent = new Intent(current, KRWebViewActivity.class);
                WebViewInfo webViewInfo = new WebViewInfo(0, current.getRequestedOrientation(), "",
                        TwitterOAuthClient.authorizeUrl(session.requestToken.token), "", false);
                intent.putExtra("INTENT_TYPE", "INTENT_TYPE_TWITTER_OAUTH");
                intent.putExtra("INTENT_WEB_INFO", webViewInfo);
                intent.putExtra(TwitterOAuthContract.EXTRA_SESSION_ID, session.id);
                intent.putExtra(TwitterOAuthContract.EXTRA_REQUEST_TOKEN, session.requestToken.token);
                intent.putExtra(TwitterOAuthContract.EXTRA_CALLBACK_SCHEME, session.callbackScheme);
                try {
                    current.startActivity(intent);
                } catch (Throwable throwable) {
                    // A launch failure such as ActivityNotFoundException ends the session with the
                    // full stack trace as its message.
                    finishWithError(session, Log.getStackTraceString(throwable));
                }
            }
        });
    }

    private void exchangeAccessToken(final Session session, String token, String verifier) {
        if (!isActive(session)) {
            return;
        }
        // The token echoed in the broadcast must equal the one this session requested, otherwise
        // the session ends with an error.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(verifier)
            || session.requestToken == null || !TextUtils.equals(session.requestToken.token, token)) {
            finishWithError(session, "Twitter OAuth callback is invalid");
            return;
        }

        // Unregistered before the network call, so a repeated broadcast cannot start a second
        // exchange. The session stays active, so its result can still be delivered.
        unregisterReceiver(session);
        session.client.accessToken(session.requestToken, verifier, new TwitterOAuthClient.ResultCallback<TwitterOAuthClient.AccessToken>() {
            @Override
            public void onSuccess(TwitterOAuthClient.AccessToken result) {
                // Null when a newer authorize replaced this session during the exchange.
                Callback callback = takeCallback(session);
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onError(String error) {
                finishWithError(session, error);
            }
        });
    }

    private void finishWithCancel(Session session) {
        Callback callback = takeCallback(session);
        if (callback != null) callback.onCancel();
    }

    private void finishWithError(Session session, String error) {
        Callback callback = takeCallback(session);
        if (callback != null) {
            callback.onError(TextUtils.isEmpty(error) ? "Twitter OAuth failed" : error);
        }
    }

    private Callback takeCallback(Session session) {
        // Checking and clearing under one lock makes concurrent finishes race safely: only the
        // first caller gets the callback.
        synchronized (lock) {
            if (activeSession != session) {
                return null;
            }
            unregisterReceiver(session);
            activeSession = null;
            return session.callback;
        }
    }

    private boolean isActive(Session session) {
        synchronized (lock) {
            return activeSession == session;
        }
    }

    /**
     * Called only while lock is held. It does not notify the replaced session's callback.
     */
    private void clearSessionLocked() {
        Session previous = activeSession;
        if (previous != null) {
            unregisterReceiver(previous);
            activeSession = null;
        }
    }

    private void unregisterReceiver(Session session) {
        if (session.receiver == null) {
            return;
        }
        try {
            AppGlobals.getApplication().unregisterReceiver(session.receiver);
        } catch (Throwable throwable) {
            CpLogger.e(TAG, "unregister receiver failed: " + TwitterOAuthClient.safeMessage(throwable));
        }
        // Clearing the field makes later calls for this session no-ops, and a failed unregister is
        // only logged.
        session.receiver = null;
    }

    private static void notifyError(Callback callback, String error) {
        if (callback != null) callback.onError(error);
    }

    private static class Session {
        final String id;
        /**
         * Weak, so a pending login does not hold the activity in memory; activity() can return
         * null once it is collected.
         */
        final WeakReference<Activity> activityRef;
        final TwitterOAuthClient client;
        final Callback callback;
        final String callbackScheme;
        TwitterOAuthClient.RequestToken requestToken;
        BroadcastReceiver receiver;

        Session(String id, Activity activity, TwitterOAuthClient client, Callback callback, String callbackScheme) {
            this.id = id;
            this.activityRef = new WeakReference<>(activity);
            this.client = client;
            this.callback = callback;
            this.callbackScheme = callbackScheme;
        }

        Activity activity() {
            return activityRef.get();
        }

        String oauthCallback() {
            return callbackScheme + "://";
        }
    }
}
