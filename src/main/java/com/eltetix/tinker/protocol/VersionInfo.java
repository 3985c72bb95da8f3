/*
 * One patch version's file record, publish flag, device filters and Gray numbers.
 */
package com.eltetix.tinker.protocol;

import java.util.List;

public class VersionInfo {

    public ChannelFileInfo PatchInfo;
    public boolean IsPublished;
    public int VerNum;
    public List<MobileFilter> Filters;
    public GrayInfo Gray;
}
