// Stand-in for Tinker's UpgradePatch, relocated as com.krgame.tk. This is a stand-in, not the library:
// applying a patch (a zip) means keeping a copy of it (and its native libraries) under filesDir/tinker
// and recording its MD5 as the current version.
package com.krgame.tk.lib.patch;

import android.content.Context;

import com.krgame.tk.lib.service.PatchResult;
import com.krgame.tk.lib.tinker.Tinker;
import com.krgame.tk.loader.shareutil.SharePatchFileUtil;
import com.krgame.tk.loader.shareutil.ShareTinkerLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Copies the patch into filesDir/tinker/patch-&lt;md5&gt;/, unpacks its lib/ entries, and records the
 * MD5 as the current version. A file that is no zip fails like an unreadable one.
 */
public class UpgradePatch extends AbstractPatch {

    private static final String TAG = "Tinker.UpgradePatch";

    public UpgradePatch() {
    }

    /**
     * Unlike Tinker's UpgradePatch, which checks the patch's signature and tinker id against the
     * installed APK and merges its dex, library and resource diffs, this stub only checks that the
     * file is a zip, copies it and unpacks its lib/ entries as they are.
     */
    @Override
    public boolean tryPatch(Context context, String tempPatchPath, PatchResult patchResult) {
        File patchFile = new File(tempPatchPath);
        String version = SharePatchFileUtil.getMD5(patchFile);
        if (version == null) {
            patchResult.e = new FileNotFoundException("patch file missing or unreadable: " + tempPatchPath);
            ShareTinkerLog.e(TAG, "UpgradePatch tryPatch: %s", patchResult.e.getMessage());
            return false;
        }
        try (ZipFile zip = new ZipFile(patchFile)) {
            ShareTinkerLog.i(TAG, "UpgradePatch tryPatch: %d entries", zip.size());
        } catch (IOException e) {
            patchResult.e = e;
            ShareTinkerLog.e(TAG, "UpgradePatch tryPatch: not a patch: %s", e);
            return false;
        }
        Tinker tinker = Tinker.with(context);
        File versionDir = tinker.getPatchVersionDirectory(version);
        try {
            if (!versionDir.isDirectory() && !versionDir.mkdirs()) {
                throw new IOException("cannot create " + versionDir);
            }
            File copy = new File(versionDir, versionDir.getName() + ".apk");
            Files.copy(patchFile.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            unpackLibraries(copy, versionDir);
            tinker.setCurrentVersion(version);
        } catch (IOException e) {
            patchResult.e = e;
            ShareTinkerLog.e(TAG, "UpgradePatch tryPatch failed: %s", e);
            return false;
        }
        patchResult.patchVersion = version;
        ShareTinkerLog.i(TAG, "UpgradePatch tryPatch: applied version %s", version);
        return true;
    }

    /** Unpacks the zip's lib/ entries below versionDir. */
    private static void unpackLibraries(File patch, File versionDir) throws IOException {
        String root = versionDir.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(patch))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory() || !entry.getName().startsWith("lib/")) {
                    continue;
                }
                File out = new File(versionDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                File parent = out.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zip, os);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
