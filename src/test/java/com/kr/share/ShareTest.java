/*
 * Robolectric tests for GameActivity's getSharePlatform and share calls, checked through the
 * native result strings in GameActivity.CALLS, the intents started towards other apps, and toasts.
 * Each test gets a fresh server, launch and init, and the FileProvider root cache is cleared
 * beforehand. Share results can arrive after work outside the main looper, so awaitCall and
 * awaitStarted alternate between idling the main looper and sleeping for 10 ms, for up to 300
 * rounds. Installed apps are simulated by registering PackageInfo entries with Robolectric's
 * package manager.
 */
package com.kr.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.epicgames.ue4.GameActivity;
import com.tiktok.open.sdk.share.ShareResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import host.Host;
import host.SdkServer;
import host.TestSteps;

/**
 * The platform list and sharing an image or a video, from the game's calls to the native results.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The bytes passed as image data in every image share.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0};

    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // Each test has its own data dir, while FileProvider keeps its roots in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Resets the shared state and starts the server before the launch and init that follow.
        TestSteps.reset();
        game = (GameActivity) Host.launch(null);
        game.init();
        Host.idle(1000);
    }

    @After
    public void tearDown() {
        // Stops the server so it does not carry into the next test.
        SdkServer.stop();
    }

    private void login() {
        TestSteps.login(game);
    }

    /**
     * Registers only a package name, which is enough for the SDK to treat that app as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(Host.app().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper (without following started intents) until a callback starts so. */
    private static String awaitCall(String prefix) throws InterruptedException {
        // About 3 s in all. CALLS is locked while it is scanned, and the first matching call in
        // recording order is returned.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (GameActivity.CALLS) {
                for (String call : GameActivity.CALLS) {
                    if (call.startsWith(prefix)) {
                        return call;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + GameActivity.CALLS);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls yield successive
     * started activities.
     */
    private static Intent awaitStarted() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Intent intent = shadowOf(Host.app()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void getSharePlatformListsTheServersPlatforms() throws Exception {
        login();

        game.getSharePlatform();

        String call = awaitCall("native KuroGetSharePlatformGlobal");
        // A success reports code 0, the platform JSON as the second argument and an empty third
        // argument.
        assertTrue(call, call.startsWith("native KuroGetSharePlatformGlobal(0, \"") && call.endsWith("\", \"\")"));
        // The JSON object is cut from the first '{' to the last '}' of the call string.
        JSONArray data = JSON.parseObject(call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1)).getJSONArray("data");
        // Entry i must have platform i + 1 and its icon under /icons/G1/ on the local server. For
        // example, entry 0 has platform 1 and icon x.png.
        String[] icons = {"x", "facebook", "ins", "tiktok", "kakaostory"};
        assertEquals(5, data.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i + 1, data.getJSONObject(i).getIntValue("platform"));
            assertEquals("http://127.0.0.1:" + Host.serverPort() + "/icons/G1/" + icons[i] + ".png",
                    data.getJSONObject(i).getString("iconUrl"));
        }
    }

    @Test
    public void getSharePlatformWithoutLoginReportsTheServersRefusal() throws Exception {
        // Without login, the list fails with code 1 and the server's status text.
        game.getSharePlatform();

        assertEquals("native KuroGetSharePlatformGlobal(1, \"status:200 msg:OK\", \"\")",
                awaitCall("native KuroGetSharePlatformGlobal"));
    }

    @Test
    public void imageToAnAppNotInstalledGives102AndTheToast() throws Exception {
        // Index 0 is unused so names[platform] lines up with platforms 1 to 4.
        String[] names = {"", "X (Twitter)", "Facebook", "Instagram", "TikTok"};
        for (int platform = 1; platform <= 4; platform++) {
            GameActivity.CALLS.clear();
            game.share("{\"platform\":" + platform + ",\"text\":\"hi\",\"mediaType\":\"IMAGE\"}", PNG);

            // Each failed share reports code 1 with its platform number, and after idling the main
            // looper it shows the "<name> is not installed" toast.
            assertTrue(awaitCall("native KuroShareResultGlobal").startsWith("native KuroShareResultGlobal(1, \"" + platform + "\", "));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(names[platform] + " is not installed", ShadowToast.getTextOfLatestToast());
        }
        // None of the four failures started any activity.
        assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void imageToAnInstalledAppSendsTheCachedFile() throws Exception {
        String[] packages = {"", "com.twitter.android", "com.facebook.katana", "com.instagram.android"};
        // For X, Facebook and Instagram in turn: the app is installed, then the share reports 0
        // and sends ACTION_SEND to that package.
        for (int platform = 1; platform <= 3; platform++) {
            install(packages[platform]);
            GameActivity.CALLS.clear();
            game.share("{\"platform\":" + platform + ",\"text\":\"hi\",\"mediaType\":\"IMAGE\"}", PNG);

            assertEquals("native KuroShareResultGlobal(0, \"" + platform + "\", \"\")", awaitCall("native KuroShareResultGlobal"));
            Intent sent = awaitStarted();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[platform], sent.getPackage());
            assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
            Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            // The image is attached as a content URI from the app's ".kr.fileprovider" authority,
            // pointing to a .png under /shareCache/.
            assertEquals("content", uri.getScheme());
            assertEquals(game.getPackageName() + ".kr.fileprovider", uri.getAuthority());
            assertTrue(uri.getPath().startsWith("/shareCache/") && uri.getPath().endsWith(".png"));
        }
        // The shared files remain in the cache directory's shareCache folder.
        File[] cached = new File(game.getCacheDir(), "shareCache").listFiles();
        assertNotNull(cached);
        assertTrue(cached.length >= 1);
    }

    @Test
    public void tiktokSendsTheRequestAndReportsItsResultIntent() throws Exception {
        install("com.zhiliaoapp.musically");
        game.share("{\"platform\":4,\"mediaType\":\"IMAGE\"}", PNG);

        Intent sent = awaitStarted();
        assertEquals("com.zhiliaoapp.musically", sent.getPackage());
        assertEquals("test-tiktok-app-key", sent.getStringExtra("com.tiktok.open.sdk.share.client_key"));
        Thread.sleep(100);

        Intent result = new Intent();
        result.putExtra(ShareResponse.EXTRA_ERROR_CODE, -4);
        result.putExtra(ShareResponse.EXTRA_ERROR_MSG, "user cancelled");
        game.onNewIntent(result);

        assertEquals("native KuroShareResultGlobal(1, \"4\", \"user cancelled\")", awaitCall("native KuroShareResultGlobal"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Share failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoInTheGamesFilesGoesByItsPathToPlatformsThatTakeVideo() throws Exception {
        install("com.instagram.android");
        install("com.zhiliaoapp.musically");
        File video = new File(game.getFilesDir(), "Saved/Movies/run-42.mp4");
        video.getParentFile().mkdirs();
        // The video file only needs to exist at that path under the game's files directory.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});

        game.share("{\"platform\":3,\"mediaType\":\"VIDEO\",\"mediaSource\":\"" + video.getPath() + "\"}", null);

        assertEquals("native KuroShareResultGlobal(0, \"3\", \"\")", awaitCall("native KuroShareResultGlobal"));
        Intent sent = awaitStarted();
        assertEquals("video/*", sent.getType());
        assertEquals("com.instagram.android", sent.getPackage());

        GameActivity.CALLS.clear();
        game.share("{\"platform\":4,\"mediaType\":\"VIDEO\",\"mediaSource\":\"" + video.getPath() + "\"}", null);
        assertEquals("com.zhiliaoapp.musically", awaitStarted().getPackage());
        Thread.sleep(100);
        Intent result = new Intent();
        result.putExtra(ShareResponse.EXTRA_ERROR_CODE, 0);
        game.onNewIntent(result);
        assertEquals("native KuroShareResultGlobal(0, \"4\", \"\")", awaitCall("native KuroShareResultGlobal"));

        GameActivity.CALLS.clear();
        game.share("{\"platform\":5,\"mediaType\":\"VIDEO\",\"mediaSource\":\"" + video.getPath() + "\"}", null);
        assertEquals("native KuroShareResultGlobal(1, \"5\", \"Platform does not support video sharing.\")",
                awaitCall("native KuroShareResultGlobal"));
    }

    @Test
    public void badJsonFailsWithoutAPlatform() throws Exception {
        game.share("not json", PNG);

        String call = awaitCall("native KuroShareResultGlobal");
        assertTrue(call, call.startsWith("native KuroShareResultGlobal(1, \"0\", "));
    }
}
