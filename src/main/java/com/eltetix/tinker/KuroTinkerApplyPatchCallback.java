/*
 * Extends the library's patch reporter so that, after its default handling, each apply outcome is
 * broadcast to KuroTinkerPatchProcReceiver in this app.
 */
package com.eltetix.tinker;

import android.content.Context;
import android.content.Intent;

import com.krgame.tk.lib.reporter.DefaultPatchReporter;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class KuroTinkerApplyPatchCallback extends DefaultPatchReporter {

    public KuroTinkerApplyPatchCallback(Context context) {
        super(context);
    }

    @Override
    public void onPatchResult(final File patchFile, final boolean success, final long cost) {
        super.onPatchResult(patchFile, success, cost);

        JSONObject objJson = new JSONObject();
        try {
            // The message is JSON text, e.g. {"msg":"Patch apply is success, cost: 120 ms"}. The
            // receiver passes this string on unchanged.
            objJson.put("msg", "Patch apply is " + (success ? "success" : "failed") + ", cost: " + cost + " ms");
        } catch (JSONException ignore) {}

        Intent intent = new Intent(KuroTinkerPatchProcReceiver.ACTION_PATCH_RESULT);
        // setClassName makes the intent explicit, so it is addressed only to this package's
        // receiver class.
        intent.setClassName(context.getPackageName(), KuroTinkerPatchProcReceiver.class.getName());
        intent.putExtra(KuroTinkerPatchProcReceiver.SUCCESS_KEY, success);
        intent.putExtra(KuroTinkerPatchProcReceiver.MSG_KEY, objJson.toString());
        context.sendBroadcast(intent);
    }
}
