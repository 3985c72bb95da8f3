/*
 * Sends game events through UpdateChannelEvent and logMarketingEvent and checks where they end up.
 * Before init they sit in the EventFileWorker cache; after init they reach the tracker, read back
 * with TestSteps.sentEvents. With the server's krData switch off, events stay in the cache even
 * after init. Teardown turns krData back on so the switch does not carry over to other tests.
 */
package com.kr.libcommon.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.eventreport.EventFileWorker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;
import host.SdkServer;
import host.TestSteps;

/**
 * The game's events: cached with the full payload until init makes the event tracker available,
 * then sent to it once, with the later ones; with the tracker switched off they stay cached.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonHttpApiTest {
    /**
     * Here eventParams is a JSON object; logMarketingEvent below passes it as a JSON string, and
     * the sent events carry the values as fields either way.
     */
    private static final String TUTORIAL = "{\"eventName\":\"tutorial_done\",\"eventParams\":{\"step\":3}}";

    @Before
    public void setUp() throws Exception {
        TestSteps.reset();
    }

    @After
    public void tearDown() {
        SdkServer.setSwitch("krData", true);
        SdkServer.stop();
    }

    @Test
    public void eventCachedBeforeInitReachesTheTrackerOnceWithLaterEvents() throws Exception {
        GameActivity game = (GameActivity) Host.launch(null);
        game.UpdateChannelEvent(TUTORIAL);
        Host.idle(300);
        EventFileWorker cache = new EventFileWorker();
        // Before init the event is cached under event_name with its full payload.
        assertTrue(cache.getAllEvent(false).toString().contains("\"event_name\":\"tutorial_done\""));

        game.init();
        Host.idle(1000);
        game.logMarketingEvent("{\"eventName\":\"af_level\",\"eventParams\":\"{\\\"level\\\":5}\"}");

        // The sent event carries its params as top-level fields, here level 5, next to the device
        // id and a pkg_id of "1001".
        JSONObject level = TestSteps.sentEvents("af_level").get(0);
        assertEquals(5, level.getInt("level"));
        assertEquals(DeviceUtil.getDeviceID(), level.getString("did"));
        assertEquals("1001", level.getString("pkg_id"));
        List<JSONObject> tutorial = TestSteps.sentEvents("tutorial_done");
        // Only one tutorial_done is sent: the cached event goes out once and is not repeated
        // alongside the later event.
        assertEquals(1, tutorial.size());
        assertEquals(3, tutorial.get(0).getInt("step"));
        // The cache is empty once its event has been sent.
        assertFalse(cache.hasCacheEvent());
    }

    @Test
    public void withTheTrackerSwitchedOffEventsStayCached() throws Exception {
        SdkServer.setSwitch("krData", false);
        GameActivity game = (GameActivity) Host.launch(null);
        game.init();
        Host.idle(1000);

        game.UpdateChannelEvent(TUTORIAL);
        Host.idle(300);

        assertTrue(new EventFileWorker().getAllEvent(false).toString().contains("\"event_name\":\"tutorial_done\""));
        // With the tracker off, nothing was sent.
        assertTrue(TestSteps.sentEvents("tutorial_done").isEmpty());
    }
}
