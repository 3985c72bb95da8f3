package com.kr.sdk.web.chain.base;

import android.text.TextUtils;

/**
 * Names of the web page's lifecycle functions sent to the main process. A lifecycle function
 * (FUN_WEB_SHOW_SUCCESS, FUN_WEB_SHOW_FAIL, FUN_WEB_DISMISS) is joined with the intent type of the
 * page it concerns as "FUN#INTENT_TYPE", e.g. "FUN_WEB_SHOW_SUCCESS#INTENT_TYPE_ANNOUNCEMENT";
 * WebAidlService splits it back with getFun and getIntentType.
 */
public class WebBaseChain {
    public static final String SEPARATOR = "#";

    public static final String FUN_WEB_SHOW_SUCCESS = "FUN_WEB_SHOW_SUCCESS";
    public static final String FUN_WEB_SHOW_FAIL = "FUN_WEB_SHOW_FAIL";
    public static final String FUN_WEB_DISMISS = "FUN_WEB_DISMISS";

    /**
     * fun + "#" + intentType; a null or empty intentType gives fun + "#".
     */
    public static String getLifeFuncStr(String fun, String intentType) {
        return fun + SEPARATOR + (intentType == null ? "" : intentType);
    }

    /**
     * The function part of a name built by getLifeFuncStr; a name without "#" is returned as is.
     */
    public static String getFun(String lifeFuncStr) {
        if (lifeFuncStr == null) {
            return null;
        }
        int index = lifeFuncStr.indexOf(SEPARATOR);
        return index < 0 ? lifeFuncStr : lifeFuncStr.substring(0, index);
    }

    /**
     * The intent type part of a name built by getLifeFuncStr; "" when there is none.
     */
    public static String getIntentType(String lifeFuncStr) {
        if (TextUtils.isEmpty(lifeFuncStr)) {
            return "";
        }
        int index = lifeFuncStr.indexOf(SEPARATOR);
        return index < 0 ? "" : lifeFuncStr.substring(index + 1);
    }
}
