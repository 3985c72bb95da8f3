// Stand-in for Tinker's PatchResult, relocated as com.krgame.tk. This is a stand-in, not the library.
package com.krgame.tk.lib.service;

import java.io.Serializable;

/** The outcome of one patch attempt. */
public class PatchResult implements Serializable {

    public boolean isSuccess;
    public String rawPatchFilePath;
    /** The patch version (its MD5) when it was applied. */
    public String patchVersion;
    public long costTime;
    public Throwable e;

    @Override
    public String toString() {
        return "PatchResult{isSuccess=" + isSuccess + ", rawPatchFilePath=" + rawPatchFilePath
                + ", patchVersion=" + patchVersion + ", costTime=" + costTime + ", e=" + e + "}";
    }
}
