/*
 * Describes the app's expansion file: one main file whose version string equals
 * BuildConfig.VERSION_CODE and whose expected size is 921876767 bytes, exposed through the static
 * xAPKS array.
 */
package com.eltetix.wutheringwaves.global;

public class OBBData {

    public static final String AppType = "";

    public static class XAPKFile {

        public final boolean mIsMain;
        public final String mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, String fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }

    }



    public static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true,
                    "127864707",
                    921876767L
            )
    };

}
