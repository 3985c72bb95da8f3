/*
 * Process-wide holder of SDK session state: the current role and user, access token, puid, general
 * parameters, the game and SDK activities, a main-thread Handler and a fixed worker pool.
 * getInstance creates the pool together with the instance, sized to the processor count.
 * CommonHttpApi reads the role info and version name from here for every event payload.
 * finishSDKActivity clears the stored SDK activity first and then posts a FinishActivityRunnable
 * to the main Handler, so the finish always happens on the UI thread.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonManager {
    /**
     * Reported as sdk_version in every CommonHttpApi payload.
     */
    private static final String VERSION_NAME = "2.13.0h";
    private Handler mainHandler;
    private static   ExecutorService sdkThreadPool;
    private RoleInfo roleInfo;
    /**
     * Static, unlike sdkActivity, so it is shared at class level rather than held by the instance.
     */
    private static Activity gameActivity;
    private Activity sdkActivity;
    private List<String> webViewUrlWhiteList;
    private HashMap<String, Object> generalParameters;
    private UserInfo userInfo;
    private String accessToken;
    private String googleUnionId;
    private static volatile CommonManager instance;
    private int pUid;

    private CommonManager(){ }
    /**
     * Double-checked locking on the volatile instance; the pool is created only inside the lock,
     * at the same time as the instance.
     */
    public static CommonManager getInstance() {
        if (instance == null) {
            synchronized (CommonManager.class) {
                if (instance == null) {
                    instance = new CommonManager();
                    sdkThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
                }
            }
        }
        return instance;
    }
    public RoleInfo getRoleInfo() {
        return  roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * If execute throws, for example because the pool was shut down, a new pool of the same size
     * replaces it and the task is tried once more; a second failure propagates to the caller.
     */
    public void newThread(Runnable runnable)
    {
        try {
            sdkThreadPool.execute(runnable);
        }catch (Exception e) {
            sdkThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            sdkThreadPool.execute(runnable);
        }
    }
    public Handler getMainHandler() {
        // Created on first use and bound to the main looper, so posted work always runs on the UI
        // thread.
        if(mainHandler==null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void setGameActivity(Activity value) {
        gameActivity = value;
    }
    public Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * The SDK's own screen over the game (KRCommonActivity), which finishSDKActivity closes.
     */
    public void setSdkActivity(Activity activity) {
        sdkActivity = activity;
    }

    /**
     * Finishes the SDK screen on the UI thread; without one it does nothing.
     */
    public void finishSDKActivity() {
        // The reference is copied and cleared before posting, so a second call made before the
        // post runs finds null and does nothing.
        Activity activity = sdkActivity;
        if (activity == null) {
            return;
        }
        sdkActivity = null;
        getMainHandler().post(new FinishActivityRunnable(this, activity));
    }
    public void setGeneralParameters(HashMap<String, Object> params) {
        generalParameters = params;
    }
    public HashMap<String, Object> getGeneralParameters() {
        return generalParameters;
    }
    public String getVERSION_NAME () {
        return  VERSION_NAME;
    }
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public List<String> getWebViewUrlWhiteList() {
        return webViewUrlWhiteList;
    }

    public void setWebViewUrlWhiteList(List<String> webViewUrlWhiteList) {
        this.webViewUrlWhiteList = webViewUrlWhiteList;
    }

    /**
     * 0 until setPuid is called; sent as puid in every event payload.
     */
    public int getPuid() {
        return pUid;
    }

    public void setPuid(int puid) {
        this.pUid = puid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
