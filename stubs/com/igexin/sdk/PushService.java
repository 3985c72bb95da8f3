// Stand-in for the Getui push SDK's PushService (com.igexin.sdk). This is a stand-in, not the
// library: the push connection is kept by PushManager, so the service itself does nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service an app declares to host the push connection. */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
