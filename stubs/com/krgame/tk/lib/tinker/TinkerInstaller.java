// Stand-in for Tinker's TinkerInstaller, relocated as com.krgame.tk. This is a stand-in, not the
// library.
package com.krgame.tk.lib.tinker;

import android.content.Context;

import com.krgame.tk.entry.ApplicationLike;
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
import com.krgame.tk.lib.util.UpgradePatchRetry;
import com.krgame.tk.loader.shareutil.ShareTinkerLog;

import java.io.File;

/**
 * Installs the patch layer: keeps its parts, reports whether an applied patch is there, and retries
 * a patch whose applying did not finish.
 */
public class TinkerInstaller {

    private static final String TAG = "Tinker.TinkerInstaller";

    public static Tinker install(ApplicationLike applicationLike) {
        Context app = Tinker.appContext(applicationLike.getApplication());
        return install(applicationLike, new DefaultLoadReporter(app), new DefaultPatchReporter(app),
                new DefaultPatchListener(app), DefaultTinkerResultService.class, new UpgradePatch());
    }

    public static Tinker install(ApplicationLike applicationLike, LoadReporter loadReporter,
                                 PatchReporter patchReporter, PatchListener listener,
                                 Class<? extends AbstractResultService> resultServiceClass,
                                 AbstractPatch upgradePatch) {
        long begin = System.currentTimeMillis();
        Context app = Tinker.appContext(applicationLike.getApplication());
        Tinker tinker = new Tinker(app, loadReporter, patchReporter, listener, resultServiceClass, upgradePatch);
        Tinker.set(tinker);

        // This stub works out the load result itself, from whether the applied version's patch
        // directory exists, whereas Tinker reports the result its loader recorded at application
        // start and passed in with the loader's result intent.
        String version = tinker.getCurrentVersion();
        File versionDir = version == null ? null : tinker.getPatchVersionDirectory(version);
        int code = version == null ? LoadReporter.LOAD_NO_PATCH
                : versionDir.isDirectory() ? LoadReporter.LOAD_OK : LoadReporter.LOAD_PATCH_MISSING;
        loadReporter.onLoadResult(versionDir, code, System.currentTimeMillis() - begin);

        String unfinished = Tinker.takeUnfinishedPatch(app);
        if (unfinished != null) {
            if (UpgradePatchRetry.getInstance(app).isRetryEnable()) {
                ShareTinkerLog.i(TAG, "retry unfinished patch %s", unfinished);
                onReceiveUpgradePatch(app, unfinished);
            } else {
                ShareTinkerLog.i(TAG, "unfinished patch %s, retry disabled", unfinished);
            }
        }
        return tinker;
    }

    /** Hands a received patch file to the installed PatchListener. */
    public static void onReceiveUpgradePatch(Context context, String patchLocation) {
        int code = Tinker.with(context).getPatchListener().onPatchReceived(patchLocation);
        ShareTinkerLog.i(TAG, "onReceiveUpgradePatch %s: %d", patchLocation, code);
    }
}
