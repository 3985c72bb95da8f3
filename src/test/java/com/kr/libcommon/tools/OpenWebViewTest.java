/*
 * Calls the game's OpenWebView, OpenURL and CloseWebView against pages on the local test server,
 * passing a page JSON with a title, url, identifier and display flags. OpenWebView answers 0 when
 * it opens the page and -1 when the url is invalid or the SDK is not initialised. The page shows
 * in KRWebViewActivity or, with showInDialog, in a KRWebViewDialog over the game. Setup leaves the
 * SDK uninitialised, so each test calls init itself and one test can check the answer before init.
 * CloseWebView closes only the pages opened with the given identifier.
 */
package com.kr.libcommon.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.webview.KRWebViewDialog;
import com.kr.sdk.web.KRWebViewActivity;
import com.kr.sdk.web.ProgressWebViewShadow;
import com.kr.sdk.web.WebPages;
import com.kr.sdk.web.service.WebAidlService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;
import host.SdkServer;

/**
 * The game's web pages: OpenWebView (the web activity or a dialog on the game), OpenURL (the
 * browser) and CloseWebView (by open type), from the game's calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProgressWebViewShadow.class)
public class OpenWebViewTest {
    private GameActivity game;
    private String base;

    @Before
    public void setUp() throws Exception {
        GameActivity.CALLS.clear();
        PluginUtils.getInstance().setInitialed(false);
        Host.startServer();
        // Pages are served under /pages/ on the server's port, so tests build full urls from this
        // base.
        base = "http://127.0.0.1:" + Host.serverPort() + "/pages/";
        game = (GameActivity) Host.launch(null);
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    /**
     * init answers asynchronously; a second of idle lets it finish before any page is opened.
     */
    private void init() {
        game.init();
        Host.idle(1000);
    }

    @Test
    public void openWebViewShowsThePageInTheWebActivity() {
        init();

        int answer = game.OpenWebView("{\"title\":\"News\",\"url\":\"" + base + "news.html\",\"isLandscape\":true,"
                + "\"identifier\":\"news\",\"refreshButtonShowed\":true,\"webAccelerated\":true}");
        Host.idle(300);

        assertEquals(0, answer);
        assertTrue(Host.top() instanceof KRWebViewActivity);
        // The header shows Back, the title, Close and Refresh, the last because
        // refreshButtonShowed is set.
        assertTrue(Host.screen(), Host.screen().contains("texts: [Back, News, Close, Refresh]"));
        // isLandscape true makes the activity request sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Host.top().getRequestedOrientation());
        assertEquals(base + "news.html", shadowOf(WebPages.page()).getLastLoadedUrl());

        WebPages.load(WebPages.page(), base + "news.html");
        Host.idle(600);
        // After the page loads, the last lifecycle event the web side reports through
        // WebAidlService is ON_RESUME.
        assertEquals("ON_RESUME", WebAidlService.getLastLifeName());

        Host.click("iv_close");
        Host.idle(100);
        assertTrue(Host.top() instanceof GameActivity);
    }

    @Test
    public void openWebViewInDialogShowsTheHeaderlessPageOnTheGame() {
        init();

        int answer = game.OpenWebView("{\"title\":\"Event\",\"url\":\"" + base + "event.html\",\"identifier\":\"event\","
                + "\"transparent\":true,\"showInDialog\":true}");
        Host.idle(300);

        assertEquals(0, answer);
        assertTrue(Host.top() instanceof GameActivity);
        Dialog dialog = Host.topDialog();
        assertTrue(dialog instanceof KRWebViewDialog);
        assertEquals(game, ((KRWebViewDialog) dialog).getActivity());
        // In the dialog no header is drawn, so the title "Event" is absent from the screen.
        assertFalse(Host.screen().contains("Event"));
    }

    @Test
    public void invalidUrlOrNoInitGivesMinusOne() {
        String page = "{\"title\":\"News\",\"url\":\"" + base + "news.html\"}";
        // Before init, both calls answer -1 even for a valid url.
        assertEquals(-1, game.OpenWebView(page));
        assertEquals(-1, game.OpenURL(base + "news.html"));

        init();
        // After init, an unparseable url still answers -1 and starts nothing.
        assertEquals(-1, game.OpenWebView("{\"title\":\"News\",\"url\":\"not a url\"}"));
        assertEquals(-1, game.OpenURL("not a url"));
        // Only the main looper is idled, so any start the calls queued would still be waiting for
        // getNextStartedActivity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void openUrlStartsTheBrowser() {
        init();

        assertEquals(0, game.OpenURL(base + "help.html"));
        // Main looper only, so the browser intent is still queued for getNextStartedActivity.
        shadowOf(Looper.getMainLooper()).idle();

        Intent browser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "help.html", browser.getDataString());
    }

    @Test
    public void closeWebViewClosesOnlyThePagesOfThatType() {
        init();
        // One event page in a dialog and one news page in the web activity are open at the same
        // time.
        game.OpenWebView("{\"title\":\"Event\",\"url\":\"" + base + "event.html\",\"identifier\":\"event\",\"showInDialog\":true}");
        game.OpenWebView("{\"title\":\"News\",\"url\":\"" + base + "news.html\",\"identifier\":\"news\"}");
        Host.idle(300);
        Dialog eventDialog = Host.topDialog();
        assertTrue(Host.top() instanceof KRWebViewActivity);

        game.CloseWebView("event");
        Host.idle(300);
        assertTrue(Host.top() instanceof KRWebViewActivity);
        assertTrue(Host.screen().contains("News"));
        // The event dialog is closed, or was never a KRWebViewDialog, while the news activity
        // stays on top.
        assertFalse(eventDialog instanceof KRWebViewDialog && eventDialog.isShowing());

        game.CloseWebView("news");
        Host.idle(300);
        assertTrue(Host.top() instanceof GameActivity);
    }
}
