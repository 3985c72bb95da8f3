// Stand-in for Tinker's PatchListener, relocated as com.krgame.tk. This is a stand-in, not the library.
package com.krgame.tk.lib.listener;

/** Decides whether a received patch file is applied, and starts applying it. */
public interface PatchListener {

    int PATCH_OK = 0;
    int PATCH_NOT_EXIST = -2;
    int PATCH_RUNNING = -3;

    /** Returns {@link #PATCH_OK} when applying started, else why it did not. */
    int onPatchReceived(String path);
}
