/*
 * Shows a KRWebView popup on the game activity and checks two things: its web view never allows
 * mixed content, and the page's orientation applies while the popup is shown. On dismiss the game
 * gets its own orientation back.
 */
package com.kr.libcommon.web;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.webkit.WebSettings;

import com.epicgames.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/**
 * The web page popup itself, shown on the game activity.
 */
@RunWith(RobolectricTestRunner.class)
public class KRWebViewTest {

    @Test
    public void aPageBlocksMixedContentAndGivesTheOrientationBackOnClose() {
        GameActivity game = (GameActivity) Host.launch(null);
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // The game is set to sensor landscape and the page to sensor portrait, so both the change
        // and its reversal can be seen.
        KRWebView view = new KRWebView(game).setUrl("https://127.0.0.1/page.html")
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        view.setNoNeedHandleOrientation(true);
        view.showDialog();
        Host.idle(100);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getWbAgreement().getSettings().getMixedContentMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());

        view.dismissDialog();
        Host.idle(100);
        // Dismissing the popup restores the game's sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
    }
}
