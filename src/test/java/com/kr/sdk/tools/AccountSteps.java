package com.kr.sdk.tools;

import com.eltetix.wutheringwaves.global.KuroSplashActivity;
import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.dialog.ViewStack;
import com.kr.libcommon.manager.GameFocusManager;

import org.junit.After;
import org.junit.Before;


import host.Host;
import host.SdkServer;
import host.TestSteps;

/**
 * What the account tests share: a fresh start for each (the SDK's static state reset, the server
 * stand-in up with no accounts), the game launched and initialised, and a login through the
 * consent dialog.
 */
abstract class AccountSteps {
    @Before
    public void reset() throws Exception {
        KuroSplashActivity.CurrentProtocolState = false;
        GameFocusManager.setClientFocusSwitch(false);
        ViewStack.removeAll();
        SdkServer.clearAccounts();
        TestSteps.reset();
    }

    @After
    public void stopServer() {
        SdkServer.stop();
    }

    static GameActivity launchAndInit() {
        GameActivity game = (GameActivity) Host.launch(null);
        game.init();
        Host.idle(1000);
        return game;
    }

    /**
     * login, then accept all and agree on the consent dialog; the answer arrives meanwhile.
     */
    static void loginWithConsent(GameActivity game) {
        TestSteps.login(game);
    }

    /**
     * The native callbacks recorded so far whose line starts with prefix.
     */
    static long count(String prefix) {
        synchronized (GameActivity.CALLS) {
            return GameActivity.CALLS.stream().filter(call -> call.startsWith(prefix)).count();
        }
    }
}
