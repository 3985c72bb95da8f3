/*
 * Runs a self-reposting Choreographer frame callback on the UI thread that forwards
 * IRIS_VSYNC_EVENT to RenderAMClient.instance on every frame while enabled. open starts a new
 * numbered chain and close stops it. The lock guards mVsyncEnabled and mVsyncChain, which are
 * shared between calling threads and the UI thread.
 */
package com.prinovik.iris.mvdlibrary;

import android.app.Activity;
import android.view.Choreographer;

import java.util.concurrent.locks.ReentrantLock;

class VsyncGenerator {
    private static final String  TAG = "RenderAMClient";
    public Choreographer mChoreographer = null;

    private  boolean             mVsyncEnabled = false;
    /**
     * Each open increments this counter, and a callback continues only while its captured number
     * still matches. For example, open gives 1, close, then open gives 2; the pending callback of
     * chain 1 sees 1≠2 and stops, leaving one chain alive.
     */
    private  int                 mVsyncChain = 0;
    private  ReentrantLock       mLock = new ReentrantLock();
    VsyncGenerator(Activity activity) {
        // Choreographer.getInstance is per-thread, so it is fetched on the UI thread. That happens
        // asynchronously, so mChoreographer can still be null right after construction, and open
        // then posts nothing.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mChoreographer = Choreographer.getInstance();
            }
        });
    }

    public void  close() {
        mLock.lock();
        try{
            mVsyncEnabled = false;
        }finally {
            mLock.unlock();
        }
    }

    public void  open(RenderAMClient ram)
    {
        final int chain;
        mLock.lock();
        try{
            // A second open while already enabled starts no new chain.
            if(mVsyncEnabled){
                return;
            }
            mVsyncEnabled = true;
            chain = ++mVsyncChain;
        }finally {
            mLock.unlock();
        }

        PxlwSDKLib.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mChoreographer!=null){
                    mChoreographer.postFrameCallback(new Choreographer.FrameCallback() {
                        @Override
                        public void doFrame(long frameTimeNanos) {
                            boolean vsyncEnabled = false;
                            mLock.lock();
                            vsyncEnabled = mVsyncEnabled && chain == mVsyncChain;
                            mLock.unlock();
                            // The flag is re-read under the lock each frame. Once close clears it,
                            // or a later open starts a new chain, the callback stops re-posting
                            // itself.
                            if(vsyncEnabled){
                                RenderAMClient.instance.forwardIrisEvent(EventValue.IRIS_VSYNC_EVENT);
                                mChoreographer.postFrameCallback(this);
                            }
                        }
                    });
                }
            }
        });

    }
}
