// Stand-in for Tinker's AbstractResultService, relocated as com.krgame.tk. This is a stand-in, not
// the library: the patch layer creates the result service itself and calls onPatchResult on it.
package com.krgame.tk.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Receives the result of each patch attempt. */
public abstract class AbstractResultService extends Service {

    public abstract void onPatchResult(PatchResult result);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
