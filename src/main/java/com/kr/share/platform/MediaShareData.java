package com.kr.share.platform;

/**
 * A share of a local media file: optional text, the media type (IMAGE or VIDEO) and the file's
 * path.
 */
public class MediaShareData {
    private String text;
    private String mediaType;
    private String mediaSource;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }
}
