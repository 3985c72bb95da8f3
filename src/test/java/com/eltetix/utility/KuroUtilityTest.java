/*
 * Checks KuroUtility's device probes against Robolectric shadows. It covers root and emulator
 * detection from build tags, fingerprint and ABIs, and game-controller detection from input source
 * bits. It also covers falling back to a store URL when a schema cannot open, and hinge-sensor
 * fold monitoring that reports state changes to the engine.
 */
package com.eltetix.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.InputDevice;

import com.epicgames.ue4.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;

import host.Host;

/** The engine's device checks. */
@RunWith(RobolectricTestRunner.class)
public class KuroUtilityTest {
    private GameActivity game;

    @Before
    public void setUp() {
        game = (GameActivity) Host.launch(null);
        GameActivity.CALLS.clear();
    }

    private static InputDevice device(int sources) throws Exception {
        InputDevice device = ShadowInputDevice.makeInputDeviceNamed("pad");
        // The wanted source bits are written into the private mSources field by reflection, so the
        // test depends on that field name.
        Field field = InputDevice.class.getDeclaredField("mSources");
        field.setAccessible(true);
        field.setInt(device, sources);
        return device;
    }

    @Test
    public void rootedEmulatorAndGameControllerChecks() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE));
        // Device-like settings: release-keys tags, a user build fingerprint, ARM ABIs and a light
        // sensor must count as neither rooted nor an emulator.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ShadowBuild.setTags("release-keys");
        ShadowBuild.setFingerprint("maker/phone/phone:15/AP3A/1:user/release-keys");
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        assertFalse(KuroUtility.IsDeviceRooted());
        assertFalse(KuroUtility.IsRunningOnEmulator(game));

        // Only the tags and fingerprint change here, to test-keys and a generic userdebug build,
        // and that alone must flip both checks to true.
        ShadowBuild.setTags("test-keys");
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15/AP3A/1:userdebug/dev-keys");
        assertTrue(KuroUtility.IsDeviceRooted());
        assertTrue(KuroUtility.IsRunningOnEmulator(game));

        // Gamepad bits count even together with keyboard bits. Keyboard plus 0x100 does not count.
        assertTrue(KuroUtility.IsGameController(device(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD)));
        assertFalse(KuroUtility.IsGameController(device(InputDevice.SOURCE_KEYBOARD | 0x100)));
    }

    @Test
    public void openSchemaFallsBackToTheStore() {
        String store = "market://details?id=com.example.other";
        // With checkActivities on, starting an intent that no activity resolves fails. Only the
        // market URL registered here can open, and nothing handles the othergame schema.
        shadowOf(game.getApplication()).checkActivities(true);
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.example.store";
        storeApp.activityInfo.name = "com.example.store.Details";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), storeApp);

        KuroUtility.OpenSchema(game, "othergame://open", store);

        // The started activity carries the store URL, so OpenSchema fell back after the schema
        // failed to open.
        assertEquals(store, shadowOf(game.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void foldMonitoringReportsHingeChangesOnly() {
        // Type 36 is Android's hinge angle sensor. It is added to both the activity's and the
        // application's sensor managers, since IsFoldableScreen and the monitor may use either
        // one.
        Sensor hinge = ShadowSensor.newInstance(36);
        shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE)).addSensor(hinge);
        ShadowSensorManager appSensors = shadowOf((SensorManager) game.getApplicationContext().getSystemService(Context.SENSOR_SERVICE));
        appSensors.addSensor(hinge);
        assertTrue(KuroUtility.IsFoldableScreen(game));

        KuroUtility.StartFoldStateMonitoring(game, GameActivity.FoldListener);
        // An angle of 170 reads as unfolded and 10 as folded.
        appSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(hinge, new float[]{170f}).build());
        assertFalse(KuroUtility.IsScreenFolded(game));
        appSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(hinge, new float[]{10f}).build());
        assertTrue(KuroUtility.IsScreenFolded(game));
        // After stopping, the third event reaches no listener.
        KuroUtility.StopFoldStateMonitoring(GameActivity.FoldListener);
        appSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(hinge, new float[]{170f}).build());

        // The opening unfolded reading gives no call, and the event after stopping gives none.
        // Only the change to folded is reported.
        assertEquals(1, GameActivity.CALLS.size());
        assertEquals("native onFoldStateChanged(true)", GameActivity.CALLS.get(0));
        assertTrue(appSensors.getListeners().isEmpty());
    }
}
