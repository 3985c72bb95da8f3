// Stand-in for Tinker's ApplicationLike, relocated as com.krgame.tk (Tencent Tinker is not served
// here). This is a stand-in, not the library.
package com.krgame.tk.entry;

import android.app.Application;

/** Holds the application the patch layer is installed for. */
public class ApplicationLike {

    private final Application application;

    public ApplicationLike(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
