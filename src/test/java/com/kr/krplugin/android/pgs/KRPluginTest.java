/*
 * Sends JSON requests of the form name, func, params through the game's CallPlugin, which answers
 * synchronously with a result JSON, and CallPluginAsync, which answers later through the recorded
 * native KuroPluginCallBackGlobal carrying the request id. The effects are checked in
 * PlayGamesStore. Setup clears the recorded calls, marks the SDK uninitialised, defines two
 * achievements, starts the server, then launches and inits the game, so every test starts with an
 * initialised SDK. Teardown turns Game Stats back on, because one test switches it off on the
 * shared KRPluginUtils instance.
 */
package com.kr.krplugin.android.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.epicgames.ue4.GameActivity;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGamesStore;
import com.kr.libcommon.tools.KRPluginUtils;
import com.kr.libcommon.tools.PluginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import host.Host;
import host.SdkServer;

/**
 * Play Games calls from the game's CallPlugin / CallPluginAsync through the plugin registry.
 */
@RunWith(RobolectricTestRunner.class)
public class KRPluginTest {
    /**
     * The success answer each accepted call returns, with an empty message.
     */
    private static final String OK = "{\"isSuccessful\":true,\"msg\":\"\"}";

    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        GameActivity.CALLS.clear();
        PluginUtils.getInstance().setInitialed(false);
        PlayGamesStore.reset();
        // ach_win is defined with 0 steps and ach_runs with 10, so the one can be unlocked and the
        // other incremented.
        PlayGamesStore.defineAchievement("ach_win", 0);
        PlayGamesStore.defineAchievement("ach_runs", 10);
        Host.startServer();
        game = (GameActivity) Host.launch(null);
        game.init();
        Host.idle(1000);
    }

    @After
    public void tearDown() {
        // Restored here rather than in the test, so the switch is back on even when an assertion
        // in statsDisabledAnswersTheFixedJson fails.
        KRPluginUtils.getInstance().setPgsGameStatsEnabled(true);
        SdkServer.stop();
    }

    @Test
    public void eachFuncReachesPlayGames() {
        assertEquals(OK, game.CallPlugin("{\"name\":\"pgs\",\"func\":\"unlock\",\"params\":{\"achievement\":\"ach_win\"}}"));
        assertEquals(OK, game.CallPlugin("{\"name\":\"pgs\",\"func\":\"increment\",\"params\":{\"achievement\":\"ach_runs\",\"step\":3}}"));
        // recordEvent adds one pending event and recordEvents adds one per array element, so these
        // calls leave three pending events in call order: progressUpdate, win, loss.
        assertEquals(OK, game.CallPlugin("{\"name\":\"pgs\",\"func\":\"recordEvent\",\"params\":{\"eventName\":\"progressUpdate\","
                + "\"properties\":{\"currentProgress\":3,\"chapter\":\"one\"}}}"));
        assertEquals(OK, game.CallPlugin("{\"name\":\"pgs\",\"func\":\"recordEvents\",\"params\":{\"events\":["
                + "{\"eventName\":\"win\",\"properties\":{\"score\":1200,\"perfect\":true}},{\"eventName\":\"loss\",\"properties\":{\"ratio\":0.5}}]}}"));

        assertTrue(PlayGamesStore.isUnlocked("ach_win"));
        assertEquals(3, PlayGamesStore.getCurrentSteps("ach_runs"));
        assertEquals(3, PlayGamesStore.getPendingEvents().size());
        // JSON values keep their kind: the whole number 3 comes out as a Long, true as a Boolean
        // and 0.5 as a Double.
        assertEquals(3L, PlayGamesStore.getPendingEvents().get(0).getProperties().get("currentProgress"));
        assertEquals(true, PlayGamesStore.getPendingEvents().get(1).getProperties().get("perfect"));
        assertEquals(0.5, PlayGamesStore.getPendingEvents().get(2).getProperties().get("ratio"));

        // The upload moves all three pending events to the uploaded list and counts a single
        // upload request.
        assertEquals(OK, game.CallPlugin("{\"name\":\"pgs\",\"func\":\"requestEventsUpload\"}"));
        assertEquals(3, PlayGamesStore.getUploadedEvents().size());
        assertEquals(1, PlayGamesStore.getUploadRequestCount());
    }

    @Test
    public void asyncShowOpensTheAchievementsAndCallsBack() {
        // CallPluginAsync returns true once the request is accepted; the result comes back later
        // under id 7.
        assertTrue(game.CallPluginAsync(7, "{\"name\":\"pgs\",\"func\":\"show\",\"params\":{\"achievementUiCode\":9001}}"));
        // The main looper alone: the host would take the started activity off the queue.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(GameActivity.CALLS.contains("native KuroPluginCallBackGlobal(7, \"" + OK + "\")"));
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, started.intent.getAction());
        // The achievementUiCode from the params, 9001, becomes the request code of the
        // achievements screen started for result.
        assertEquals(9001, started.requestCode);
    }

    @Test
    public void unknownFuncAndNoPluginName() {
        // An unknown func fails with a message naming it, prefixed "call error" on the synchronous
        // path.
        assertEquals("{\"isSuccessful\":false,\"msg\":\"call error: method not found: fly\"}",
                game.CallPlugin("{\"name\":\"pgs\",\"func\":\"fly\"}"));

        // The same unlock func that succeeds with params answers "method not found" on the async
        // path when it is sent without them.
        game.CallPluginAsync(8, "{\"name\":\"pgs\",\"func\":\"unlock\"}");
        assertTrue(GameActivity.CALLS.contains(
                "native KuroPluginCallBackGlobal(8, \"{\"isSuccessful\":false,\"msg\":\"callAsync error: method not found: unlock\"}\")"));

        // The settings' channel is not the Play Games one, so a call without a name finds no plugin.
        assertNull(game.CallPlugin("{\"func\":\"unlock\",\"params\":{\"achievement\":\"ach_win\"}}"));
        // Nothing was unlocked, since the nameless call returned null before reaching any plugin.
        assertTrue(!PlayGamesStore.isUnlocked("ach_win"));
    }

    @Test
    public void propertyTypesTheHelperRejectsRecordNothing() {
        // A list property, a fractional currentProgress on progressUpdate and a nested object in a
        // batch's second event are each rejected with a message naming the problem.
        String list = game.CallPlugin("{\"name\":\"pgs\",\"func\":\"recordEvent\",\"params\":{\"eventName\":\"bad\",\"properties\":{\"list\":[1,2]}}}");
        String progress = game.CallPlugin("{\"name\":\"pgs\",\"func\":\"recordEvent\",\"params\":{\"eventName\":\"progressUpdate\","
                + "\"properties\":{\"currentProgress\":0.5}}}");
        String batch = game.CallPlugin("{\"name\":\"pgs\",\"func\":\"recordEvents\",\"params\":{\"events\":["
                + "{\"eventName\":\"ok\"},{\"eventName\":\"bad\",\"properties\":{\"nested\":{\"a\":1}}}]}}");

        assertEquals("{\"isSuccessful\":false,\"msg\":\"execRecordEvent error: property 'list' has unsupported type"
                + " (only string/int/double/bool are allowed)\"}", list);
        assertEquals("{\"isSuccessful\":false,\"msg\":\"execRecordEvent error: progressUpdate currentProgress must be int or string\"}", progress);
        assertTrue(batch, batch.startsWith("{\"isSuccessful\":false,\"msg\":\"execRecordEvents error: property 'nested'"));
        // The batch is rejected as a whole: its valid first event, "ok", is not left pending
        // either.
        assertEquals(0, PlayGamesStore.getPendingEvents().size());
    }

    @Test
    public void statsDisabledAnswersTheFixedJson() {
        // With stats off, recordEvent and requestEventsUpload answer the fixed disabled JSON on
        // both paths, while achievement calls still succeed.
        KRPluginUtils.getInstance().setPgsGameStatsEnabled(false);

        String disabled = "{\"isSuccessful\":false,\"msg\":\"PGS Game Stats is disabled\"}";
        assertEquals(disabled, game.CallPlugin("{\"name\":\"pgs\",\"func\":\"recordEvent\",\"params\":{\"eventName\":\"win\"}}"));
        assertEquals(disabled, game.CallPlugin("{\"name\":\"pgs\",\"func\":\"requestEventsUpload\"}"));
        game.CallPluginAsync(9, "{\"name\":\"pgs\",\"func\":\"recordEvent\",\"params\":{\"eventName\":\"win\"}}");
        assertTrue(GameActivity.CALLS.contains("native KuroPluginCallBackGlobal(9, \"" + disabled + "\")"));
        assertEquals(OK, game.CallPlugin("{\"name\":\"pgs\",\"func\":\"unlock\",\"params\":{\"achievement\":\"ach_win\"}}"));
        assertEquals(0, PlayGamesStore.getPendingEvents().size());
        // No upload request was counted while stats were off.
        assertEquals(0, PlayGamesStore.getUploadRequestCount());
    }
}
