/*
 * Checks the life of LoadingActivity, the full-screen loading activity that show or
 * KuroLoginManger.showLoading starts and that close or closeLoading ends, with getInstance
 * tracking the live screen. The tests cover back presses, fakeShow, a close issued before the
 * screen has started, and a close followed at once by a new show. In that last case the old
 * screen's late destruction must not clear the new one.
 */
package com.kr.libcommon.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.kr.sdk.tools.KuroLoginManger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/**
 * The full-screen loading screen the SDK shows over the game (KuroLoginManger.showLoading /
 * closeLoading), and its fake show.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private GameActivity game;

    @Before
    public void setUp() {
        GameActivity.CALLS.clear();
        game = (GameActivity) Host.launch(null);
    }

    @Test
    public void showKeepsTheScreenThroughBackUntilClosed() {
        KuroLoginManger.showLoading(game);
        Host.idle(100);
        assertTrue(Host.top() instanceof LoadingActivity);

        ((LoadingActivity) Host.top()).getOnBackPressedDispatcher().onBackPressed();
        Host.idle(100);
        assertTrue(Host.top() instanceof LoadingActivity);

        KuroLoginManger.closeLoading();
        Host.idle(100);
        assertTrue(Host.top() instanceof GameActivity);
        assertNull(LoadingActivity.getInstance());
    }

    @Test
    public void fakeShowAndEarlyCloseEndTheScreenAtOnce() {
        // After fakeShow and an idle, the game is still on top.
        LoadingActivity.fakeShow(game);
        Host.idle(100);
        assertTrue(Host.top() instanceof GameActivity);

        LoadingActivity.show(game);
        // The close comes before the looper has run the start, yet it still ends the pending
        // screen.
        LoadingActivity.close();
        Host.idle(100);
        assertTrue(Host.top() instanceof GameActivity);
        assertNull(LoadingActivity.getInstance());
    }

    @Test
    public void aScreenShownAfterACloseStaysUntilItsOwnClose() {
        // A close with nothing shown must not cancel the show that follows it.
        LoadingActivity.close();
        LoadingActivity.show(game);
        Host.idle(100);
        assertTrue(Host.top() instanceof LoadingActivity);

        // The new screen is created before the closed one is destroyed.
        LoadingActivity.close();
        LoadingActivity.show(game);
        Host.idle(100);
        assertTrue(Host.top() instanceof LoadingActivity);
        // getInstance points at the new screen, not at the closed one destroyed after it.
        assertSame(Host.top(), LoadingActivity.getInstance());

        LoadingActivity.close();
        Host.idle(100);
        assertTrue(Host.top() instanceof GameActivity);
    }
}
