// Stand-in for Tinker's DefaultPatchListener, relocated as com.krgame.tk. This is a stand-in, not the
// library: it applies the patch on its own worker thread instead of a patch process.
package com.krgame.tk.lib.listener;

import android.content.Context;

import com.krgame.tk.lib.patch.AbstractPatch;
import com.krgame.tk.lib.service.AbstractResultService;
import com.krgame.tk.lib.service.PatchResult;
import com.krgame.tk.lib.tinker.Tinker;
import com.krgame.tk.loader.shareutil.ShareTinkerLog;

import java.io.File;

/**
 * Accepts a patch that exists and is readable while no other patch is being applied. Applying runs
 * on a worker thread: the installed AbstractPatch tries it, then the PatchReporter and the result
 * service hear the result.
 */
public class DefaultPatchListener implements PatchListener {

    private static final String TAG = "Tinker.DefaultPatchListener";
    private static final Object LOCK = new Object();
    private static boolean running;

    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }

    @Override
    public int onPatchReceived(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || !file.canRead()) {
            ShareTinkerLog.w(TAG, "patch file %s does not exist or cannot be read", path);
            return PATCH_NOT_EXIST;
        }
        synchronized (LOCK) {
            if (running) {
                ShareTinkerLog.w(TAG, "a patch is being applied, ignore %s", path);
                return PATCH_RUNNING;
            }
            running = true;
        }
        Thread worker = new Thread(() -> {
            try {
                runPatch(file);
            } finally {
                synchronized (LOCK) {
                    running = false;
                }
            }
        }, "tinker-patch");
        worker.start();
        return PATCH_OK;
    }

    private void runPatch(File file) {
        Tinker tinker = Tinker.with(context);
        Tinker.markPatching(context, file.getPath());
        long begin = System.currentTimeMillis();
        PatchResult result = new PatchResult();
        result.rawPatchFilePath = file.getPath();
        boolean success;
        try {
            AbstractPatch patch = tinker.getUpgradePatch();
            success = patch.tryPatch(context, file.getPath(), result);
        } catch (Throwable t) {
            ShareTinkerLog.e(TAG, "patch failed: %s", t);
            result.e = t;
            success = false;
        }
        long cost = System.currentTimeMillis() - begin;
        result.isSuccess = success;
        result.costTime = cost;
        Tinker.markPatching(context, null);
        tinker.getPatchReporter().onPatchResult(file, success, cost);
        Class<? extends AbstractResultService> serviceClass = tinker.getResultServiceClass();
        try {
            AbstractResultService service = serviceClass.getDeclaredConstructor().newInstance();
            service.onPatchResult(result);
        } catch (ReflectiveOperationException e) {
            ShareTinkerLog.e(TAG, "cannot create result service %s: %s", serviceClass.getName(), e);
        }
    }
}
