/*
 * Opens the QR scan-login screen with KRCommonActivity.jumpSDKActivity("20000", ...) and walks its
 * steps through Host: the CameraPermissionTips dialog, its tv_ok button, the permission answer,
 * and then the scanner, whose result is set beforehand in CaptureActivity.nextScanText. The
 * outcome is read from QRCodeLogin.lastContent, the top dialog and the latest toast. Setup clears
 * the token and lastContent, so a login or scan left by an earlier test cannot satisfy these
 * checks.
 */
package com.kr.libcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;

import com.epicgames.ue4.GameActivity;
import com.karics.library.zxing.android.CaptureActivity;
import com.karics.library.zxing.view.QRCodeLogin;
import com.kr.libcommon.dialog.CameraPermissionTips;
import com.kr.sdk.tools.KRSDKManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import host.Host;
import host.SdkServer;
import host.TestSteps;

/**
 * The QR scan-login screen the game opens with jumpSDKActivity("20000", ...): camera permission,
 * the scanner, then the login dialog (logged in) or a toast (not logged in).
 */
@RunWith(RobolectricTestRunner.class)
public class KRCommonActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSteps.reset();
        KRSDKManager.getInstance().setKrToken(null);
        QRCodeLogin.lastContent = null;
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    @Test
    public void grantingTheCameraOpensTheScannerAndTheLoginDialog() {
        // Logs in first, because only a logged-in scan goes on to the login dialog.
        TestSteps.initAndLogin();
        CaptureActivity.nextScanText = "qr-login-1";

        KRCommonActivity.jumpSDKActivity("20000", new Bundle());
        Host.idle(300);
        assertTrue(Host.topDialog() instanceof CameraPermissionTips);
        Host.click("tv_ok");
        Host.answerPermissions(true);
        Host.idle(300);

        assertEquals("qr-login-1", QRCodeLogin.lastContent);
        assertTrue(Host.topDialog() instanceof QRCodeLogin);
    }

    @Test
    public void scanWhileLoggedOutOnlyToasts() {
        // Granted before launch, so no permission tips dialog appears and the scanner runs at
        // once.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        Host.launch(null);
        CaptureActivity.nextScanText = "qr-login-2";

        KRCommonActivity.jumpSDKActivity("20000", new Bundle());
        Host.idle(300);

        // While logged out, the scanned text never reaches QRCodeLogin; only the toast answers.
        assertNull(QRCodeLogin.lastContent);
        assertEquals("Please log in first and then scan the code！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingTheCameraClosesTheScreen() {
        Host.launch(null);

        KRCommonActivity.jumpSDKActivity("20000", new Bundle());
        Host.idle(300);
        Host.click("tv_ok");
        // Refusing closes the scan screen, which leaves the game on top with no scan done.
        Host.answerPermissions(false);
        Host.idle(300);

        assertTrue(Host.top() instanceof GameActivity);
        assertNull(QRCodeLogin.lastContent);
    }
}
