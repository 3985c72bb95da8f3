// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's RequestPermissionEventEntry
// (com.qiyukf.unicorn.api.event). This is a stand-in, not the library.
package com.qiyukf.unicorn.api.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The permissions the SDK asks for, and the scene asking (e.g. picking a photo). */
public class RequestPermissionEventEntry {

    private final List<String> permissionList;
    private final int scenesType;

    public RequestPermissionEventEntry(List<String> permissionList, int scenesType) {
        this.permissionList = Collections.unmodifiableList(new ArrayList<>(permissionList));
        this.scenesType = scenesType;
    }

    public List<String> getPermissionList() {
        return permissionList;
    }

    public int getScenesType() {
        return scenesType;
    }
}
