package com.kr.libcommon.permissions;

import java.util.List;

/**
 * The answer to a runtime permission request made through XXPermissions.
 */
public interface OnPermission {

    /**
     * Some or all of the permissions were granted; isAll is true when every one asked for was.
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * Some permissions were refused; quick is true when the user refused for good ("don't ask
     * again"), so asking again shows nothing.
     */
    void noPermission(List<String> denied, boolean quick);
}
