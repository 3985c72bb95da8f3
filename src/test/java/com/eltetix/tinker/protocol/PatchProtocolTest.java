/*
 * Checks PatchProtocol.CheckSoPatch, which fetches so-version.json from each configured mirror and
 * decides whether to clean the applied SO patch and load the built-in library. Tests write JSON
 * into a folder served over local HTTP, set mirror paths with SetCDNConfig, then read the decision
 * back from GetIsLoadBuiltinSo, the applying version and the cached clean info. The patch is
 * cleaned when fewer than three URLs are configured, or when the newest config holds a version
 * with this patch's MD5 and a filter matching the device.
 */
package com.eltetix.tinker.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltetix.tinker.KuroTinkerManager;
import com.eltetix.tinker.KuroTinkerManagerTest;
import com.krgame.tk.lib.tinker.Tinker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.FileServer;

/** The SO-patch clean decision against the CDN stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PatchProtocolTest {
    /**
     * Set as the current patch version and used as the published Md5, so published entries refer
     * to the applied patch.
     */
    private static final String VERSION = "0c671ec5d4f08543339a8438282dbb03";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String cdn;

    @Before
    public void setUp() throws Exception {
        // the CDN answer is kept once per process: forget it for this test
        Object[][] fields = {{"IsCdnFetched", false}, {"CachedLastSoVersion", null}, {"IsLoadBuiltinSo", true},
                {"CacheCleanPatchInfo", null}};
        // Resets four static fields by reflection: not fetched, no cached version, built-in load
        // true, and no cached clean info.
        for (Object[] f : fields) {
            Field field = PatchProtocol.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(null, f[1]);
        }
        // A fresh patch layer with this current version gives each test an applied patch to clean
        // or keep.
        KuroTinkerManagerTest.reinstall();
        Tinker.with(RuntimeEnvironment.getApplication()).setCurrentVersion(VERSION);
        // The whole temp folder is served, so mirror m maps to subfolder m.
        cdn = "http://127.0.0.1:" + FileServer.start(0, dir.getRoot().getPath());
    }

    @After
    public void tearDown() {
        FileServer.stop();
    }

    /** Publishes so-version.json for parallel "0" on mirror m, with one version of the given Md5 and filter. */
    private void publish(String mirror, int updateTime, String md5, String os, String maker, String model) throws Exception {
        // Files go under <mirror>/so/Android/, below the "/so" prefix that configure passes in.
        File file = new File(dir.getRoot(), mirror + "/so/Android/so-version.json");
        file.getParentFile().mkdirs();
        // One parallel "0" with current version 1, published, with a single filter. For example,
        // publish("a", 10, VERSION, "none", "none", "none") gives a filter this device does not
        // match.
        String json = "{\"UpdateTime\":" + updateTime + ",\"Infos\":{\"0\":{\"CurVer\":1,\"Versions\":{\"1\":{"
                + "\"PatchInfo\":{\"Md5\":\"" + md5 + "\"},\"IsPublished\":true,\"VerNum\":1,"
                + "\"Filters\":[{\"OSVersion\":\"" + os + "\",\"Manufacturer\":\"" + maker + "\",\"Model\":\"" + model + "\"}]}}}}}";
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private void configure(String... mirrors) {
        StringBuilder paths = new StringBuilder();
        for (String m : mirrors) {
            // Joins the mirror URLs with ";", so configure("a", "b") gives cdn/a;cdn/b.
            paths.append(paths.length() == 0 ? "" : ";").append(cdn).append('/').append(m);
        }
        PatchProtocol.SetContext(RuntimeEnvironment.getApplication());
        PatchProtocol.SetCDNConfig(paths.toString(), "/so", false);
    }

    @Test
    public void fewerThanThreeUrlsCleansThePatch() throws Exception {
        // With only two URLs the check sends no request at all, cleans the patch, and caches clean
        // info that contains a MobileFilter.
        publish("a", 10, VERSION, "none", "none", "none");
        configure("a", "a");

        PatchProtocol.CheckSoPatch();

        assertTrue(FileServer.requests().isEmpty());
        assertTrue(PatchProtocol.GetIsLoadBuiltinSo());
        assertNull(KuroTinkerManager.getCurApplyingVersion());
        assertTrue(PatchProtocol.GetCacheCleanPatchInfo().contains("\"MobileFilter\""));
    }

    @Test
    public void filterMatchingThisDeviceCleansThePatch() throws Exception {
        MobileFilter me = MobileFilter.GetCurMobileFilter();
        publish("a", 10, VERSION, me.OSVersion, me.Manufacturer, me.Model);
        // Three URLs to the same mirror: each is fetched, and the device-matching filter cleans
        // the patch.
        configure("a", "a", "a");

        PatchProtocol.CheckSoPatch();

        assertEquals(3, FileServer.requests().size());
        assertTrue(PatchProtocol.GetIsLoadBuiltinSo());
        assertNull(KuroTinkerManager.getCurApplyingVersion());
    }

    @Test
    public void configWithoutInfosIsSkipped() throws Exception {
        MobileFilter me = MobileFilter.GetCurMobileFilter();
        // Mirror a's filter differs only in model. Mirror b has a newer UpdateTime but no Infos
        // and is skipped, so the patch stays applied.
        publish("a", 10, VERSION, me.OSVersion, me.Manufacturer, "other-model");
        File bare = new File(dir.getRoot(), "b/so/Android/so-version.json");
        bare.getParentFile().mkdirs();
        Files.write(bare.toPath(), "{\"UpdateTime\":20}".getBytes(StandardCharsets.UTF_8));
        configure("a", "b", "a");

        PatchProtocol.CheckSoPatch();

        assertFalse(PatchProtocol.GetIsLoadBuiltinSo());
        assertEquals(VERSION, KuroTinkerManager.getCurApplyingVersion());
    }

    @Test
    public void newestConfigWithoutAMatchKeepsThePatch() throws Exception {
        MobileFilter me = MobileFilter.GetCurMobileFilter();
        // The old config matches this device but the new one, with UpdateTime 20, does not. The
        // newest decides, so the patch is kept even though mirror missing serves nothing.
        publish("old", 10, VERSION, me.OSVersion, me.Manufacturer, me.Model);
        publish("new", 20, VERSION, me.OSVersion, me.Manufacturer, "other-model");
        configure("old", "new", "missing");

        PatchProtocol.CheckSoPatch();

        assertFalse(PatchProtocol.IsCleanPatch());
        assertFalse(PatchProtocol.GetIsLoadBuiltinSo());
        assertEquals(VERSION, KuroTinkerManager.getCurApplyingVersion());
        // Nothing is cached as clean info when the patch is kept.
        assertNull(PatchProtocol.GetCacheCleanPatchInfo());
    }
}
