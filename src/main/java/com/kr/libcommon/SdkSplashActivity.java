package com.kr.libcommon;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The SDK's launch splash: shows the app's name on a plain background for SPLASH_MILLIS, then
 * calls onSplashStop, which the game's launcher overrides to go on to the engine.
 */
public class SdkSplashActivity extends Activity {
    public static final long SPLASH_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stop = this::onSplashStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView splash = new TextView(this);
        splash.setText(getApplicationInfo().loadLabel(getPackageManager()));
        splash.setTextColor(Color.WHITE);
        splash.setTextSize(32);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.rgb(20, 24, 40));
        setContentView(splash);
        handler.postDelayed(stop, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(stop);
        super.onDestroy();
    }

    public void onSplashStop() {
        finish();
    }
}
