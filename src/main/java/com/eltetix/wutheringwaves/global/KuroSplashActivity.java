/*
 * Splash activity that sets a font path on the SDK singleton, records protocol agreement in a
 * static flag, and when the splash stops hands deep-link data to the engine's SplashActivity.
 * onSplashStop reads the launching intent's URI, copies its host and its deepvalue and source
 * query parameters into three extras, uses empty strings when the intent, URI or a parameter is
 * missing, then starts the next activity and finishes itself.
 */
package com.eltetix.wutheringwaves.global;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.epicgames.ue4.Logger;
import com.epicgames.ue4.SplashActivity;
import com.kr.libcommon.SdkSplashActivity;
import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.listener.IProtocolListener;

public class KuroSplashActivity extends SdkSplashActivity {
    public static Logger Log = new Logger("UE4", "KuroSplashActivity");
    /**
     * Static, so it outlives this activity; onAgree sets it true and nothing here sets it back.
     */
    public static boolean CurrentProtocolState = false;

    @Override
    @SuppressLint("ObsoleteSdkInt")
    protected void onCreate(Bundle savedInstanceState) {
        Log.c("KuroSplashActivity Start");
        // Called before super.onCreate so the font setting is in place when the superclass setup
        // runs.
        KrImp.getInstance().setFontPath(1, "H7GBKHeavy.TTF");
        super.onCreate(savedInstanceState);

        KrImp.getInstance().setProtocolListener(new IProtocolListener() {
            @Override
            public void onAgree() {
                CurrentProtocolState = true;
                Log.c("IProtocolListener onAgree");
            }
        });
    }

    @Override
    public void onSplashStop() {
        Log.c("onSplashStop");
        Intent mainIntent = new Intent(this, SplashActivity.class);
        Intent intent = getIntent();
        if (intent == null) {
            Log.c("KrSdkSplashActivity deeplink check intent == null");
            mainIntent.putExtra("KuroDLHost", "");
            mainIntent.putExtra("KuroDLDeepValue", "");
            mainIntent.putExtra("KuroDLSource", "");
        } else {
            Uri data = intent.getData();
            if (data == null) {
                Log.c("KrSdkSplashActivity deeplink check uri == null");
                mainIntent.putExtra("KuroDLHost", "");
                mainIntent.putExtra("KuroDLDeepValue", "");
                mainIntent.putExtra("KuroDLSource", "");
            } else {
                String host = data.getHost();
                // The host can be null for a URI without one and is passed on as is, unlike the
                // two query values, which default to empty.
                mainIntent.putExtra("KuroDLHost", host);
                Log.c("KrSdkSplashActivity deeplink check host: " + host);
                String deepvalue = data.getQueryParameter("deepvalue");
                if (deepvalue == null) {
                    mainIntent.putExtra("KuroDLDeepValue", "");
                } else {
                    mainIntent.putExtra("KuroDLDeepValue", deepvalue);
                }

                // Logs the raw value, so this prints "null" when the parameter is absent even
                // though the extra was set to an empty string.
                Log.c("KuroSplashActivity deeplink check deepvalue: " + deepvalue);

                String source = data.getQueryParameter("source");
                if (source == null) {
                    mainIntent.putExtra("KuroDLSource", "");
                } else {
                    mainIntent.putExtra("KuroDLSource", source);
                }

                Log.c("KuroSplashActivity deeplink check source: " + source);
            }
        }

        startActivity(mainIntent);
        // Finishing removes the splash from the back stack so Back does not return to it.
        finish();
    }
}
