/*
 * Static entry point that a game engine calls to bind an Activity, create a RenderAMClient and an
 * MVDView, and initialise the native render library. Most query and command methods then forward
 * to that client and return a fixed default when it is absent. load must run first: it records the
 * Activity and engine class name, obtains both singletons and calls the native init, and unload
 * reverses those steps and clears the Activity. When no Activity is given, getActivity finds one
 * by reflection on the engine class. Device commands travel as JSON strings; setPanelFps builds
 * them and isPanelFpsSupported parses the reply to a query key.
 */
package com.prinovik.iris.mvdlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONObject;

public class PxlwSDKLib
{
    private static final String        TAG                   = "PwSdkLib";
    public static final String         mUnityPlayerClassName = "com.unity3d.player.UnityPlayer";
    public static final String         mEpicPlayerClassName  = "com.epicgames.ue4.GameActivity";
    /**
     * Set by load or filled lazily by getActivity; the screen and command helpers read it directly
     * rather than calling getActivity.
     */
    public static Activity             mActivity             = null;
    public static String               mEngineClassName      = null;
    private static RenderAMClient      mRAMClient            = null;
    private static MVDView             mMVDView              = null;
    /**
     * True only after load has reached its end; load and unload are synchronized, and unload
     * checks nothing else before tearing down.
     */
    private static boolean             mLoaded               = false;

    static
    {
        // Runs once when the class is first touched, so the native methods are bound before load
        // calls initNativeLib; if the library cannot be found, class initialisation fails.
        System.loadLibrary("native-mvd-render");
    }

    private static native int initNativeLib();

    private static native void uninitNativeLib();

