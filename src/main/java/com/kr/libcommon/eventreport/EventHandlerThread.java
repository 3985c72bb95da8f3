package com.kr.libcommon.eventreport;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread that runs the posted event work in order, so caching and replaying never
 * overlap. The thread starts on the first post.
 */
public class EventHandlerThread {
    private HandlerThread thread;
    private Handler handler;

    public synchronized void post(Runnable runnable) {
        if (handler == null) {
            thread = new HandlerThread("kr_event_report");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(runnable);
    }
}
