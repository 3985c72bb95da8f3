// Stand-in for Tinker's Tinker, relocated as com.krgame.tk. This is a stand-in, not the library: it
// keeps the installed parts and the applied patch under filesDir/tinker.
package com.krgame.tk.lib.tinker;

import android.content.Context;

import com.krgame.tk.lib.listener.DefaultPatchListener;
import com.krgame.tk.lib.listener.PatchListener;
import com.krgame.tk.lib.patch.AbstractPatch;
import com.krgame.tk.lib.patch.UpgradePatch;
import com.krgame.tk.lib.reporter.DefaultLoadReporter;
import com.krgame.tk.lib.reporter.DefaultPatchReporter;
import com.krgame.tk.lib.reporter.LoadReporter;
import com.krgame.tk.lib.reporter.PatchReporter;
import com.krgame.tk.lib.service.AbstractResultService;
import com.krgame.tk.lib.service.DefaultTinkerResultService;
import com.krgame.tk.loader.shareutil.ShareTinkerLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The patch layer of this process. Files: tinker/patch.info holds the applied version (the patch's
 * MD5), tinker/patch-&lt;version&gt;/ its copy, tinker/retry.info the patch being applied.
 */
public class Tinker {

    private static final String TAG = "Tinker.Tinker";
    private static final String PATCH_DIR = "tinker";
    private static final String INFO_FILE = "patch.info";
    private static final String RETRY_FILE = "retry.info";

    private static Tinker sInstance;

    private final Context context;
    private final LoadReporter loadReporter;
    private final PatchReporter patchReporter;
    private final PatchListener listener;
    private final Class<? extends AbstractResultService> resultServiceClass;
    private final AbstractPatch upgradePatch;

    Tinker(Context context, LoadReporter loadReporter, PatchReporter patchReporter, PatchListener listener,
           Class<? extends AbstractResultService> resultServiceClass, AbstractPatch upgradePatch) {
        this.context = context;
        this.loadReporter = loadReporter;
        this.patchReporter = patchReporter;
        this.listener = listener;
        this.resultServiceClass = resultServiceClass;
        this.upgradePatch = upgradePatch;
    }

    /** The installed instance; one with the default parts when nothing was installed. */
    public static Tinker with(Context context) {
        synchronized (Tinker.class) {
            if (sInstance == null) {
                Context app = appContext(context);
                sInstance = new Tinker(app, new DefaultLoadReporter(app), new DefaultPatchReporter(app),
                        new DefaultPatchListener(app), DefaultTinkerResultService.class, new UpgradePatch());
            }
            return sInstance;
        }
    }

    static synchronized void set(Tinker tinker) {
        sInstance = tinker;
    }

    static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    public LoadReporter getLoadReporter() {
        return loadReporter;
    }

    public PatchReporter getPatchReporter() {
        return patchReporter;
    }

    public PatchListener getPatchListener() {
        return listener;
    }

    public Class<? extends AbstractResultService> getResultServiceClass() {
        return resultServiceClass;
    }

    public AbstractPatch getUpgradePatch() {
        return upgradePatch;
    }

    public File getPatchDirectory() {
        return new File(context.getFilesDir(), PATCH_DIR);
    }

    public File getPatchVersionDirectory(String version) {
        return new File(getPatchDirectory(), "patch-" + version);
    }

    /** The applied version, or null when no patch is applied. */
    public String getCurrentVersion() {
        File info = new File(getPatchDirectory(), INFO_FILE);
        if (!info.isFile()) {
            return null;
        }
        try {
            String version = new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8).trim();
            return version.isEmpty() ? null : version;
        } catch (IOException e) {
            return null;
        }
    }

    /** Records the applied version, replacing the earlier one (whose copy is deleted). */
    public void setCurrentVersion(String version) throws IOException {
        String old = getCurrentVersion();
        File dir = getPatchDirectory();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File tmp = new File(dir, INFO_FILE + ".tmp");
        Files.write(tmp.toPath(), version.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(dir, INFO_FILE).toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (old != null && !old.equals(version)) {
            deleteRecursively(getPatchVersionDirectory(old));
        }
    }

    /** Deletes the applied patch and its version record. */
    public void cleanPatch() {
        ShareTinkerLog.i(TAG, "cleanPatch: %s", getCurrentVersion());
        deleteRecursively(getPatchDirectory());
    }

    /** Writes (or, with null, clears) the path of the patch being applied, for a retry. */
    public static void markPatching(Context context, String path) {
        File dir = with(context).getPatchDirectory();
        File retry = new File(dir, RETRY_FILE);
        try {
            if (path == null) {
                Files.deleteIfExists(retry.toPath());
            } else if (dir.isDirectory() || dir.mkdirs()) {
                Files.write(retry.toPath(), path.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            ShareTinkerLog.w(TAG, "retry record: %s", e);
        }
    }

    /** The patch whose applying did not finish, or null; the record is cleared. */
    static String takeUnfinishedPatch(Context context) {
        File retry = new File(with(context).getPatchDirectory(), RETRY_FILE);
        if (!retry.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(retry.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        } finally {
            retry.delete();
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
