/*
 * Per-parallel config holding integer-keyed VersionInfo entries; UpdateTime is copied from the
 * enclosing entry.
 */
package com.eltetix.tinker.protocol;

import java.util.Map;

public class SoVersion {

    public int UpdateTime;
    public Map<Integer, VersionInfo> Versions;
    public int CurVer;
}
