/*
 * Tests the customer-service chat path. setUp logs the chat manager out, resets the chat SDK's
 * config and init, nulls QiYuSdkManager's private static qiYuSdkConfig by reflection, and saves
 * English as the language. Tests then init, and log in where needed, call openCustomerService with
 * the OPEN request, and read back what Unicorn recorded: the open count, the user info and the
 * opened source, or the native unread callback.
 */
package com.kr.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.kr.languagelib.MultiLanguageUtil;
import com.qiyukf.unicorn.api.Unicorn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;


import host.Host;
import host.SdkServer;
import host.TestSteps;

/**
 * The customer-service chat as the game reaches it: init starts the chat SDK, openCustomerService
 * opens it with the user's data, and unread counts come back through the native callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    /**
     * Every value is a string. RoleId "r7" ends up in the chat user's data.
     */
    private static final String OPEN = "{\"IsLogin\":\"1\",\"FromLogin\":\"2\",\"RoleId\":\"r7\",\"ServerId\":\"s3\","
            + "\"IsLandscape\":\"1\",\"ExtendsInfo\":\"\"}";

    @Before
    public void setUp() throws Exception {
        TestSteps.reset();
        // The chat SDK and its config entry are process-wide: start each test with neither.
        QiYuSdkManager.logout();
        Unicorn.config(null, null, null, null);
        Unicorn.initSdk();
        // The field is static, so set(null, ...) clears it for the whole process.
        Field config = QiYuSdkManager.class.getDeclaredField("qiYuSdkConfig");
        config.setAccessible(true);
        config.set(null, null);
        MultiLanguageUtil.getInstance().saveLanguage("en");
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    @Test
    public void openCustomerServiceOpensTheChatAndUnreadMessagesReachTheGame() throws Exception {
        GameActivity game = TestSteps.initAndLogin();
        String cuid = KRSDKManager.getInstance().getCuid();
        // The count is read first, so the test checks a difference of one rather than an absolute
        // value.
        int opened = Unicorn.getOpenCount();

        game.openCustomerService(OPEN);
        Host.idle(300);

        assertEquals(opened + 1, Unicorn.getOpenCount());
        assertEquals(cuid, Unicorn.getUserInfo().userId);
        // The user data is a JSON array of key/value objects, and role_id sits at index 7 in the
        // order the SDK builds it.
        JSONArray data = new JSONArray(Unicorn.getUserInfo().data);
        assertEquals("role_id", data.getJSONObject(7).getString("key"));
        assertEquals("r7", data.getJSONObject(7).getString("value"));
        assertEquals(2001L, Unicorn.getOpenedSource().groupId);
        assertEquals(3001L, Unicorn.getOpenedSource().robotId);
        // While the chat is open messages are read there; after it closes they count as unread.
        Unicorn.closeServiceActivity();
        Host.idle(100);
        // The two messages arrive after the chat has closed and reach the game as the cuid with a
        // count of 2.
        Unicorn.receiveMessages(2);
        Host.idle(100);
        assertTrue(GameActivity.CALLS.contains("native KuroCustomerServiceCallBackGlobal(\"" + cuid + "\", 2)"));
    }

    @Test
    public void availableOnlyAfterInit() {
        GameActivity game = (GameActivity) Host.launch(null);
        // Before init the chat is reported as unavailable.
        assertFalse(game.isCustomerServiceAvailable());

        game.init();
        Host.idle(1000);

        assertTrue(game.isCustomerServiceAvailable());
    }

    @Test
    public void noConfigEntryForTheLanguageLeavesTheChatClosed() {
        // With "fr" saved, the chat stays unavailable after init, and openCustomerService does not
        // open it.
        MultiLanguageUtil.getInstance().saveLanguage("fr");
        GameActivity game = TestSteps.initAndLogin();
        int opened = Unicorn.getOpenCount();

        game.openCustomerService(OPEN);
        Host.idle(300);

        assertFalse(game.isCustomerServiceAvailable());
        assertEquals(opened, Unicorn.getOpenCount());
    }
}
