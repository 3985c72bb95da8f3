/*
 * Drives the store review request from the game activity and reads the outcome from the log lines
 * tagged KuroSDKActivity that start with "Review". The tests show that a request made while one is
 * still showing is dropped, and that a new request after the flow ends runs again. Each test
 * resets the shared steps first and stops the local SDK server afterwards.
 */
package com.eltetix.wutheringwaves.global;

import static org.junit.Assert.assertEquals;

import com.epicgames.ue4.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import host.Host;
import host.SdkServer;
import host.TestSteps;

/**
 * The store review through the served Play review library, with no Play Store on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    @Before
    public void setUp() throws Exception {
        TestSteps.reset();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    /**
     * Keeps only the message texts, in log order, so the assertions can compare the list's joined
     * text directly.
     */
    private static List<String> reviewLogs() {
        return ShadowLog.getLogsForTag("KuroSDKActivity").stream()
                .map(item -> item.msg).filter(msg -> msg.startsWith("Review")).collect(Collectors.toList());
    }

    @Test
    public void reviewFlowEndsAndASecondCallWhileShowingIsIgnored() {
        GameActivity game = (GameActivity) Host.launch(null);
        // Cleared after launch so that only lines logged by the review calls are counted.
        ShadowLog.clear();

        game.StartReview();
        // The second call comes before any idle, while the first flow is still showing, so the
        // expected list has a single "Review is showing" and a single "Review failed", not two of
        // each.
        game.StartReview();
        Host.idle(1500);

        assertEquals("[Review is showing, Review failed]", reviewLogs().toString());

        // The flow has ended, so the next call asks again.
        game.StartReview();
        Host.idle(1500);
        assertEquals("[Review is showing, Review failed, Review failed]", reviewLogs().toString());
    }
}
