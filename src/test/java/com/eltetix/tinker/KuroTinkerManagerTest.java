/*
 * Checks KuroTinkerManager through the native calls it makes. Loading a patch reports success or
 * failure through KuroNativeOnPatchLmpl and updates the applying version. checkTinkerLoadedLib
 * reports a code for each kind of library path. Results arrive asynchronously, so await polls the
 * call log. reinstall is public because PatchProtocolTest also uses it for a fresh patch layer.
 */
package com.eltetix.tinker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.krgame.tk.entry.ApplicationLike;
import com.krgame.tk.loader.shareutil.SharePatchFileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import host.Host;
import host.ShadowKuroTinkerManager;

/** Hot patch results reaching the engine, the version getters, and the engine library check. */
@RunWith(RobolectricTestRunner.class)
public class KuroTinkerManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The patch layer is installed once per process: install it again for this test's application. */
    public static void reinstall() throws Exception {
        // Both private static flags are set back to false by reflection, so renaming either field
        // breaks this reset.
        for (String name : new String[]{"isInstalled", "isInitCurVersion"}) {
            Field field = KuroTinkerManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        KuroTinkerManager.installTinker(new ApplicationLike(RuntimeEnvironment.getApplication()));
    }

    @Before
    public void setUp() throws Exception {
        // Reinstalling comes before launch so the patch layer belongs to this test's application.
        reinstall();
        Host.launch(null);
        GameActivity.CALLS.clear();
    }

    private static String await(Predicate<String> call) {
        // Up to 300 scans with 10 ms of looper time between them, about three seconds. Each scan
        // copies the log to an array first, so calls added during a scan do not disturb the loop.
        for (int i = 0; i < 300; i++) {
            for (String line : GameActivity.CALLS.toArray(new String[0])) {
                if (call.test(line)) {
                    return line;
                }
            }
            Host.idle(10);
        }
        // The message includes the whole log, so a failure shows what did arrive.
        throw new AssertionError("no such native call in " + GameActivity.CALLS);
    }

    @Test
    public void appliedPatchReachesTheEngineAndSetsTheVersion() throws Exception {
        File patch = dir.newFile("patch.zip");
        Files.copy(Path.of("examples/issue10/patch.zip"), patch.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Nothing is in use at first. Applying sets only the applying version, to the patch file's
        // MD5, while the in-use version stays null.
        assertNull(KuroTinkerManager.getCurUsingVersion());

        KuroTinkerManager.loadPatch(patch.getPath());

        String call = await(c -> c.startsWith("native KuroNativeOnPatchLmpl("));
        assertTrue(call, call.startsWith("native KuroNativeOnPatchLmpl(true, \"{\"msg\":\"Patch apply is success, cost: "));
        assertEquals(SharePatchFileUtil.getMD5(patch), KuroTinkerManager.getCurApplyingVersion());
        assertNull(KuroTinkerManager.getCurUsingVersion());
        // cleanPatch clears the applying version again.
        KuroTinkerManager.cleanPatch();
        assertNull(KuroTinkerManager.getCurApplyingVersion());
    }

    @Test
    public void patchThatCannotBeUnpackedOrIsNoZipSendsTheFailedMessage() throws Exception {
        File patch = dir.newFile("bad-patch.zip");
        Files.copy(Path.of("examples/issue10/bad-patch.zip"), patch.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        File text = dir.newFile("notapatch.zip");
        Files.write(text.toPath(), "not a patch".getBytes());

        // Both an archive that cannot be unpacked and a plain text file must give the same failed
        // message, with a cost in ms, and leave no applying version.
        for (File file : new File[]{patch, text}) {
            GameActivity.CALLS.clear();
            KuroTinkerManager.loadPatch(file.getPath());

            String call = await(c -> c.startsWith("native KuroNativeOnPatchLmpl("));
            assertTrue(call, call.matches("native KuroNativeOnPatchLmpl\\(false, \"\\{\"msg\":\"Patch apply is failed, cost: \\d+ ms\"}\"\\)"));
            assertNull(KuroTinkerManager.getCurApplyingVersion());
        }
    }

    @Test
    public void libCheckCodes() throws Exception {
        File lib = dir.newFile("libgame.so");
        Files.write(lib.toPath(), "engine".getBytes());
        String md5 = SharePatchFileUtil.getMD5(lib);

        // Expected codes: matching MD5 gives 0, and the upper-case MD5 gives -3, so the comparison
        // is case-sensitive. A missing file gives -2, a path under /data/app gives 1, and a blank
        // path gives -1.
        ShadowKuroTinkerManager.setLibPath(lib.getPath());
        KuroTinkerManager.checkTinkerLoadedLib(1, md5);
        KuroTinkerManager.checkTinkerLoadedLib(2, md5.toUpperCase());
        ShadowKuroTinkerManager.setLibPath(lib.getPath() + ".gone");
        KuroTinkerManager.checkTinkerLoadedLib(3, md5);
        ShadowKuroTinkerManager.setLibPath("/data/app/com.example/lib/arm64/libgame.so");
        KuroTinkerManager.checkTinkerLoadedLib(4, md5);
        ShadowKuroTinkerManager.setLibPath("  ");
        KuroTinkerManager.checkTinkerLoadedLib(5, md5);

        // Each id's code is awaited on its own, so the order in which the asynchronous results
        // arrive does not matter.
        await("native chkLibCallback(1, 0, \"\")"::equals);
        await("native chkLibCallback(2, -3, \"\")"::equals);
        await("native chkLibCallback(3, -2, \"\")"::equals);
        await("native chkLibCallback(4, 1, \"\")"::equals);
        await("native chkLibCallback(5, -1, \"\")"::equals);
    }
}
