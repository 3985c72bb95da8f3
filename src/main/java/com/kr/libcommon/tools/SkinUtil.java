package com.kr.libcommon.tools;

import android.text.TextUtils;

import com.kr.libcommon.model.ConfingInfo;

/**
 * The UI skin, from the settings key "kr_skin_style"; "default" when not set.
 */
public class SkinUtil {
    public static final String SKIN_DEFAULT = "default";

    public static String getSkinStyle() {
        ConfingInfo config = CommonUtils.getConfig();
        if (config == null || TextUtils.isEmpty(config.getKr_skin_style())) {
            return SKIN_DEFAULT;
        }
        return config.getKr_skin_style();
    }
}
