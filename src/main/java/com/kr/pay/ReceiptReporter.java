/*
 * Runs local receipt database work on its own background thread: saves, deletes and a periodic
 * full query whose rows go to the set CheckCallback. Every operation is posted to one handler on
 * that thread, so they run in order. Checking begins only when startCheck is called; after that a
 * self-rescheduling runnable queries every ten minutes until onDestroy removes it.
 */
package com.kr.pay;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;

import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.tools.CpLogger;
import com.kr.pay.database.KrPayDataTableHelper;
import com.kr.pay.database.bean.KrPayReceipt;

import java.util.ArrayList;

public class ReceiptReporter extends HandlerThread {

    private static final String TAG = "ReceiptReporter";

    /**
     * 每隔一段时间从本地查询一遍订单
     */
    private static final long DURATION_CHECK = 10 * 60 * 1000;
    private volatile boolean mStopCheck = false;

    private CheckCallback mCheckCallback;
    private KrPayDataTableHelper mDataHelper;
    private Handler mHandler;

    protected ReceiptReporter() {
        super("ReceiptReporter");
        // The thread is started before the handler is made, since getLooper has no looper to
        // return until the thread is running.
        init();
        initDatabase();
    }

    private void init() {
        start();
        mHandler = new Handler(getLooper());
    }

    private void initDatabase() {
        Application application = AppGlobals.getApplication();
        mDataHelper = new KrPayDataTableHelper(application);
    }

    /**
     * 获取订单信息
     */
    private void checkDatabase() {
        if (mStopCheck) {
            return;
        }
        // The flag is checked again inside the task, so a stop set while the query is queued still
        // skips it. The callback runs on this background thread.
        mHandler.post(() -> {
            if (mStopCheck) {
                return;
            }
            CpLogger.i(TAG, "start query");
            ArrayList<KrPayReceipt> receipts = mDataHelper.queryAll();
            CpLogger.i(TAG, "checkDatabase , receipts.size:" + receipts.size());
            if (mCheckCallback != null) {
                mCheckCallback.onQuery(receipts);
            }
            CpLogger.i(TAG, "query finish");
        });
    }

    public void deleteReceiptFromDatabase(String purchaseToken) {
        mHandler.post(() -> {
            boolean success = mDataHelper.delete(purchaseToken);
            CpLogger.i(TAG, "deleteReceiptFromDatabase , purchaseToken:" + purchaseToken + "  success:" + success);
        });
    }

    public void onDestroy() {
        // Only the periodic timer is removed; already posted saves and deletes still run.
        mHandler.removeCallbacks(mCheckRunnable);
    }

    public void saveReceiptToDatabase(KrPayReceipt receipt, boolean update) {
        mHandler.post(() -> {
            boolean success = mDataHelper.save(receipt, update);
            CpLogger.i(TAG, "saveReceiptToDatabase , isUpdate:" + update +
                    " purchaseToken:" + receipt.getPurchaseToken() + "  success:" + success);
        });
    }

    public void setCheckCallback(CheckCallback checkCallback) {
        mCheckCallback = checkCallback;
    }

    public void setStopCheck(boolean stopCheck) {
        // While set, queries are skipped but the timer keeps rescheduling, so clearing it resumes
        // queries at the next ten-minute tick.
        mStopCheck = stopCheck;
    }

    protected void startCheck() {
        // Removing any queued timer first keeps a single periodic chain when startCheck is called
        // again.
        mHandler.removeCallbacks(mCheckRunnable);
        checkDatabase();
        delayCheck();
    }

    private void delayCheck() {
        mHandler.postDelayed(mCheckRunnable, DURATION_CHECK);
    }
    /**
     * Queries, then re-posts itself ten minutes later, forming the periodic loop.
     */
    private Runnable mCheckRunnable = () -> {
        checkDatabase();
        delayCheck();
    };

    public interface CheckCallback {
        void onQuery(ArrayList<KrPayReceipt> receipts);
    }
}
