package com.kr.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.dialog.warning.WarningDialog;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.widget.jsbridge.KrJavascriptInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import host.SdkServer;
import host.TestSteps;

/**
 * The web activity's pages that talk to the main process: the account centre (showUserCenter)
 * with its logout, and the age page's back.
 */
@RunWith(RobolectricTestRunner.class)
public class KRWebViewActivityTest {
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        game = WebPages.startInitialised();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    @Test
    public void userCentreShowsTheAccountPageAndItsLogoutReachesTheGame() {
        TestSteps.login(game);
        String token = KRSDKManager.getInstance().getKrToken();
        GameActivity.CALLS.clear();

        game.showUserCenter();
        Host.idle(500);
        assertTrue(Host.top() instanceof KRWebViewActivity);
        assertEquals("INTENT_TYPE_PERSONAL", Host.top().getIntent().getStringExtra("INTENT_TYPE"));
        assertEquals(token, Host.top().getIntent().getStringExtra("INTENT_ACCESS_TOKEN_INFO"));
        String url = shadowOf(WebPages.page()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + Host.serverPort() + "/pages/account.html?")
                && url.contains("accessToken=" + token) && url.contains("productId=1001"));
        KrJavascriptInterface bridge = (KrJavascriptInterface) shadowOf(WebPages.page()).getJavascriptInterface("WebViewJavascriptBridge");

        bridge.logout("", "cb1");
        Host.idle(500);

        assertTrue(GameActivity.CALLS.contains("native KuroLogoutCallBackGlobal()"));
        assertTrue(Host.top() instanceof GameActivity);
        assertEquals(null, KRSDKManager.getInstance().getKrToken());
    }

    @Test
    public void backOnTheAgePageShowsTheWarning() {
        game.startActivity(new Intent(game, KRWebViewActivity.class)
                .putExtra("INTENT_TYPE", "INTENT_TYPE_REAL_NAME_AGE")
                .putExtra("INTENT_WEB_INFO", new WebViewInfo(View.VISIBLE, 1, "Age", "http://127.0.0.1:"
                        + Host.serverPort() + "/pages/age.html", "age", true).setOtherParamsJson("{}")));
        Host.idle(300);
        KRWebViewActivity web = (KRWebViewActivity) Host.top();

        web.getOnBackPressedDispatcher().onBackPressed();
        Host.idle(100);

        assertTrue(Host.topDialog() instanceof WarningDialog);
        assertTrue(Host.screen(), Host.screen().contains("Age verification is not finished."));
        Host.click("positiveBtn");
        assertTrue(Host.topDialog() != null && !(Host.topDialog() instanceof WarningDialog));
        assertTrue(Host.top() instanceof KRWebViewActivity);
    }
}