    public static boolean    checkDeviceCapability()
    {
        // Below API level R, load returns early and never creates the client, so this check agrees
        // with that path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            return false;
        }
        if (mRAMClient != null)
        {
            return mRAMClient.checkDeviceCapability();
        }
        return false;
    }

    public static int        getRaApiVersion()
    {
        if (mRAMClient != null)
        {
            return mRAMClient.getRaApiVersion();
        }
        // Without a client the reported API version is 1, not 0.
        return 1;
    }

    public static int getDeviceWorkMode() {
        // Reports 0 while no client exists.
        return mRAMClient != null ? mRAMClient.getIrisHwSt() : 0;
    }

    /**
     * Returns the cached Activity without reflection once it is set. Otherwise it reads a known
     * field for either recognised engine class name, then falls back to a scan of static fields.
     * It stays null when no engine class name is known or nothing matches.
     */
    public static Activity getActivity()
    {
        if (mActivity == null && mEngineClassName != null)
        {
            try
            {
                Class<?> activityClass = Class.forName(mEngineClassName);
                if(mEngineClassName.equals(mUnityPlayerClassName)){
                    // This field is read without setAccessible, so it must be public; for a static
                    // field the argument to get is ignored.
                    Field currentActivity = activityClass.getDeclaredField("currentActivity");
                    mActivity = (Activity)currentActivity.get(activityClass);
                }else if(mEngineClassName.equals(mEpicPlayerClassName)){
                    // This field is not accessible by default, hence setAccessible before reading
                    // it.
                    Field activityField = activityClass.getDeclaredField("_activity");
                    activityField.setAccessible(true);
                    mActivity = (Activity) activityField.get(activityClass);
                }

            } catch (ClassNotFoundException ex)
            {
                Log.d(TAG, "ClassNotFoundException:" + ex);
            } catch (IllegalAccessException ex)
            {
                Log.d(TAG, "IllegalAccessException:" + ex);
            } catch (NoSuchFieldException ex)
            {
                Log.d(TAG, "NoSuchFieldException:" + ex);
            }
        }
        if (mActivity == null && mEngineClassName != null)
        {
            // Fall back to the first static field of the engine class that holds an Activity
            try
            {
                Class<?> activityClass = Class.forName(mEngineClassName);
                // getDeclaredFields has no defined order, so if several static fields hold an
                // Activity, the one taken is whichever is listed first.
                for (Field field : activityClass.getDeclaredFields())
                {
                    try
                    {
                        // is it a static field?
                        if (Modifier.isStatic(field.getModifiers()))
                        {
                            if (Activity.class.isAssignableFrom(field.getType()))
                            {
                                field.setAccessible(true);
                                mActivity = (Activity) field.get(activityClass);
                                Log.d(TAG, mEngineClassName + ":" + field.getName() + " is an Activity");
                                break;
                            }
                        }
                    } catch (final IllegalAccessException ex)
                    {
                        Log.d(TAG, "IllegalAccessException:" + ex);
                    } catch (final IllegalArgumentException ex)
                    {
                        Log.d(TAG, "IllegalArgumentException:" + ex);
                    } catch (final NoSuchMethodError ex)
                    {
                        Log.d(TAG, "NoSuchMethodError:" + ex);
                    }
                }
            } catch (ClassNotFoundException ex)
            {
                Log.d(TAG, "ClassNotFoundException:" + ex);
            }
        }
        return mActivity;
    }

    /**
     * A missing client or a null reply both become the empty string, so callers never receive
     * null.
     */
    public static String getDeviceCommand(String cmdkey)
    {
        String res = null;
        if (mRAMClient != null)
        {
            res = mRAMClient.getDeviceCommand(cmdkey);
        }
        if (res == null)
        {
            res = "";
        }
        return res;
    }

    public static Point getPhysicalScreenSize(Context context)
    {
        // The point starts at (0,0) and is returned unchanged when context is null.
        Point ret = new Point();
        if (context != null)
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // getRealSize gives the full display size, without subtracting system decorations.
            wm.getDefaultDisplay().getRealSize(ret);
        }
        return ret;
    }

    public static int getScreenHeight()
    {
        // Yields 0 when no Activity is set, through the zero point above.
        return getPhysicalScreenSize(mActivity).y;
    }

    public static int getScreenOrientation() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // Returns one of the Surface.ROTATION_* constants, 0 to 3.
        return wm.getDefaultDisplay().getRotation();
    }

    public static float getScreenRefreshRate()
    {
        // Stays 0 when no Activity is set.
        float ret = 0;
        if (mActivity != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                // Activity.getDisplay exists only from API level R, hence the split.
                ret = mActivity.getDisplay().getRefreshRate();
            }
            else
            {
                WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                ret = wm.getDefaultDisplay().getRefreshRate();
            }
        }
        return ret;
    }

    public static int getScreenWidth()
    {
        return getPhysicalScreenSize(mActivity).x;
    }
    
    /**
     * Calls android.os.SystemProperties.get(String) by reflection because that class is not in the
     * public SDK. Any failure along the chain leaves the result null.
     */
    public static String getSystemProperty(String key)
    {
        String value = null;
        try
        {
            value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key).toString();
        } catch (Exception e)
        {

        }
        return value;
    }

    /**
     * For example, a property value of "60" gives 60, while "abc", an unset key returning an empty
     * string, or a failed lookup all give defval.
     */
    public static int getSystemPropertyValue(String key, int defval)
    {
        int ret = defval;
        String sVal = getSystemProperty(key);
        if (sVal != null)
        {
            try
            {
                ret = Integer.parseInt(sVal);
            } catch (NumberFormatException e)
            {
                Log.d(TAG, "getSystemPropertyValue(" + key + "):" + e);
            }
        }

        return ret;
    }


    public static boolean isPanelFpsSupported(int fps)
    {
        // The reply is expected to look like {"panel_fps":[60,90,120]}. With that reply fps 90
        // returns true, while a missing key, malformed JSON or a non-integer entry returns false.
        String panel_fps_json = getDeviceCommand("panel-fps-support-list");
        if(panel_fps_json == null || panel_fps_json.isEmpty()){
            return false;
        }

        try{
            JSONObject panelFps = new JSONObject(panel_fps_json);
            JSONArray panelFpsList = panelFps.getJSONArray("panel_fps");

            for(int i=0; i<panelFpsList.length(); i++){
                if(panelFpsList.getInt(i) == fps){
                    return true;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "isSupportPanelFPS error:"+e.getMessage());
        }
        return false;
    }

    public static boolean isSupportGameFrc()
    {
        if (mRAMClient != null)
        {
            return mRAMClient.isSupportGameFrc();
        }
        return false;
    }

    public static boolean isSupportSuperResolution()
    {
        if (mRAMClient != null)
        {
            return mRAMClient.isSupportSuperResolution();
        }
        return false;
    }

    public static void load(Activity activity, String className)
    {
        // Uses "SurfaceView" as the default game view name.
        load(activity, className, "SurfaceView");
    }

    public static synchronized void load(Activity activity, String className, final String gameViewName)
    {
        if (mLoaded)
        {
            return;
        }

        // On older devices nothing is recorded, so mRAMClient stays null and every forwarding
        // method returns its default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
            return;
        }

        Log.d(TAG, "PxlwSDKLib.load(activity," + className + "," + gameViewName + ")");

        mActivity = activity;

        if (className != null)
        {
            mEngineClassName = className;
            // Copied into MVDView's static field as well, so the view lookup uses the same engine
            // class.
            MVDView.mUnityPlayerClassName = mEngineClassName;
        }

        // The client and the view are created before the native init; an exception skips the
        // remaining steps and leaves mLoaded false, so unload does nothing and load can try again.
        // A missing native method still counts as loaded, so setup is not retried before unload.
        try
        {
            mRAMClient = RenderAMClient.getInstance(mEngineClassName);
            mMVDView = MVDView.getInstance(mEngineClassName);
            // A null name keeps MVDView's current game view name.
            if(gameViewName != null){
                MVDView.mGameViewName = gameViewName;
            }
            // The return value of the native init is not checked.
            initNativeLib();
        } catch (NoSuchMethodError ex)
        {
            Log.i(TAG, ex.getMessage());
        } catch (Exception ex)
        {
            Log.i(TAG, ex.getMessage());
            mLoaded = false;
            return;
        }

        mLoaded = true;
    }

    public static int queryChipCapability()
    {
        if (mRAMClient != null)
        {
            return mRAMClient.queryChipCapability();
        }
        return 0;
    }

    public static void setDeviceCommand(String cmdPack)
    {
        if (mRAMClient != null)
        {
            mRAMClient.setDeviceCommand(cmdPack);
        }
    }

    /**
     * A panelFps above 0 sends a prepare request; 0 or below sends a release request. For example,
     * gameFps 30 with panelFps 120 yields
     * {"context_prepare_request":{...,"game_fps":30,"panel_fps":120,...}}. The owner is the
     * package name, inserted without escaping, and nothing is sent without an Activity.
     */
    public static void setPanelFps(int gameFps, int panelFps){
        if (mActivity != null)
        {
            String cmdPack = "";
            if(panelFps > 0) {
                cmdPack = "{"
                        + "\"context_prepare_request\":{"
                        + "\"version\":1,"
                        + "\"owner\":\"" + mActivity.getPackageName() + "\","
                        + "\"game_fps\":" + gameFps + ","
                        + "\"panel_fps\":" + panelFps + ","
                        + "\"sw_vsync_suppress\":\"false\","
                        + "\"hw_vsync_suppress\":\"false\","
                        + "\"reason\":\"eMEMC\","
                        + "\"reserved1\":\"none\","
                        + "\"reserved2\":\"none\""
                        + "}"
                        + "}";
            }else{
                cmdPack = "{"
                        + "\"context_release_request\":{"
                        + "\"version\":1,"
                        + "\"owner\":\"" + mActivity.getPackageName() + "\","
                        + "\"reason\":\"free\","
                        + "\"reserved1\":\"none\","
                        + "\"reserved2\":\"none\""
                        + "}"
                        + "}";
            }
            setDeviceCommand(cmdPack);
        }
    }

    public static void load(String className)
    {
        load(className, "SurfaceView");
    }

    public static synchronized void load(String className, final String gameViewName)
    {
        // The name is set first so getActivity can reflect on it. Whatever getActivity cached,
        // possibly null, is then passed on to load.
        mEngineClassName = className;
        getActivity();
        load(mActivity, mEngineClassName, gameViewName);
    }

    public static int turnOffSuperResolution()
    {
        if (mRAMClient != null)
        {
            return mRAMClient.turnOffSuperResolution();
        }
        // Returns -1 when no client exists; turnOnSuperResolution does the same.
        return -1;
    }

    public static int turnOnSuperResolution()
    {
        if (mRAMClient != null)
        {
            return mRAMClient.turnOnSuperResolution();
        }
        return -1;
    }

    /**
     * Native uninit runs first, then the client and view are reset and dropped, and only then are
     * the flag and Activity cleared. mEngineClassName is kept, so a later load(String) can reflect
     * on it again.
     */
    public static synchronized void unload()
    {
        if (!mLoaded)
        {
            return;
        }
        Log.d(TAG, "PxlwSDKLib.unload");
        uninitNativeLib();
        mRAMClient.reset();
        mRAMClient = null;
        mMVDView.reset();
        mMVDView = null;
        mLoaded = false;
        mActivity = null;
    }

    public static boolean isSupportGameFrcMode(int mode)
    {
        if (mRAMClient != null)
        {
            // Returns false when not loaded.
            return mRAMClient.isSupportGameFrcMode(mode);
        }
        return false;
    }
}
