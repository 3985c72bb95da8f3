/*
 * Gson-filled patch file record; IsCleanPatch compares its Md5 with the applied version.
 */
package com.eltetix.tinker.protocol;

public class ChannelFileInfo {

    public String Md5;
    public int Size;
    public String Name;
    public String DestHash;
    public String Hash;
}
