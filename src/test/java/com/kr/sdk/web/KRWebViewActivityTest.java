/*
 * Robolectric tests for KRWebViewActivity. Each test starts from an initialised GameActivity and
 * opens a page through showUserCenter or through an intent built by page(). The test then plays
 * the page's script by calling the Java bridge object registered on the page's WebView. Results
 * are read from GameActivity.CALLS, the events the local SDK server received, SpUtils and
 * WebAidlService's statics. The server is stopped after every test.
 */
package com.kr.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.dialog.warning.WarningDialog;
import com.kr.libcommon.model.KRWebViewConfig;
import com.kr.libcommon.model.WebCustomerServiceParams;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.tools.SpUtils;
import com.kr.libcommon.web.KRWebView;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.web.service.WebAidlService;
import com.kr.sdk.widget.jsbridge.KrJavascriptInterface;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;
import host.SdkServer;
import host.TestSteps;

/**
 * The web activity's pages that talk to the main process (WebAidlService): the account centre
 * (showUserCenter) with its logout; the register, age, real-name and customer-service pages, which
 * nothing in the SDK opens, started by their intents; and the lifecycle heartbeat.
 */
@RunWith(RobolectricTestRunner.class)
public class KRWebViewActivityTest {
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // startInitialised clears shared state, starts the server, launches GameActivity and runs
        // init.
        game = WebPages.startInitialised();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp so it does not outlive the test.
        SdkServer.stop();
    }

    @Test
    public void userCentreShowsTheAccountPageAndItsLogoutReachesTheGame() {
        // The token is read after login, and CALLS is cleared so only calls caused by the account
        // centre remain.
        TestSteps.login(game);
        String token = KRSDKManager.getInstance().getKrToken();
        GameActivity.CALLS.clear();

        game.showUserCenter();
        Host.idle(500);
        assertTrue(Host.top() instanceof KRWebViewActivity);
        assertEquals("INTENT_TYPE_PERSONAL", Host.top().getIntent().getStringExtra("INTENT_TYPE"));
        assertEquals(token, Host.top().getIntent().getStringExtra("INTENT_ACCESS_TOKEN_INFO"));
        String url = shadowOf(WebPages.page()).getLastLoadedUrl();
        // The account page URL is on the local server's port and carries the access token and
        // productId=1001.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + Host.serverPort() + "/pages/account.html?")
                && url.contains("accessToken=" + token) && url.contains("productId=1001"));
        // The account page registers its bridge under "WebViewJavascriptBridge". Calling logout on
        // it does what the page script would, and the logout reaches the game, closes the page and
        // clears the token.
        KrJavascriptInterface bridge = (KrJavascriptInterface) shadowOf(WebPages.page()).getJavascriptInterface("WebViewJavascriptBridge");

        bridge.logout("", "cb1");
        Host.idle(500);

        assertTrue(GameActivity.CALLS.contains("native KuroLogoutCallBackGlobal()"));
        assertTrue(Host.top() instanceof GameActivity);
        assertEquals(null, KRSDKManager.getInstance().getKrToken());
    }

    @Test
    public void backOnTheAgePageShowsTheWarning() {
        KRWebViewActivity web = open(page("INTENT_TYPE_REAL_NAME_AGE", "age"));

        // Back goes through the OnBackPressedDispatcher, so the activity's registered back
        // callbacks run.
        web.getOnBackPressedDispatcher().onBackPressed();
        Host.idle(100);

        assertTrue(Host.topDialog() instanceof WarningDialog);
        assertTrue(Host.screen(), Host.screen().contains("Age verification is not finished."));
        Host.click("positiveBtn");
        // positiveBtn dismisses only the warning: another dialog is on top and the web activity
        // stays.
        assertTrue(Host.topDialog() != null && !(Host.topDialog() instanceof WarningDialog));
        assertTrue(Host.top() instanceof KRWebViewActivity);
    }

    @Test
    public void agePageWarningSwitchAccountReportsTheQuitAndLogsInAgain() throws Exception {
        TestSteps.login(game);
        KRWebViewActivity web = open(page("INTENT_TYPE_REAL_NAME_AGE", "age"));
        GameActivity.CALLS.clear();

        web.getOnBackPressedDispatcher().onBackPressed();
        Host.idle(100);
        Host.click("negativeBtn");
        Host.idle(1000);

        // sentEvents polls the server's received events for up to about 3 s.
        assertEquals(1, TestSteps.sentEvents("closeCompliance").size());
        assertEquals(1, TestSteps.sentEvents("closeComplianceQuit").size());
        assertTrue(GameActivity.CALLS.toString(), GameActivity.CALLS.contains("native KuroLogoutCallBackGlobal()"));
        assertTrue(Host.top() instanceof GameActivity);
        assertTrue(Host.screen(), Host.screen().contains("Terms and Age Confirmation"));
        Host.click("cb_accept_all");
        Host.click("tv_agree");
        Host.idle(1000);
        assertTrue(GameActivity.CALLS.toString(), KRSDKManager.getInstance().isLogin());
    }

    @Test
    public void registerPageEmailReachesTheMainProcess() {
        open(page("INTENT_TYPE_REGISTER", "register"));

        // The register page's bridge call stores the email under WebAidlService.SP_KEY_LAST_EMAIL.
        bridge().email_register_success("{\"email\":\"player@example.com\"}", "cb1");

        assertEquals("player@example.com", SpUtils.getString(WebAidlService.SP_KEY_LAST_EMAIL, ""));
    }

    @Test
    public void bizsirenResultReportsFailureThenSuccess() throws Exception {
        TestSteps.login(game);
        open(page("INTENT_TYPE_REAL_NAME_BIZSIREN", "bizsiren"));

        // A non-zero code reports tripartite_age_show_fail with that code and stores nothing, so
        // the key reads as its "" default.
        bridge().send_bizsiren_res("{\"code\":7}", "cb1");
        Host.idle(300);
        assertEquals(7, TestSteps.sentEvents("tripartite_age_show_fail").get(0).optInt("code"));
        assertEquals("", SpUtils.getString(WebAidlService.SP_KEY_BIZSIREN_PASSED, ""));

        // Code 0 reports success, stores the current cuid as passed, and returns to the game.
        bridge().send_bizsiren_res("{\"code\":0}", "cb2");
        Host.idle(300);
        assertEquals(1, TestSteps.sentEvents("tripartite_age_show_succ").size());
        assertEquals(KRSDKManager.getInstance().getCuid(), SpUtils.getString(WebAidlService.SP_KEY_BIZSIREN_PASSED, ""));
        assertTrue(Host.top() instanceof GameActivity);
    }

    @Test
    @Config(shadows = ProgressWebViewShadow.class)
    public void customerServiceShowSuccessReportsTheParams() throws Exception {
        WebCustomerServiceParams params = new WebCustomerServiceParams();
        params.setIsLogin(1);
        params.setFrom(2);
        open(page("INTENT_TYPE_CUSTOM", "service").putExtra("INTENT_WEB_CUSTOM", params)
                .putExtra("INTENT_WEB_CONFIG", new KRWebViewConfig()));
        String url = shadowOf(WebPages.page()).getLastLoadedUrl();

        // Replaying the activity's own URL as a finished load makes the activity report
        // customerservice_succ with is_login and from taken from the params, and provider "web".
        WebPages.load(WebPages.page(), url);
        Host.idle(300);

        JSONObject event = TestSteps.sentEvents("customerservice_succ").get(0);
        assertEquals(1, event.optInt("is_login"));
        assertEquals(2, event.optInt("from"));
        assertEquals("web", event.optString("provider"));
    }

    @Test
    public void heartbeatEvery500MsWhileResumedAndOnceOnPause() {
        KRWebViewActivity web = open(page("INTENT_TYPE_REAL_NAME_AGE", "age"));
        // The first sample is taken after 600 ms so the heartbeat is running, and the next one 500
        // ms later must differ by 450 to 550 ms.
        Host.idle(600);
        long first = WebAidlService.getLastHeartTime();
        Host.idle(500);
        assertEquals("ON_RESUME", WebAidlService.getLastLifeName());
        long beat = WebAidlService.getLastHeartTime() - first;
        assertTrue(String.valueOf(beat), beat >= 450 && beat <= 550);

        // Pauses the activity without finishing it. The heartbeat time must then stay unchanged
        // for a second while the life name reads ON_PAUSE.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(web);
        Host.idle(100);
        long last = WebAidlService.getLastHeartTime();
        Host.idle(1000);

        assertEquals("ON_PAUSE", WebAidlService.getLastLifeName());
        assertEquals(last, WebAidlService.getLastHeartTime());
        // Closes the paused page before the test ends.
        web.finish();
        Host.idle(100);
    }

    private static Intent page(String type, String name) {
        // Builds an intent for /pages/<name>.html on the local server, with the given INTENT_TYPE
        // and "{}" as the other params.
        return new Intent(Host.app(), KRWebViewActivity.class).putExtra("INTENT_TYPE", type)
                .putExtra("INTENT_WEB_INFO", new WebViewInfo(View.VISIBLE, 1, name, "http://127.0.0.1:"
                        + Host.serverPort() + "/pages/" + name + ".html", name, true).setOtherParamsJson("{}"));
    }

    private KRWebViewActivity open(Intent page) {
        // Started from the game and idled for 300 ms. The cast fails if the page did not come to
        // the top.
        game.startActivity(page);
        Host.idle(300);
        return (KRWebViewActivity) Host.top();
    }

    private static com.kr.libcommon.web.KrJavascriptInterface bridge() {
        // These pages use the libcommon bridge under KRWebView.BRIDGE_NAME, not the account
        // centre's com.kr.sdk one.
        return (com.kr.libcommon.web.KrJavascriptInterface) shadowOf(WebPages.page())
                .getJavascriptInterface(KRWebView.BRIDGE_NAME);
    }
}
