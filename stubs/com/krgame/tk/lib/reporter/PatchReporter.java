// Stand-in for Tinker's PatchReporter, relocated as com.krgame.tk. This is a stand-in, not the library.
package com.krgame.tk.lib.reporter;

import java.io.File;

/** Told how a patch attempt ended. */
public interface PatchReporter {

    void onPatchResult(File patchFile, boolean success, long cost);
}
