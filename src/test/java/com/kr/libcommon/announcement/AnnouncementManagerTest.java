/*
 * Runs the announcement calls against an initialised game from WebPages.startInitialised, with
 * ProgressWebViewShadow installed as a Robolectric shadow. The red-point state reaches the game as
 * a recorded KuroRedPointCallBackGlobal call. The announcement page opens in KRWebViewActivity,
 * and its BridgeWebView receives the red ids through evaluated JavaScript. The page marks ids read
 * through save_redPoint on the WebViewJavascriptBridge interface. Stopping the server or making
 * WebAidlService unbindable gives the failure paths.
 */
package com.kr.libcommon.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.web.KrJavascriptInterface;
import com.kr.libcommon.widget.jsbridge.BridgeWebView;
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
 * Announcements from the game: the red points (InitializePostWebView), the announcement page
 * (OpenPostWebView, ClosePostWebView) and the red ids the page shows and marks read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProgressWebViewShadow.class)
public class AnnouncementManagerTest {
    /**
     * The red-point answer when all three ids, 1001, 1002 and 1003, are unread and showRed is
     * true.
     */
    private static final String ALL_RED = "native KuroRedPointCallBackGlobal(\"{\"showRed\":true,\"redIds\":[\"1001\",\"1002\",\"1003\"]}\")";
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
    public void initializePostWebViewSendsTheRedPointsAndARoleUpdateSendsThemAgain() {
        game.InitializePostWebView("{\"serverId\":\"s1\"}");
        Host.idle(1000);
        // Passing CALLS.toString as the message prints every recorded call if the check fails.
        assertTrue(GameActivity.CALLS.toString(), GameActivity.CALLS.contains(ALL_RED));

        // Cleared so the next check proves the role report sends the red points again, rather than
        // finding the earlier record.
        GameActivity.CALLS.clear();
        game.reportSelectRole("{\"RoleId\":\"r1\",\"RoleName\":\"Rover\",\"ServerId\":\"s1\",\"ServerName\":\"Asia\",\"RoleLevel\":\"5\","
                + "\"VipLevel\":\"0\",\"PartyName\":\"\",\"RoleCreateTime\":\"0\",\"BalanceLevelOne\":\"0\",\"BalanceLevelTwo\":\"0\",\"SumPay\":\"0\"}");
        Host.idle(1000);
        assertTrue(GameActivity.CALLS.toString(), GameActivity.CALLS.contains(ALL_RED));
    }

    @Test
    public void noRedPointWhenTheAnswerFails() {
        SdkServer.stop();

        game.InitializePostWebView("{}");
        Host.idle(1000);

        // With no answer there is no red-point callback at all, not even one with showRed false.
        assertTrue(GameActivity.CALLS.stream().noneMatch(call -> call.contains("KuroRedPointCallBackGlobal")));
    }

    @Test
    public void announcementPageGetsAndMarksTheRedIds() {
        game.InitializePostWebView("{}");
        Host.idle(1000);
        GameActivity.CALLS.clear();

        game.OpenPostWebView("notice");
        Host.idle(300);
        // The open callback comes first, with 0 and an empty message.
        assertEquals("native KuroOpenPostWebViewCallBackGlobal(0, \"\")", GameActivity.CALLS.get(0));
        assertTrue(Host.top() instanceof KRWebViewActivity);
        BridgeWebView page = WebPages.page();
        String url = shadowOf(page).getLastLoadedUrl();
        // The page type given to OpenPostWebView arrives as the type query of announcement.html.
        assertTrue(url, url.endsWith("/pages/announcement.html?type=notice"));

        WebPages.load(page, url);
        // Loading the page makes it call onCall("redPoint", ...) with the unread ids as a JSON
        // string array.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(),
                shadowOf(page).getLastEvaluatedJavascript().contains("onCall(\"redPoint\", \"[\\\"1001\\\",\\\"1002\\\",\\\"1003\\\"]\""));

        // Marking 1001 read leaves 1002 and 1003, and the game is told again with showRed still
        // true.
        bridge(page).save_redPoint("[\"1001\"]", "");
        Host.idle(300);
        assertTrue(GameActivity.CALLS.toString(), GameActivity.CALLS.contains(
                "native KuroRedPointCallBackGlobal(\"{\"showRed\":true,\"redIds\":[\"1002\",\"1003\"]}\")"));

        game.ClosePostWebView();
        Host.idle(300);
        assertTrue(Host.top() instanceof GameActivity);
    }

    @Test
    public void pageToleratesNoMainProcessAnswer() {
        game.InitializePostWebView("{}");
        Host.idle(1000);
        // Made unbindable, so the page cannot reach the main-process service for the ids.
        shadowOf(Host.app()).declareComponentUnbindable(new ComponentName(Host.app(), WebAidlService.class));

        game.OpenPostWebView("");
        Host.idle(300);
        BridgeWebView page = WebPages.page();
        WebPages.load(page, shadowOf(page).getLastLoadedUrl());

        // The page still gets an empty id list and stays open.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("onCall(\"redPoint\", \"[]\""));
        assertTrue(Host.top() instanceof KRWebViewActivity);
    }

    /**
     * Fetches the object registered under the name WebViewJavascriptBridge, which the page's
     * scripts call.
     */
    private static KrJavascriptInterface bridge(BridgeWebView page) {
        return (KrJavascriptInterface) shadowOf(page).getJavascriptInterface("WebViewJavascriptBridge");
    }
}
