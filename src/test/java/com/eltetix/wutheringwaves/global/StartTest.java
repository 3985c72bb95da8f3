/*
 * Starts the app through Host.launch, with or without a deep link, and checks the activity that
 * ends up on top, the extras it receives and the native callbacks recorded in GameActivity.CALLS.
 * The init tests then call init, let the looper run, and read the init result from those recorded
 * calls and from PluginUtils. Stopping the SdkServer before launch turns the same path into the
 * failure case with its error dialog. Setup resets shared state and teardown stops the server, so
 * no test sees another test's server.
 */
package com.eltetix.wutheringwaves.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;

import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.PluginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import host.SdkServer;
import host.TestSteps;

/**
 * The start chain (launcher → engine splash → GameActivity) and SDK init, run through the
 * manifest as the host starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        TestSteps.reset();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    @Test
    public void launcherReachesGameActivityWithDeepLinkExtras() {
        Activity game = Host.launch(Uri.parse("app://promo?deepvalue=42&source=mail"));

        assertTrue(game instanceof GameActivity);
        assertEquals("promo", game.getIntent().getStringExtra("KuroDLHost"));
        assertEquals("42", game.getIntent().getStringExtra("KuroDLDeepValue"));
        assertEquals("mail", game.getIntent().getStringExtra("KuroDLSource"));
        assertEquals(game, CommonManager.getInstance().getGameActivity());
        assertTrue(GameActivity.CALLS.contains("native KuroProtocolResultGlobal(true)"));
    }

    @Test
    public void launcherWithoutDeepLinkSendsEmptyExtras() {
        Activity game = Host.launch(null);

        assertTrue(game instanceof GameActivity);
        // With no deep link each extra is still set, to the empty string, so getStringExtra
        // returns "" rather than null.
        assertEquals("", game.getIntent().getStringExtra("KuroDLHost"));
        assertEquals("", game.getIntent().getStringExtra("KuroDLDeepValue"));
        assertEquals("", game.getIntent().getStringExtra("KuroDLSource"));
    }

    @Test
    public void initReachesTheServerAndReportsSuccess() {
        GameActivity game = (GameActivity) Host.launch(null);

        game.init();
        // init answers asynchronously; the one-second idle lets the server round trip and the
        // native callback complete before the assertions run.
        Host.idle(1000);

        assertTrue(GameActivity.CALLS.contains("native KuroInitStateCallBackGlobal(true)"));
        assertTrue(PluginUtils.getInstance().isInitialed());
    }

    @Test
    public void initWithoutServerReportsFailureAndShowsTheErrorDialog() {
        // Stopped before launch, so init has no server to reach.
        SdkServer.stop();
        GameActivity game = (GameActivity) Host.launch(null);

        game.init();
        Host.idle(1000);

        assertTrue(GameActivity.CALLS.contains("native KuroInitStateCallBackGlobal(false)"));
        assertEquals(false, PluginUtils.getInstance().isInitialed());
        Dialog dialog = Host.topDialog();
        assertNotNull(dialog);
        // The error dialog is recognised by its visible "Try again" text.
        assertTrue(Host.screen().contains("Try again"));
    }
}
