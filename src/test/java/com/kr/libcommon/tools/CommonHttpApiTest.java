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

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.SdkServer;
import host.TestSteps;

/**
 * The game's events: with no analytics sink available they are cached with the full payload,
 * and reportCacheEvent hands the cache out once.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonHttpApiTest {
    @Before
    public void setUp() throws Exception {
        TestSteps.reset();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    @Test
    public void gameEventsAreCachedThenReplayedOnce() throws Exception {
        GameActivity game = (GameActivity) Host.launch(null);
        game.init();
        Host.idle(1000);

        game.UpdateChannelEvent("{\"eventName\":\"tutorial_done\",\"eventParams\":{\"step\":3}}");
        game.logMarketingEvent("{\"eventName\":\"af_level\",\"eventParams\":\"{\\\"level\\\":5}\"}");
        Host.idle(500);

        EventFileWorker cache = new EventFileWorker();
        List<JSONObject> events = named(cache.getAllEvent(false), "tutorial_done", "af_level");
        assertEquals(2, events.size());
        assertEquals(3, events.get(0).getInt("step"));
        assertEquals(5, events.get(1).getInt("level"));
        assertEquals(DeviceUtil.getDeviceID(), events.get(1).getString("did"));
        assertEquals("1001", events.get(1).getString("pkg_id"));

        CommonHttpApi.getInstance().reportCacheEvent();
        Host.idle(500);

        assertFalse(cache.hasCacheEvent());
        assertTrue(cache.getAllEvent(false).isEmpty());
    }

    private static List<JSONObject> named(List<JSONObject> events, String... names) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events) {
            if (List.of(names).contains(event.optString("event_name"))) {
                found.add(event);
            }
        }
        return found;
    }
}
