package com.kr.libcommon.tools;

import com.kr.libcommon.model.ConfingInfo;

/**
 * The ids and keys of the shipped settings (the same file as CommonUtils.getConfig()), under the
 * names the request code uses. A missing value reads as "".
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager GetInstance() {
        return instance;
    }

    public String getPackageID() {
        ConfingInfo c = CommonUtils.getConfig();
        return c == null ? "" : nonNull(c.getKr_pkg_id());
    }

    /**
     * The package id this build runs as; the same as the settings' package id.
     */
    public String getCurrentPkgId() {
        return getPackageID();
    }

    public String getGameID() {
        ConfingInfo c = CommonUtils.getConfig();
        return c == null ? "" : nonNull(c.getKr_game_id());
    }

    public String getChannelID() {
        ConfingInfo c = CommonUtils.getConfig();
        return c == null ? "" : nonNull(c.getKr_channel_id());
    }

    public String getChannelName() {
        ConfingInfo c = CommonUtils.getConfig();
        return c == null ? "" : nonNull(c.getKr_channel_name());
    }

    public String getChannelOp() {
        ConfingInfo c = CommonUtils.getConfig();
        return c == null ? "" : nonNull(c.getKr_channel_op());
    }

    public String getProductKey() {
        ConfingInfo c = CommonUtils.getConfig();
        return c == null ? "" : nonNull(c.getKr_product_key());
    }

    public String getPackageKey() {
        ConfingInfo c = CommonUtils.getConfig();
        return c == null ? "" : nonNull(c.getKr_package_key());
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
