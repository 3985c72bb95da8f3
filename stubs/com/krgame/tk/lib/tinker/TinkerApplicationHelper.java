// Stand-in for Tinker's TinkerApplicationHelper, relocated as com.krgame.tk. This is a stand-in, not
// the library.
package com.krgame.tk.lib.tinker;

import com.krgame.tk.entry.ApplicationLike;

/** Patch facts read for an application. */
public class TinkerApplicationHelper {

    /** The applied patch version (its MD5), or null when none is applied. */
    public static String getCurrentVersion(ApplicationLike applicationLike) {
        if (applicationLike == null || applicationLike.getApplication() == null) {
            return null;
        }
        return Tinker.with(applicationLike.getApplication()).getCurrentVersion();
    }
}
