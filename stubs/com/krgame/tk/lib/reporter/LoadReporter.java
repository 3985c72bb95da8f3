// Stand-in for Tinker's LoadReporter, relocated as com.krgame.tk. This is a stand-in, not the library.
package com.krgame.tk.lib.reporter;

import java.io.File;

/** Told, when the patch layer is installed, whether an applied patch was found and loaded. */
public interface LoadReporter {

    /** An applied patch was found and is in use. */
    int LOAD_OK = 0;
    /** No patch has been applied. */
    int LOAD_NO_PATCH = -3;
    /** A patch version is recorded but its directory is gone. */
    int LOAD_PATCH_MISSING = -4;

    void onLoadResult(File patchDirectory, int loadCode, long cost);
}
