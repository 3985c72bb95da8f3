package com.kr.sdk.tools;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.kr.libcommon.tools.CpLogger;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.RequestPermissionEventEntry;
import com.qiyukf.unicorn.api.event.UnicornEventBase;

/**
 * Answers the customer-service chat's permission request (event type 5): when the app already
 * holds every permission asked for, the chat goes on; otherwise the request is refused, since the
 * SDK asks for no permission from inside the chat.
 */
public class QiYuRequestPermissionEvent implements UnicornEventBase<RequestPermissionEventEntry> {
    private static final String TAG = "QiYuRequestPermission";

    private final Application application;

    public QiYuRequestPermissionEvent(Application application) {
        this.application = application;
    }

    @Override
    public void onEvent(RequestPermissionEventEntry event, Context context, EventCallback<RequestPermissionEventEntry> callback) {
        for (String permission : event.getPermissionList()) {
            if (application.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                CpLogger.i(TAG, "permission not granted: " + permission);
                callback.onProcessEventError();
                return;
            }
        }
        callback.onProcessEventSuccess(event);
    }
}
