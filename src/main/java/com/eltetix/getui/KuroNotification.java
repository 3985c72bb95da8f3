/*
 * Builds and posts one local notification for the game, using an activity supplied from outside.
 * SetActivity must run first, because building and posting read the static GameActivity for the
 * system service, the launch intent and resources. The icon and channel setters only change static
 * strings, which are read when the next notification is built. PushLocalNotification parses the
 * progress text, has getNotification assemble the notification, and posts it under a fixed id.
 */
package com.eltetix.getui;

import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;

public class KuroNotification
{
    public static NativeActivity GameActivity = null;

    public static void SetSmallIcon(final String iconName)
    {
        SmallIcon = iconName;
    }
    public static void SetLargeIcon(final String iconName)
    {
        LargeIcon = iconName;
    }

    public static void SetChannelId(final String channelId)
    {
        ChannelId = channelId;
    }
    public static void SetChannelName(final String channelName)
    {
        ChannelName = channelName;
    }

    public static void PushLocalNotification(final String title, final String message, final String progress)
    {
        // Text that is not an integer, such as "abc" or null, throws inside valueOf and is
        // swallowed, so intProgress stays null and the notification gets no progress bar.
        Integer intProgress = null;
        try
        {
            intProgress = Integer.valueOf(progress);
        } catch (Exception e)
        {
        }

        // Posting always uses id 1, so each call replaces the notification left by the previous
        // call instead of adding another.
        getNotificationManager().notify(1, getNotification(title, message, intProgress));
    }

    public static void SetActivity(NativeActivity activity)
    {
        Log.d("PUSH_LOG", "SetActivity");
        GameActivity = activity;
    }

    private static Notification getNotification(String title, String body, Integer intProgress) {
        NotificationManager notificationManager = (NotificationManager) GameActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // GameActivity.class is a class literal, so it names the imported engine activity type
        // rather than the static field; tapping the notification opens that activity.
        Intent notificationIntent = new Intent(GameActivity, GameActivity.class);
        PendingIntent intent = PendingIntent.getActivity(GameActivity, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        // From Android O a notification must belong to a channel, so one with low importance is
        // created on every build; creating an id that already exists does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = ChannelId;
            String CHANNEL_NAME = ChannelName;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(GameActivity, CHANNEL_ID);
        } else
        {
            builder = new NotificationCompat.Builder(GameActivity);
        }

        String pkgName = GameActivity.getApplication().getPackageName();
        // Icons are looked up by resource name among the app's drawables, so the setters take
        // names like the default push_small, not resource ids.
        int smallIconId = GameActivity.getApplication().getResources().getIdentifier(SmallIcon, "drawable", pkgName);
        int largeIconId = GameActivity.getApplication().getResources().getIdentifier(LargeIcon, "drawable", pkgName);
        builder.setSmallIcon(smallIconId);
        Bitmap largeIcon = BitmapFactory.decodeResource(GameActivity.getResources(), largeIconId);
        builder.setLargeIcon(largeIcon);

        builder.setContentIntent(intent);

        builder.setContentTitle(title);
        builder.setContentText(body);
        // Progress 1 to 99 draws a determinate bar out of 100 ("42" shows 42 of 100). At 100 or
        // more, max 0 removes the bar, and 0 or below sets no bar at all.
        if (intProgress != null) {
            if (intProgress > 0 && intProgress < 100) {
                builder.setProgress(100, intProgress, false);
            } else if (intProgress >= 100) {
                builder.setProgress(0, 0, false);
            }
        }
        return builder.build();
    }

    private static NotificationManager getNotificationManager() {
        return (NotificationManager)GameActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String SmallIcon = "push_small";
    private static String LargeIcon = "push";
    private static String ChannelId = "default";
    private static String ChannelName = "默认通知";
}
