/*
 * Bound service that gives each client the same MAGTServiceBinder, built once in the constructor.
 * Start requests return START_NOT_STICKY, so the system does not recreate the service after
 * killing it.
 */
package com.mediatek.magt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public final class LocalMAGTService extends Service {

    public final MAGTServiceBinder binder;

    public LocalMAGTService()
    {
        binder = new MAGTServiceBinder();
    }

    @Override public final IBinder onBind(Intent intent)
    {
        Log.d("MAGTInitProvider", "Service On Bind " + this);
        return binder;
    }

    @Override public final int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }
}
