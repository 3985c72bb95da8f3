/*
 * Static entry points that native game code calls to drive the push SDK. Every SDK call acts on
 * the NativeActivity stored by setActivity, so setActivity must run first. initPush registers
 * KuroPushService and KuroIntentService with the SDK, and after that, push events come back
 * through KuroIntentService. Most SDK boolean results become 1 or 0 so callers get plain ints,
 * while getClientId and getVersion2 return the SDK's strings unchanged. The stub methods return 0
 * or do nothing, whatever their arguments.
 */
package com.eltetix.getui;

import android.app.NativeActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.igexin.sdk.GetuiPushException;
import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

public abstract class PushBridge {
    /**
     * Shared by all the methods below, and null until setActivity is called.
     */
    public static NativeActivity activity;

    // region stub
    public static int stubReturnZero() {
        return 0;
    }

    public static int stubReturnZeroForInt(int value) {
        return 0;
    }

    public static int stubReturnZeroForString(String value) {
        return 0;
    }

    public static int stubReturnZeroForStringArg(String value) {
        return 0;
    }

    public static void stubVoidStrings(String value1, String value2) {
    }
    // endregion

    public static void setActivity(NativeActivity activity) {
        Log.d("PUSH_LOG", "SetActivity");
        PushBridge.activity = activity;
    }

    public static void setDebugLogger2() {
        PushManager.getInstance().setDebugLogger(activity, new IUserLoggerInterface() {
            @Override
            public void log(String s) {
                Log.i("PUSH_LOG", s);
            }
        });
    }

    public static void preInit() {
        Log.d("PUSH_LOG", "PreInit");
    }

    public static void initPush() {
        Log.d("PUSH_LOG", "Initialize");
        PushManager.getInstance().initialize(activity, KuroPushService.class);
        PushManager.getInstance().registerPushIntentService(activity, KuroIntentService.class);
    }

    /**
     * Any exception from the manifest check is logged and swallowed, so in practice this returns
     * normally even though it declares GetuiPushException.
     */
    public static void checkManifest2() throws GetuiPushException {
        try {
            PushManager.getInstance().checkManifest(activity);
        } catch (Exception e) {
            Log.d("PUSH_LOG", e.getMessage());
        }
    }

    public static void openNotificationSettings() {
        try {
            Intent intent = new Intent();
            // From Android O, the app-notification settings screen reads the package from the
            // provider extra. Older versions read the app_package and app_uid extras instead. Both
            // branches set FLAG_ACTIVITY_NEW_TASK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", activity.getApplicationInfo().uid);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.d("OpenNotification", e.getMessage());
        }
    }

    public static void turnOffPush2() {
        PushManager.getInstance().turnOffPush(activity);
    }

    public static void turnOnPush2() {
        PushManager.getInstance().turnOnPush(activity);
    }

    /**
     * Both arguments go to the SDK unchanged. The result is 1 if the SDK accepts them and 0 if it
     * does not.
     */
    public static int setSilentTime2(int hour, int dur) {
        boolean result = PushManager.getInstance().setSilentTime(activity, hour, dur);
        return result ? 1 : 0;
    }

    /**
     * Asks the system notification manager and falls back to 0 if the lookup throws, so callers
     * cannot tell an error from notifications being disabled.
     */
    public static int getNotificationEnableState() {
        try {
            NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            return manager.areNotificationsEnabled() ? 1 : 0;
        } catch (Exception ex) {
            Log.d("GetNotificationEnableState", ex.getMessage());
            return 0;
        }
    }

    public static int isPushTurnedOn2() {
        boolean result = PushManager.getInstance().isPushTurnedOn(activity);
        return result ? 1 : 0;
    }

    public static String getClientId() {
        return PushManager.getInstance().getClientid(activity);
    }

    public static int bindAlias2(String alias, String sn) {
        boolean result = PushManager.getInstance().bindAlias(activity, alias, sn);
        return result ? 1 : 0;
    }

    /**
     * The SDK's unBindAlias takes isSelf before sn, so the arguments are reordered here.
     */
    public static int unBindAlias2(String alias, String sn, boolean isSelf) {
        boolean result = PushManager.getInstance().unBindAlias(activity, alias, isSelf, sn);
        return result ? 1 : 0;
    }

    /**
     * Turns a comma-separated list into Tag objects, e.g. "a,b" becomes two tags named a and b. A
     * null tag sends a null array to the SDK. The SDK's int result is returned as it is, not
     * mapped to 1 or 0.
     */
    public static int setTag2(String tag, String sn) {
        Tag[] tags = null;
        if (tag != null) {
            String tagSplits[] = tag.split(",");
            // Input made only of commas, such as ",,", splits into zero parts, so tags stays null.
            if (tagSplits.length > 0) {
                tags = new Tag[tagSplits.length];
                for (int i = 0; i < tagSplits.length; ++i) {
                    Tag t = new Tag();
                    t.setName(tagSplits[i]);
                    tags[i] = t;
                }
            }
        }

        return PushManager.getInstance().setTag(activity, tags, sn);
    }

    public static String getVersion2() {
        return PushManager.getInstance().getVersion(activity);
    }

    public static int sendFeedbackMessage2(String actionId, String taskId, String msgId) {
        // actionId arrives as text and is parsed here, so a non-numeric value throws
        // NumberFormatException to the caller. The SDK takes taskId and msgId before the action
        // code.
        boolean result = PushManager.getInstance().sendFeedbackMessage(activity, taskId, msgId, Integer.parseInt(actionId));
        return result ? 1 : 0;
    }

    public static int sendAppLinkFeedback(String url) {
        boolean result = PushManager.getInstance().sendApplinkFeedback(activity, url);
        return result ? 1 : 0;
    }

}
