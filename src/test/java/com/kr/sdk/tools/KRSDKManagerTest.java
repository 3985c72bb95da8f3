/*
 * Covers the account jobs the game calls after login: identity getters and the joined SDK
 * parameter string, role reports to the SDK server, the exit callback, font paths, the game
 * language and the window focus reports. Each test starts from AccountSteps' reset and launches or
 * initialises the game as it needs. Results are read from GameActivity.CALLS, the server's role
 * reports, or the managers that keep the values.
 */
package com.kr.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltetix.tinker.KuroSdkTools;
import com.epicgames.ue4.GameActivity;
import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.manager.FontManager;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.DeviceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Host;
import host.SdkServer;

/**
 * The account jobs after login: identity values, role reports, exit, font, language and the
 * window focus reports, from the game's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class KRSDKManagerTest extends AccountSteps {
    /**
     * A format string whose %s is RoleLevel, so the level-1 and level-2 reports share every other
     * field.
     */
    private static final String ROLE = "{\"RoleId\":\"r1\",\"RoleName\":\"Rover\",\"ServerId\":\"s1\",\"ServerName\":\"Asia\","
            + "\"RoleLevel\":\"%s\",\"VipLevel\":\"0\",\"PartyName\":\"\",\"RoleCreateTime\":\"1700000000\","
            + "\"BalanceLevelOne\":\"10\",\"BalanceLevelTwo\":\"20\",\"SumPay\":\"0\"}";

    @Test
    public void identityValuesComeFromDeviceSettingsAndLogin() {
        GameActivity game = launchAndInit();
        // There is no access token before login.
        assertEquals(null, game.getAccessToken());
        loginWithConsent(game);

        String token = game.getAccessToken();
        // The last native call after login ends with the token as its final quoted argument.
        assertTrue(GameActivity.CALLS.get(GameActivity.CALLS.size() - 1).endsWith("\"" + token + "\")"));
        assertEquals(DeviceUtil.getDeviceID(), game.getDid());
        assertFalse(game.getDid().isEmpty());
        assertEquals("", game.getJyDid());
        assertEquals("1001", game.getPackageId());
        assertEquals("G1", game.getProjectId());
        assertEquals("1", game.getChannelId());
        assertEquals("google", game.getChannelName());
        assertEquals("google", game.getChannelOp());
        // GetSdkParam joins key=value pairs, each followed by a comma, so the string ends with a
        // comma and an empty jyDid appears as "jyDid=".
        assertEquals("channelId=1,channelName=google,did=" + game.getDid() + ",jyDid=,accessToken=" + token
                + ",projectId=G1,channelOp=google,", game.GetSdkParam());
        // KuroSdkTools' static getters agree with the game's own getters.
        assertEquals(game.getDid(), KuroSdkTools.GetDeviceID());
        assertEquals("1", KuroSdkTools.GetChannelID());
        assertEquals("google", KuroSdkTools.GetChannelName());
    }

    @Test
    public void roleReportsReachTheServerAndTheRoleIsKept() throws Exception {
        GameActivity game = launchAndInit();
        loginWithConsent(game);

        game.reportCreateRole(String.format(ROLE, "1"));
        game.reportSelectRole(String.format(ROLE, "1"));
        game.reportLevelUpRole(String.format(ROLE, "2"));
        Host.idle(1000);

        // The three requests run side by side, so they may arrive in any order.
        Map<String, JSONObject> byType = new HashMap<>();
        // The reports are keyed by type; the level-2 report is the level-up, so it is stored under
        // type "2".
        for (JSONObject report : SdkServer.roleReports(KRSDKManager.getInstance().getCuid())) {
            byType.put(report.getString("type"), report);
        }
        assertEquals(Set.of("0", "1", "2"), byType.keySet());
        assertEquals("r1", byType.get("2").getString("roleId"));
        assertEquals("2", byType.get("2").getString("roleLevel"));
        // CommonManager keeps the last role reported, which is at level 2.
        assertEquals("2", CommonManager.getInstance().getRoleInfo().getRoleLevel());
    }

    @Test
    public void exitGameReachesTheGameOnce() {
        GameActivity game = launchAndInit();

        game.exitGame();
        Host.idle(300);

        // Exactly one exit callback is recorded.
        assertEquals(1, count("native KuroExitCallBackGlobal()"));
    }

    @Test
    public void fontPathsReachFontManager() {
        GameActivity game = (GameActivity) Host.launch(null);
        // With no path set, type 1 has its built-in default.
        assertEquals("H7GBKHeavy.TTF", FontManager.getFontPath(1));

        // The type arrives as the string "2" and is stored as the int 2.
        game.setFontPath("2", "fonts/Game.ttf");

        assertEquals("fonts/Game.ttf", FontManager.getFontPath(2));
        assertEquals(2, FontManager.getFontPathType());
    }

    @Test
    public void gameLanguageIsSavedAndApplied() {
        GameActivity game = (GameActivity) Host.launch(null);

        game.notiCurrentGameLanguage("pt");
        Host.idle(100);

        // "pt" is saved as "pt-BR" and applied to the activity's resources.
        assertEquals("pt-BR", MultiLanguageUtil.getInstance().getLanguage());
        assertEquals("pt-BR", game.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
        // A new start takes it through attachBaseContext and onResume.
        GameActivity next = (GameActivity) Host.launch(null);
        // A newly launched activity picks up the saved language on its base context.
        assertEquals("pt-BR", next.getBaseContext().getResources().getConfiguration().getLocales().get(0).toLanguageTag());
    }

    @Test
    public void windowFocusIsSentOncePerChange() {
        GameActivity game = launchAndInit();
        assertTrue(game.hasWindowFocus());
        // CALLS is cleared, so only focus reports are compared from here on.
        GameActivity.CALLS.clear();

        // An activity over the game takes its focus.
        KuroLoginManger.showLoading(game);
        Host.idle(300);
        assertFalse(game.hasWindowFocus());
        // The covering activity produces exactly one report, with status "0".
        assertEquals(List.of("native ElteTixWinStateChangeCallBackGlobal(\"{\"status\":\"0\"}\")"), GameActivity.CALLS);
        // The false call repeats the current state and sends nothing. The first true sends status
        // "1", and the second true repeats it and sends nothing.
        game.onWindowFocusChanged(false);
        game.onWindowFocusChanged(true);
        game.onWindowFocusChanged(true);

        assertEquals(List.of("native ElteTixWinStateChangeCallBackGlobal(\"{\"status\":\"0\"}\")",
                "native ElteTixWinStateChangeCallBackGlobal(\"{\"status\":\"1\"}\")"), GameActivity.CALLS);
        // The loading activity is closed so that it does not stay over the game.
        KuroLoginManger.closeLoading();
        Host.idle(300);
    }
}
