/*
 * Checks the local progress notification and the permission helpers against Robolectric's
 * notification manager shadow, through the KuroNotification/KuroPush calls and the
 * PushNotifier/PushBridge calls. The first test shows that each new notification replaces the last
 * one and that only numeric text gives a progress bar. The second reads the enabled state as 1 or
 * 0 and checks the settings intent.
 */
package com.eltetix.getui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.epicgames.ue4.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import host.Host;

/** The local progress notification, the permission state and the settings page. */
@RunWith(RobolectricTestRunner.class)
public class KuroNotificationTest {
    private GameActivity game;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        game = (GameActivity) Host.launch(null);
        // The shadow lets the test read the posted notifications and switch notifications off.
        notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void progressNotificationReplacesTheLastAndOpensTheGame() {
        KuroNotification.SetActivity(game);
        // The third argument "42" becomes progress 42 of a maximum of 100.
        KuroNotification.PushLocalNotification("Download", "Resources", "42");

        assertEquals(1, notifications.getAllNotifications().size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals(42, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(game.getResources().getIdentifier("push_small", "drawable", game.getPackageName()),
                shown.getSmallIcon().getResId());
        // The channel with id default is created with low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, ((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("default").getImportance());
        // The pending intent's saved intent must open GameActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());

        PushNotifier.setActivity(game);
        // The count stays at 1 because the new notification replaces the old one, and "100"
        // through PushNotifier gives a progress maximum of 0.
        PushNotifier.show("Download", "Done", "100");
        assertEquals(1, notifications.getAllNotifications().size());
        assertEquals(0, notifications.getAllNotifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        // Non-numeric text does not fail: the maximum stays 0, and the second argument still
        // becomes the body text.
        PushNotifier.show("Download", "Waiting", "soon");
        assertEquals(0, notifications.getAllNotifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("Waiting", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void permissionStateAndSettingsPage() {
        KuroPush.SetActivity(game);
        PushBridge.setActivity(game);
        // The shadow starts with notifications enabled, reported as 1. After disabling, KuroPush
        // and PushBridge both report 0.
        assertEquals(1, KuroPush.GetNotificationEnableState());
        notifications.setNotificationsEnabled(false);
        assertEquals(0, KuroPush.GetNotificationEnableState());
        assertEquals(0, PushBridge.getNotificationEnableState());

        // Must open this app's own notification settings with FLAG_ACTIVITY_NEW_TASK set.
        KuroPush.OpenNotification();
        Intent settings = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(game.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
