/*
 * Exercises Twitter sign-in and account binding with no real page load. setUp resets shared state,
 * clears the SDK token and accounts, launches and initialises the game, and starts the Twitter
 * server. A login call shows a dialog whose only WebView is the authorize page. authorizePage
 * finds that view by walking the dialog's view tree, requestToken reads oauth_token from the last
 * URL it loaded, and navigate hands a callback URL straight to the page's WebViewClient and then
 * waits. Tests check the result on the native login calls, the server's account map, the account
 * page's script and the Twitter server's call log.
 */
package com.kr.sdk.feature.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.KuroLoginManger;
import com.kr.sdk.web.KRWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.SdkServer;
import host.TestSteps;
import host.TwitterServer;

/**
 * Twitter sign-in through the real OAuth client, the web activity's authorize page and the SDK
 * server, against the Twitter and SDK server stand-ins. The page itself loads nothing here: the
 * user's choice on it arrives as the callback URL given to the page's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterWebLoginTest {
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        TestSteps.reset();
        // With the token cleared, every test starts with no signed-in session.
        KRSDKManager.getInstance().setKrToken(null);
        SdkServer.clearAccounts();
        game = (GameActivity) Host.launch(null);
        game.init();
        Host.idle(1000);
        Host.startTwitter();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
        TwitterServer.stop();
    }

    /** The authorize page's web view: the WebView on the dialog the OAuth web activity shows. */
    private static WebView authorizePage() {
        Dialog dialog = Host.topDialog();
        assertNotNull("no authorize page", dialog);
        List<WebView> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        // Exactly one WebView must be on the dialog; none or several fails the test.
        assertEquals(1, found.size());
        return found.get(0);
    }

    /**
     * The walk is depth first. The WebView check comes before the ViewGroup check, so the walk
     * never descends into a WebView's own children, even though WebView is a ViewGroup.
     */
    private static void collect(View view, List<WebView> into) {
        if (view instanceof WebView) {
            into.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static String requestToken(WebView page) {
        // The request token is the oauth_token query parameter of the authorize URL; it is null if
        // that URL has none.
        return Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("oauth_token");
    }

    /** The page navigates to url, as the authorize page does when the user has chosen. */
    private static void navigate(WebView page, String url) {
        // shouldOverrideUrlLoading is called directly and its return value is ignored. The 1500 ms
        // idle lets the token exchange and the SDK login or bind finish.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        Host.idle(1500);
    }

    @Test
    public void loginWithTwitterSignsInToTheTwitterUsersAccount() {
        KuroLoginManger.twitterLogin(game, true, null, true);
        Host.idle(1000);
        WebView page = authorizePage();

        // approve gives the callback URL for Twitter user 4242 with the name "kuro_fan".
        navigate(page, TwitterServer.approve(requestToken(page), 4242L, "kuro_fan"));

        // The SDK server maps the Twitter id to a cuid, and the type-2 login callback carries that
        // cuid and the screen name.
        String cuid = SdkServer.twitterAccount(4242L);
        assertNotNull(cuid);
        assertTrue(GameActivity.CALLS.toString(), GameActivity.CALLS.stream().anyMatch(
                call -> call.startsWith("native KuroLoginCallBackGlobal(2, \"" + cuid + "\", \"kuro_fan\"")));
        // Both OAuth steps were answered with 200.
        assertTrue(TwitterServer.calls().contains("POST /oauth/request_token 200"));
        assertTrue(TwitterServer.calls().contains("POST /oauth/access_token 200"));
    }

    @Test
    public void bindFromTheAccountPageHandsTheResultToThePage() {
        TestSteps.login(game);
        game.showUserCenter();
        Host.idle(1000);
        KRWebViewActivity accountPage = (KRWebViewActivity) Host.top();
        // At this point the only dialog WebView is the account page's own view, so authorizePage
        // returns it.
        WebView accountView = authorizePage();

        accountPage.bindAccount("Twitter");
        Host.idle(1000);
        // bindAccount opens a fresh authorize dialog above the account page, and this lookup finds
        // that newer view.
        WebView page = authorizePage();
        navigate(page, TwitterServer.approve(requestToken(page), 5151L, "binder"));

        // The Twitter user 5151 is now bound to the logged-in cuid.
        assertEquals(KRSDKManager.getInstance().getCuid(), SdkServer.twitterAccount(5151L));
        String script = shadowOf(accountView).getLastEvaluatedJavascript();
        // The result is handed to the account page as a bindResult script; its JSON sits inside a
        // string, so code 0 appears escaped.
        assertTrue(script, script.contains("bindResult") && script.contains("\\\"code\\\":0"));
    }

    @Test
    public void deniedFailedAndDismissedSignInsEndWithoutLogin() {
        // The user refuses the app.
        KuroLoginManger.twitterLogin(game, true, null, true);
        Host.idle(1000);
        WebView page = authorizePage();
        navigate(page, TwitterServer.deny(requestToken(page)));
        assertEquals("Login canceled", ShadowToast.getTextOfLatestToast());

        // A callback whose verifier Twitter never issued: the access token is refused.
        KuroLoginManger.twitterLogin(game, true, null, true);
        Host.idle(1000);
        page = authorizePage();
        String token = requestToken(page);
        // approve registers the token, but its URL is discarded; the hand-made URL uses a verifier
        // that was never issued, so the access token request gets 401.
        TwitterServer.approve(token, 7L, "x");
        navigate(page, "twitter-testtwitterclient://?oauth_token=" + token + "&oauth_verifier=forged");
        assertEquals("Login failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(TwitterServer.calls().contains("POST /oauth/access_token 401"));

        // The user closes the page.
        ShadowToast.reset();
        KuroLoginManger.twitterLogin(game, true, null, true);
        Host.idle(1000);
        // Dismissing the dialog counts as a cancel.
        Host.topDialog().dismiss();
        Host.idle(1500);
        assertEquals("Login canceled", ShadowToast.getTextOfLatestToast());

        // None of the three attempts produced a type-2 login callback.
        assertTrue(GameActivity.CALLS.stream().noneMatch(call -> call.startsWith("native KuroLoginCallBackGlobal(2")));
    }
}
