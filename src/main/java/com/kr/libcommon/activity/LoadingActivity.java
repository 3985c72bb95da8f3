/*
 * Shows a full-screen loading activity through static calls that may arrive before the activity
 * exists. A weak static reference to the current screen and two volatile flags tie them together.
 * close sets pendingClose and finishes any live screen; a screen created while pendingClose or
 * isFake is set finishes itself in onCreate, and onResume checks pendingClose again. onDestroy
 * resets the shared state only while it is still the registered instance.
 */
package com.kr.libcommon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.FullScreenHelper;
import com.kr.libcommon.tools.ResourcesUtil;

import java.lang.ref.WeakReference;

public class LoadingActivity extends ComponentActivity {

    private static final String TAG = LoadingActivity.class.getName();

    private boolean cancelable = false;
    /**
     * The callback is enabled at construction, so it takes every back press; the screen finishes
     * only when cancelable is true.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            CpLogger.e(TAG, "loadingActivity handleOnBackPressed");
            if (cancelable) {
                finish();
            }
        }
    };

    /**
     * The weak reference keeps the static field from holding a destroyed activity; get() returns
     * null once it is cleared or collected.
     */
    private static WeakReference<LoadingActivity> instanceRef = new WeakReference<>(null);
    /**
     * Set by fakeShow, so the screen it launches finishes itself in onCreate.
     */
    private static volatile boolean isFake = false;
    private static volatile boolean pendingClose = false;

    public static void show(Activity context) {
        CpLogger.i(TAG, "loading show");
        if (isShowing()) {
            CpLogger.e(TAG, "loading isShowing");
            return;
        }
        // A close that came before this show is not for the screen it launches.
        pendingClose = false;
        context.startActivity(new Intent(context, LoadingActivity.class));
    }

    /**
     * Unlike show, this leaves pendingClose untouched; the launched screen finishes in onCreate
     * either way.
     */
    public static void fakeShow(Activity context) {
        CpLogger.i(TAG, "loading fakeShow");
        if (isShowing()) {
            CpLogger.e(TAG, "loading isShowing");
            return;
        }
        isFake = true;
        context.startActivity(new Intent(context, LoadingActivity.class));
    }

    public static LoadingActivity getInstance() {
        return instanceRef.get();
    }

    private static void setInstance(LoadingActivity activity) {
        instanceRef = new WeakReference<>(activity);
    }

    private static void clearInstance() {
        instanceRef = new WeakReference<>(null);
        isFake = false;
        pendingClose = false;
    }

    private static boolean isShowing() {
        // 仅当实例存在且未结束视为“正在显示/即将显示”
        return getInstance() != null && !getInstance().isFinishing();
    }

    /**
     * Example: show is called, then close before onCreate runs. isShowing is false, so only the
     * flag is set; onCreate then sees pendingClose and finishes.
     */
    public static void close() {
        CpLogger.i(TAG, "loading close");
        pendingClose = true;
        // 尝试立即关闭（适用于已进入生命周期）
        if (isShowing()) {
            getInstance().finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止返回键取消
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // 注册自己为当前实例（可能是假的或真的）
        setInstance(this);

        // 如果是假的 Activity 或已被标记关闭 → 立即结束
        if (isFake || pendingClose) {
            CpLogger.i(TAG, "pendingClose true or isFake → finish in onCreate");
            // Clearing both flags here keeps onResume from calling finish a second time on this
            // screen.
            pendingClose = false;
            isFake = false;
            finish();
            // 注意：finish() 后仍继续执行 onCreate 剩余代码，但不影响结束流程
        }

        // 正常显示全屏沉浸
        FullScreenHelper.setFullScreen(getWindow());
        // The layout is looked up by its name at runtime through ResourcesUtil.
        setContentView(ResourcesUtil.getLayoutId(this, "kuro_dialog_loading"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 二次检查：防止 onCreate 未处理完但 close 被调用
        if (pendingClose) {
            CpLogger.i(TAG, "pendingClose true → finish in onResume");
            // The flag is cleared before finishing, so a later show is not closed by this same
            // request.
            pendingClose = false;
            finish();
            return;
        }
        FullScreenHelper.setFullScreen(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the reference and both flags, so the next show starts clean, unless a newer
        // screen has already registered itself.
        if (getInstance() == this) {
            clearInstance();
        }
    }
}
