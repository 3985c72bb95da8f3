/*
 * Checks HttpsParam.packAccountCenterParams with no login result stored: accountType is 0 and
 * there is no puid key.
 */
package com.kr.sdk.newwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.kr.sdk.tools.KRSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import host.Host;

/**
 * The common parameters the SDK's pages and requests carry.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpsParamTest {

    @Test
    public void accountCentreParamsWithNoLoginStored() {
        Host.launch(null);
        // The game is launched first, and then any stored login result is cleared.
        KRSDKManager.getInstance().setLoginAccountResult(null);

        HashMap<String, Object> params = HttpsParam.packAccountCenterParams();
        assertEquals(0, params.get("accountType"));
        assertFalse(params.containsKey("puid"));
    }
}
