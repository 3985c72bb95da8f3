// Stand-in for TikTok's share SDK ShareResponse (com.tiktok.open.sdk.share). This is a stand-in,
// not the library; the extra names are the stand-in's own.
package com.tiktok.open.sdk.share;

/** The result TikTok returns to the sharing app: 0 is success. */
public class ShareResponse {

    /** Extras of the result intent. The error code's presence marks a share response. */
    public static final String EXTRA_ERROR_CODE = "com.tiktok.open.sdk.share.error_code";
    public static final String EXTRA_ERROR_MSG = "com.tiktok.open.sdk.share.error_msg";

    private final int errorCode;
    private final String errorMsg;

    public ShareResponse(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
