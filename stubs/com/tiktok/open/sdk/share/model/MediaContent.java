// Stand-in for TikTok's share SDK MediaContent (com.tiktok.open.sdk.share.model). This is a
// stand-in, not the library.
package com.tiktok.open.sdk.share.model;

import com.tiktok.open.sdk.share.MediaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The media to share: its type and content URI strings. */
public class MediaContent {

    private final MediaType mediaType;
    private final List<String> mediaPaths;

    public MediaContent(MediaType mediaType, ArrayList<String> mediaPaths) {
        this.mediaType = mediaType;
        this.mediaPaths = Collections.unmodifiableList(new ArrayList<>(mediaPaths));
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public List<String> getMediaPaths() {
        return mediaPaths;
    }
}
