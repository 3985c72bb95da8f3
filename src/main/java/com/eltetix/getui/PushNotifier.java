/*
 * Shows a local notification for the game, built from a title, a message and optional progress
 * text. show parses the progress, builds the notification and posts it under id 1, so each call
 * replaces the previous notification instead of adding another. The channel id, channel name and
 * the two drawable names are static settings that the setters change for later builds. Every
 * method reads the activity stored by setActivity, so it must be set first.
 */
package com.eltetix.getui;

import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;

public abstract class PushNotifier {
    public static NativeActivity activity = null;

    private static String smallIconName = "push_small";
    private static String largeIconName = "push";
    private static String channelId = "default";
    private static String channelName = "默认通知";

    public static void show(String title, String message,String numberStr){
        // A null or non-numeric numberStr leaves progress null, and the notification then has no
        // progress bar.
        Integer progress = null;
        try{
            progress = Integer.valueOf(numberStr);
        }catch (Exception ignore) {

        }
        getNotificationManager().notify(1,buildNotification(title,message,progress));
    }

    public static void setActivity(NativeActivity activity){
        Log.d("PUSH_LOG", "SetActivity");
        PushNotifier.activity = activity;
    }

    public static void setChannelId(String channelId) {
        PushNotifier.channelId = channelId;
    }

    public static void setChannelName(String channelName) {
        PushNotifier.channelName = channelName;
    }

    public static void setLargeIconName(String largeIconName) {
        PushNotifier.largeIconName = largeIconName;
    }

    public static void setSmallIconName(String smallIconName) {
        PushNotifier.smallIconName = smallIconName;
    }

    private static Notification buildNotification(String title,String text, Integer progress){
        NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(activity, GameActivity.class);
        // Tapping the notification opens GameActivity. FLAG_IMMUTABLE stops other apps from
        // changing the wrapped intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder;
        // From Android O, a notification must have a channel. Creating the channel again with an
        // existing id does not make a duplicate.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(channelId,channelName,NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(activity,channelId);
        }else {
            builder = new NotificationCompat.Builder(activity);
        }

        // Drawables are found by name at run time, and getIdentifier returns 0 when no drawable
        // has that name.
        int smallID = activity.getApplication().getResources().getIdentifier(smallIconName,"drawable",activity.getApplication().getPackageName());
        int largeID = activity.getApplication().getResources().getIdentifier(largeIconName,"drawable",activity.getApplication().getPackageName());

        builder.setSmallIcon(smallID);
        builder.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(),largeID));

        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(text);

        // Worked cases: 40 shows a bar at 40 of 100. 100 or more clears the bar by setting max and
        // progress to 0. 0 or a negative value adds no progress at all.
        if(progress != null){
            if(progress > 0 && progress < 100){
                builder.setProgress(100,progress,false);
            }else if(progress >= 100){
                builder.setProgress(0,0,false);
            }
        }

        return builder.build();
    }

    private static NotificationManager getNotificationManager(){
        return (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
