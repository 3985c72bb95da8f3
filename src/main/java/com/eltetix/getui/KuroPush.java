/*
 * Exposes the push SDK's PushManager singleton to the game through static calls that act on the
 * activity stored by SetActivity, so SetActivity has to run before Initialize or any SDK call.
 * Initialize starts the SDK with KuroPushService and registers KuroIntentService to receive its
 * intents. The wrappers return the SDK's boolean answers as 1 for true and 0 for false. The
 * notification helpers use the Android notification manager and the settings screen directly.
 */
package com.eltetix.getui;

import android.app.NativeActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

public class KuroPush {

    public static NativeActivity GameActivity;

    public static void SetActivity(NativeActivity activity)
    {
        Log.d("PUSH_LOG", "SetActivity");
        GameActivity = activity;
    }

    public static void PreInit()
    {
        Log.d("PUSH_LOG", "PreInit");
    }

    public static void Initialize()
    {
        Log.d("PUSH_LOG", "Initialize");

        PushManager.getInstance().initialize(GameActivity, KuroPushService.class);
        PushManager.getInstance().registerPushIntentService(GameActivity, KuroIntentService.class);
    }

    public static void TurnOnPush()
    {
        PushManager.getInstance().turnOnPush(GameActivity);
    }

    public static void TurnOffPush()
    {
        PushManager.getInstance().turnOffPush(GameActivity);
    }

    public static int GetIsPushTurnOn()
    {
        return (PushManager.getInstance().isPushTurnedOn(GameActivity)) ? 1: 0;
    }

    public static String GetClientId()
    {
        return PushManager.getInstance().getClientid(GameActivity);
    }

    public static String GetVersion()
    {
        return PushManager.getInstance().getVersion(GameActivity);
    }

    public static int BindAlias(String alias, String sn)
    {
        return PushManager.getInstance().bindAlias(GameActivity, alias, sn) ? 1 : 0;
    }

    public static int UnBindAlias(String alias, String sn, boolean isSelf)
    {
        return PushManager.getInstance().unBindAlias(GameActivity, alias, isSelf, sn) ? 1 : 0;
    }

    /**
     * Tags arrive as one comma-separated string, so "a,b" becomes two Tag objects named a and b.
     * split drops trailing empty entries, and an empty string still yields one tag with an empty
     * name. A null string passes a null array to the SDK, and the SDK's int result is returned
     * unchanged.
     */
    public static int SetTag(String tags, String sn)
    {
        Tag[] tagParam = null;
        if (tags != null)
        {
            String[] tag = tags.split(",");
            if (tag != null && tag.length > 0)
            {
                tagParam = new Tag[tag.length];
                for (int i = 0; i < tag.length; i++)
                {
                    Tag t = new Tag();
                    t.setName(tag[i]);
                    tagParam[i] = t;
                }
            }
        }

        return PushManager.getInstance().setTag(GameActivity, tagParam, sn);
    }

    public static int SetSilentTime(int beginHour, int duration)
    {
        return PushManager.getInstance().setSilentTime(GameActivity, beginHour, duration) ? 1 : 0;
    }

    public static int SendFeedBackMessage(String actionId, String taskId, String messageId)
    {
        // actionId arrives as text and is parsed here, so a non-numeric value throws
        // NumberFormatException to the caller; the SDK takes taskId and messageId before the
        // action.
        return PushManager.getInstance().sendFeedbackMessage(GameActivity, taskId, messageId, Integer.parseInt(actionId)) ? 1 : 0;
    }

    /**
     * Returns 1 only when the system reports notifications enabled; an exception is logged and
     * also yields 0, so 0 means disabled or failed.
     */
    public static int GetNotificationEnableState()
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager) GameActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.areNotificationsEnabled() ? 1 : 0;
        } catch (Exception e)
        {
            Log.d("GetNotificationEnableState", e.getMessage());
        }
        return 0;
    }

    public static void OpenNotification()
    {
        try
        {
            Intent intent = new Intent();
            // Both branches use the app notification settings action. From API 26 the package goes
            // in the standard Settings extra; older releases get it under the app_package and
            // app_uid keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // 这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, GameActivity.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, GameActivity.getApplicationInfo().uid);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else
            {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", GameActivity.getPackageName());
                intent.putExtra("app_uid", GameActivity.getApplicationInfo().uid);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // If the screen cannot be started, for example because no activity handles the action,
            // the exception is logged and the call returns normally.
            GameActivity.startActivity(intent);
        } catch (Exception e)
        {
            Log.d("OpenNotification", e.getMessage());
        }
    }

    public static int SetBadgeNum(int badgeNum)
    {
        return 0;
    }

    public static int SetDeviceToken(String deviceToken)
    {
        return 0;
    }

    /**
     * Sends the SDK's internal log lines to logcat at info level under the PUSH_LOG tag.
     */
    public static void SetDebug()
    {
        PushManager.getInstance().setDebugLogger(GameActivity, new IUserLoggerInterface() {

            @Override
            public void log(String s) {
                Log.i("PUSH_LOG", s);
            }
        });
    }

    public static int SendAppLinkFeedBack(String taskId)
    {
        return PushManager.getInstance().sendApplinkFeedback(GameActivity, taskId) ? 1 : 0;
    }

    public static void SetNotificationIcon(String smallIcon, String largeIcon)
    {
    }

    public static int QueryTag(String sn)
    {
        return 0;
    }

    public static int QueryPushOnline()
    {
        return 0;
    }

    /**
     * Runs the SDK's manifest check; any exception it throws is caught and logged under PUSH_LOG
     * instead of reaching the caller.
     */
    public static void CheckManifest()
    {
        try
        {
            PushManager.getInstance().checkManifest(GameActivity);
        } catch (Exception e)
        {
            Log.d("PUSH_LOG", e.getMessage());
        }
    }
}
