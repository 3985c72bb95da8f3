/*
 * Drives the bridge object that a game-opened web page gets under the name
 * WebViewJavascriptBridge, and checks the pay web activity's result-URL match. setUp starts an
 * initialised game and builds the base URL of the local pages server from Host.serverPort().
 * openPage asks the game to open event.html through a JSON request, waits, and takes the bridge
 * back from the page's shadow WebView. Each test then calls bridge methods directly, as the page's
 * script would, and reads the page's last evaluated script, the view tree or the top activity.
 * tearDown stops the SDK server after every test.
 */
package com.kr.libcommon.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.model.WebPayResult;
import com.kr.libcommon.model.WebViewInfo;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
import com.kr.sdk.web.KRWebViewActivity;
import com.kr.sdk.web.ProgressWebViewShadow;
import com.kr.sdk.web.WebPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import host.SdkServer;

/**
 * What a page opened by the game calls through window.WebViewJavascriptBridge, and the web pay
 * page closing on its result URLs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProgressWebViewShadow.class)
public class KrJavascriptInterfaceTest {
    private GameActivity game;
    private String base;

    @Before
    public void setUp() throws Exception {
        game = WebPages.startInitialised();
        // The base ends in "/pages/", so page names such as "event.html" are appended with no
        // separator.
        base = "http://127.0.0.1:" + Host.serverPort() + "/pages/";
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    /**
     * The flag goes into the JSON as a bare boolean, for example "transparent":true; the 300 ms
     * idle lets the web activity and page come up before the interface is looked up on the shadow.
     */
    private KrJavascriptInterface openPage(boolean transparent) {
        game.OpenWebView("{\"title\":\"Event\",\"url\":\"" + base + "event.html\",\"identifier\":\"event\",\"transparent\":"
                + transparent + "}");
        Host.idle(300);
        return (KrJavascriptInterface) shadowOf(WebPages.page()).getJavascriptInterface("WebViewJavascriptBridge");
    }

    @Test
    public void nativeInvokeAnswersThePage() {
        KrJavascriptInterface bridge = openPage(true);
        BridgeWebView page = WebPages.page();

        // An unknown func, here "Vibrate", is answered through onResponse with the same callback
        // id cb1 and code 1. The answer is a JSON string quoted inside the script, which is why
        // its quotes appear escaped.
        bridge.nativeInvoke("{\"event_id\":\"e1\",\"func\":\"Vibrate\",\"params\":{}}", "cb1");
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(),
                shadowOf(page).getLastEvaluatedJavascript().contains("onResponse(\"cb1\", \"{\\\"event_id\\\":\\\"e1\\\",\\\"code\\\":1,\\\"msg\\\":\\\"nativeInvoke error: func not found\\\""));

        // The request here is a JSON string wrapping the object, quoted and escaped once more, so
        // nativeInvoke is shown to accept that doubly encoded form as well.
        bridge.nativeInvoke("\"{\\\"event_id\\\":\\\"e2\\\",\\\"func\\\":\\\"ShowTransparentCloseButton\\\",\\\"params\\\":{\\\"enabled\\\":true}}\"", "cb2");
        Host.idle(50);
        // The answer for e2 has code 0, and enabled true makes the transparent close button
        // visible.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\\\"event_id\\\":\\\"e2\\\",\\\"code\\\":0"));
        // The close button's id is resolved by name at run time, so the test does not depend on
        // the generated R class.
        assertEquals(View.VISIBLE, page.getRootView().findViewById(Host.app().getResources()
                .getIdentifier("iv_trans_close", "id", Host.app().getPackageName())).getVisibility());

        // close_webview, even with empty arguments, closes the web activity, so after the idle the
        // game is on top again.
        bridge.close_webview("", "");
        Host.idle(300);
        assertTrue(Host.top() instanceof GameActivity);
    }

    @Test
    public void ageResultsOnAHostWithoutTheWebCallbacksStillAnswer() {
        // The KRWebView dialog is hosted directly on the game activity rather than on the web
        // activity.
        KRWebView view = new KRWebView(game).setUrl(base + "age.html");
        view.showDialog();
        Host.idle(100);
        KrJavascriptInterface bridge = view.getKrJavascriptInterface();
        BridgeWebView page = view.getWbAgreement();

        // Each age-verification answer still evaluates a script that names its own callback id.
        bridge.onAgeVerificationClose("", "cb1");
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"cb1\""));
        bridge.send_bizsiren_res("{\"code\":1}", "cb2");
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"cb2\""));
        bridge.send_bizsiren_res("{\"code\":0}", "cb3");
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"cb3\""));
        // By the end of these three calls the dialog is no longer showing.
        assertFalse(view.isShowing());
    }

    @Test
    public void downloadImageChecksSizeAndFormat() {
        KrJavascriptInterface bridge = openPage(false);

        // A declared size of 2097153 is refused with the too-large toast.
        bridge.download_image("{\"type\":\"base64\",\"img\":\"iVBORw0KGgo=\",\"format\":\"png\",\"size\":\"2097153\"}", "");
        Host.idle(50);
        assertEquals("The image is too large", ShadowToast.getTextOfLatestToast());

        // A small bmp image is refused as an unsupported format.
        bridge.download_image("{\"type\":\"base64\",\"img\":\"Qk0=\",\"format\":\"bmp\",\"size\":\"2\"}", "");
        Host.idle(50);
        assertEquals("This image format is not supported", ShadowToast.getTextOfLatestToast());

        // A "file" type naming a plain file, with no size given, ends in the save-failure toast.
        bridge.download_image("{\"type\":\"file\",\"img\":\"a.png\",\"format\":\"png\"}", "");
        Host.idle(50);
        assertEquals("Failed to save the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payPageClosesOnlyOnTheExactResultUrl() {
        // The pay intent carries the page info and a WebPayResult holding the success URL and the
        // failure URL, both under base.
        Intent pay = new Intent(game, KRWebViewActivity.class)
                .putExtra("INTENT_TYPE", "INTENT_TYPE_PAY")
                .putExtra("INTENT_WEB_INFO", new WebViewInfo(View.VISIBLE, 1, "Pay", base + "pay.html", "pay", true))
                .putExtra("INTENT_WEB_PAY", new WebPayResult(base + "pay/ok", base + "pay/fail"));
        game.startActivity(pay);
        Host.idle(300);
        BridgeWebView page = WebPages.page();

        // URLs that only begin with the success URL, here with a query or a fragment added, leave
        // the pay activity open.
        WebPages.load(page, base + "pay/ok?retry=1");
        WebPages.load(page, base + "pay/ok#done");
        assertTrue(Host.top() instanceof KRWebViewActivity);

        // Only the exact failure URL closes the pay activity and returns to the game.
        WebPages.load(page, base + "pay/fail");
        Host.idle(100);
        assertTrue(Host.top() instanceof GameActivity);
    }
}
