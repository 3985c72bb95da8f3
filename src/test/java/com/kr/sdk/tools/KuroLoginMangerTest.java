/*
 * Robolectric tests that drive GameActivity's login and logout through the terms-and-age consent
 * dialog and check the strings recorded in GameActivity.CALLS for the native callbacks. Every test
 * except the first starts from launchAndInit. Several tests then finish with loginWithConsent, and
 * count is used to tally the recorded calls that begin with a given text. Taps go through
 * Host.click by view id name, and Host.idle lets posted work run before each check.
 */
package com.kr.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.view.KrCheckBox;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.web.KRWebViewActivity;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.sdk.overseaslibrary.dialog.ProtocolAgeConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.SdkServer;

/**
 * Login with consent, logout and their branches, from the game's calls to the native callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class KuroLoginMangerTest extends AccountSteps {
    @Test
    public void loginBeforeInitIsDropped() {
        // Launching without calling init leaves the SDK uninitialised.
        GameActivity game = (GameActivity) Host.launch(null);

        game.login();
        // A full second of idling gives any posted login work time to run, so the zero counts
        // below are meaningful.
        Host.idle(1000);

        assertEquals(0, count("native KuroLogin"));
        assertEquals(null, Host.topDialog());
    }

    @Test
    public void firstLoginAfterConsentSends2AndReturningLoginSends1() {
        GameActivity game = launchAndInit();

        game.login();
        Host.idle(300);
        // The consent dialog comes before any native call.
        assertTrue(Host.topDialog() instanceof ProtocolAgeConfirmDialog);
        // Agree needs accept-all.
        Host.click("tv_agree");
        // Without accept-all, agree only shows the toast and sends nothing.
        Host.idle(600);
        assertEquals("Please accept all of the terms to continue.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("native KuroLogin"));
        Host.click("cb_accept_all");
        Host.click("tv_agree");
        Host.idle(1000);

        String token = game.getAccessToken();
        String uid = KRSDKManager.getInstance().getCuid();
        // The success-type call is recorded directly before the login callback, so both are read
        // from the tail of CALLS. The callback carries the code, the uid, "Guest" plus the uid,
        // and the token.
        assertEquals("native KuroLoginSuccessTypeGlobal(\"3\")", GameActivity.CALLS.get(GameActivity.CALLS.size() - 2));
        assertEquals("native KuroLoginCallBackGlobal(2, \"" + uid + "\", \"Guest" + uid + "\", \"" + token + "\")",
                GameActivity.CALLS.get(GameActivity.CALLS.size() - 1));
        assertTrue(game.getIsAgreeProtocol());
        assertTrue(PluginUtils.getInstance().isLogined());

        // After logout the second login still passes through consent, but it reports code 1 and a
        // token different from the first.
        game.logout();
        Host.idle(300);
        loginWithConsent(game);

        String again = game.getAccessToken();
        assertFalse(token.equals(again));
        assertEquals("native KuroLoginCallBackGlobal(1, \"" + uid + "\", \"Guest" + uid + "\", \"" + again + "\")",
                GameActivity.CALLS.get(GameActivity.CALLS.size() - 1));
    }

    @Test
    public void consentLinkOpensItsPageWhileFocusReportsAreHeld() {
        GameActivity game = launchAndInit();
        GameActivity.CALLS.clear();
        game.login();
        Host.idle(300);

        KrCheckBox row = Host.topDialog().findViewById(ResourcesUtil.getIdId(game, "cb_accept_privacy_policy"));
        // The row's second child is the TextView whose first ClickableSpan is the link, and
        // calling its onClick acts as a tap.
        TextView text = (TextView) row.getChildAt(1);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Host.idle(300);

        Activity page = Host.top();
        assertTrue(page instanceof KRWebViewActivity);
        WebViewInfo info = page.getIntent().getParcelableExtra("INTENT_WEB_INFO");
        // The page URL is the pagr field of the init result.
        assertEquals(SDKHttpApi.getInstance().getInitResult().data.pagr, info.getUrl());
        // The login's own screens take the game's focus unreported.
        assertFalse(game.hasWindowFocus());
        assertEquals(0, count("native ElteTixWinStateChangeCallBackGlobal"));
        // Back returns to the consent dialog, which is still open, and agreeing still ends in
        // exactly one first-login callback.
        page.onBackPressed();
        Host.idle(300);
        assertTrue(Host.topDialog() instanceof ProtocolAgeConfirmDialog);
        Host.click("cb_accept_all");
        Host.click("tv_agree");
        Host.idle(1000);
        assertEquals(1, count("native KuroLoginCallBackGlobal(2, "));
    }

    @Test
    public void refusedConsentLogsOutAndSendsNoLogin() {
        GameActivity game = launchAndInit();
        game.login();
        Host.idle(300);

        // Refuse asks first, playing video_b; "Go back" returns to the consent dialog.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer's shadow is captured as it is created, so the refuse dialog's video can
        // be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Host.click("tv_refuse");
        assertTrue(Host.screen().contains("If you refuse, you will be logged out."));
        // The expected source is the android.resource URI of the raw resource video_b.
        assertEquals(DataSource.toDataSource("android.resource://" + game.getPackageName() + "/"
                + ResourcesUtil.getRawId(game, "video_b")), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        Host.click("positiveBtn");
        assertTrue(Host.topDialog() instanceof ProtocolAgeConfirmDialog);
        // After 1100 ms the video player has reached END.
        Host.idle(1100);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // Closing the consent dialog and confirming with negativeBtn completes the refusal.
        Host.click("iv_close");
        Host.click("negativeBtn");
        Host.idle(300);

        assertEquals(null, Host.topDialog());
        assertEquals(1, count("native KuroLogoutCallBackGlobal()"));
        assertEquals(0, count("native KuroLogin"));
        assertFalse(game.getIsAgreeProtocol());
        assertFalse(PluginUtils.getInstance().isLogined());
    }

    @Test
    public void loginWithoutAnswerFails() {
        GameActivity game = launchAndInit();
        SdkServer.stop();

        loginWithConsent(game);

        assertEquals("native KuroLoginCallBackGlobal(0, \"0\", \"0\", \"0\")", GameActivity.CALLS.get(GameActivity.CALLS.size() - 1));
        assertEquals(0, count("native KuroLoginSuccessTypeGlobal"));
    }

    @Test
    public void logoutSendsCallbackOnlyUnderLogin() {
        GameActivity game = launchAndInit();

        game.logout();
        Host.idle(300);
        assertEquals(0, count("native KuroLogoutCallBackGlobal"));

        loginWithConsent(game);
        game.logout();
        Host.idle(300);

        assertEquals(1, count("native KuroLogoutCallBackGlobal()"));
        assertEquals(null, game.getAccessToken());
        assertFalse(PluginUtils.getInstance().isLogined());
    }
}
