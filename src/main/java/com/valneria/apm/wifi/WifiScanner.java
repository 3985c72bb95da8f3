/*
 * Holds Wi-Fi scan settings and an active/paused state behind the ScanLifecycle contract. The
 * constructor reads the scan interval from the strategy and registers a receiver for scan-results
 * broadcasts on the given context. pause and resume flip a flag, and onDestroy unregisters the
 * receiver.
 */
package com.valneria.apm.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.valneria.apm.apm.ScanLifecycle;
import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.utils.TApmLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WifiScanner implements ScanLifecycle {

    private final WifiManager wifiManager;
    private int scanInterval;
    /**
     * Volatile so a change made by pause or resume on one thread is seen by other threads; it
     * starts true, so a new scanner counts as active.
     */
    private volatile boolean scanning = true;
    private volatile boolean stopped = false;
    Context context = null;
    private long lastScanTime = 0;


    private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Naming the thread "APM-Scanner" makes it easy to pick out in thread dumps.
            return new Thread(r, "APM-Scanner");
        }
    });

    BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    public WifiScanner(Context context, APMCCStrategy strategy) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Read once here; nothing else assigns scanInterval.
        scanInterval = strategy.getWifiScanInterval();
        IntentFilter scanIntentFilter = new IntentFilter();
        scanIntentFilter.addAction(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // This registration must be matched by onDestroy, or the context keeps a reference to the
        // receiver.
        this.context.registerReceiver(scanReceiver, scanIntentFilter);
    }

    @Override
    public void pause() {
        scanning = false;
    }

    @Override
    public void resume() {
        scanning = true;
    }

    public void startScan() {

    }

    @Override
    public void onDestroy() {
        if (context != null && scanReceiver != null) {
            try {
                context.unregisterReceiver(scanReceiver);
            } catch (Exception e) {
                TApmLogger.logInfo("unregister error: " + e.getMessage());
            }
        }
    }

}
