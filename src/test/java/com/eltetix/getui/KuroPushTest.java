/*
 * Checks push registration and relay to the engine. After Initialize, the client id and the online
 * state arrive as KuroPushIntentServiceCallBack native calls. Messages and notifications delivered
 * through PushManager arrive as comma-separated field strings. The second test drives the alias,
 * tag and on/off controls through PushBridge and checks their return codes and the resulting SDK
 * state.
 */
package com.eltetix.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import host.Host;

/** Push control through the SDK stand-in, and its events relayed by KuroIntentService to the engine. */
@RunWith(RobolectricTestRunner.class)
public class KuroPushTest {
    private GameActivity game;

    @Before
    public void setUp() {
        GameActivity.CALLS.clear();
        game = (GameActivity) Host.launch(null);
    }

    private static String push(String event, String arg) {
        // Builds the exact logged form with both arguments quoted, e.g.
        // push("onReceiveOnlineState", "true").
        return "native KuroPushIntentServiceCallBack(\"" + event + "\", \"" + arg + "\")";
    }

    @Test
    public void initializeAndMessagesReachTheEngine() {
        KuroPush.SetActivity(game);
        KuroPush.Initialize();
        // Initialization reports back asynchronously, so the looper runs before the log is read.
        Host.idle(100);

        String cid = KuroPush.GetClientId();
        assertNotNull(cid);
        assertTrue(GameActivity.CALLS.contains(push("onReceiveClientId", cid)));
        assertTrue(GameActivity.CALLS.contains(push("onReceiveOnlineState", "true")));

        PushManager.getInstance().deliverMessage(game, "T1", "M1", "{\"gift\":1}".getBytes(StandardCharsets.UTF_8));
        PushManager.getInstance().deliverNotification(game, "T2", "M2", "Event", "Starts now", true);
        Host.idle(100);

        assertTrue(GameActivity.CALLS.contains(push("onReceiveMessageData", "taskId=T1,messageId=M1")));
        // The expected notification fields come in this fixed order, with appId empty and pkg and
        // cid filled in.
        String fields = "appId=,taskId=T2,messageId=M2,pkg=" + game.getPackageName() + ",cid=" + cid
                + ",content=Starts now,title=Event";
        assertTrue(GameActivity.CALLS.contains(push("onNotificationMessageArrived", fields)));
        assertTrue(GameActivity.CALLS.contains(push("onNotificationMessageClicked", fields)));
    }

    @Test
    public void bridgeControlsFollowTheSdkState() {
        PushBridge.setActivity(game);
        PushBridge.initPush();
        Host.idle(100);
        // Clearing after init means the command result and online-state checks below can only come
        // from the control calls.
        GameActivity.CALLS.clear();

        // A valid alias binds with 1 and valid tags set with 0. A null tag string returns
        // SET_TAG_EMPTY, and unbinding an alias that was never bound returns 0.
        assertEquals(1, PushBridge.bindAlias2("player-1", "sn1"));
        assertEquals(0, PushBridge.setTag2("lv30,global", "sn2"));
        assertEquals(PushManager.SET_TAG_EMPTY, PushBridge.setTag2(null, "sn3"));
        assertEquals(0, PushBridge.unBindAlias2("someone-else", "sn4", true));
        PushBridge.turnOffPush2();
        Host.idle(100);

        assertEquals(0, PushBridge.isPushTurnedOn2());
        // The comma-separated tag string "lv30,global" ends up as two tags.
        assertEquals("[lv30, global]", PushManager.getInstance().getTags().toString());
        assertTrue(GameActivity.CALLS.contains(push("onReceiveCommandResult", "10010")));
        assertTrue(GameActivity.CALLS.contains(push("onReceiveOnlineState", "false")));
        // Turning push back on ends the test with push enabled.
        PushBridge.turnOnPush2();
    }
}
