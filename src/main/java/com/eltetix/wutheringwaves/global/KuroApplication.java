package com.eltetix.wutheringwaves.global;

import android.app.Application;

import com.eltetix.tinker.KuroTinkerManager;
import com.eltetix.tinker.protocol.PatchProtocol;
import com.krgame.tk.entry.ApplicationLike;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.tools.PluginUtils;

/**
 * The app's Application. Before any activity it prepares the channel plugin (which must come
 * before onApplicationCreate), installs the patch layer and gives PatchProtocol its context.
 */
public class KuroApplication extends Application {
    public static final String CHANNEL_PLUGIN = "com.kr.sdk.tools.KRSDKManager";

    @Override
    public void onCreate() {
        super.onCreate();
        AppGlobals.init(this);
        PluginUtils.getInstance().preparePlugin(CHANNEL_PLUGIN);
        PluginUtils.getInstance().onApplicationCreate(this);
        KuroTinkerManager.installTinker(new ApplicationLike(this));
        PatchProtocol.SetContext(this);
    }
}
