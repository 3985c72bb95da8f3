package com.kr.libcommon.constants;

public interface ShareMediaType {
    String IMAGE = "IMAGE";
    String VIDEO = "VIDEO";

    String MIME_IMAGE = "image/*";
    String MIME_VIDEO = "video/*";

    static String mimeType(String mediaType) {
        if (VIDEO.equalsIgnoreCase(mediaType)) {
            return MIME_VIDEO;
        }
        return MIME_IMAGE;
    }
}
