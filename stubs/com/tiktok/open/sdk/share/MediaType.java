// Stand-in for TikTok's share SDK MediaType (com.tiktok.open.sdk.share), which is not served here.
// This is a stand-in, not the library.
package com.tiktok.open.sdk.share;

/** The kind of media shared. */
public enum MediaType {
    IMAGE("image/*"),
    VIDEO("video/*");

    private final String mimeType;

    MediaType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The MIME type used for the share intent. */
    public String getMimeType() {
        return mimeType;
    }
}
