// Stand-in for Tinker's AbstractPatch, relocated as com.krgame.tk. This is a stand-in, not the library.
package com.krgame.tk.lib.patch;

import android.content.Context;

import com.krgame.tk.lib.service.PatchResult;

/** Applies a patch file. */
public abstract class AbstractPatch {

    /** Returns true when the patch at {@code tempPatchPath} is applied; details go to patchResult. */
    public abstract boolean tryPatch(Context context, String tempPatchPath, PatchResult patchResult);
}
