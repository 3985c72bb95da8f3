// Stand-in for TikTok's share SDK Format (com.tiktok.open.sdk.share). This is a stand-in, not the
// library.
package com.tiktok.open.sdk.share;

/** How TikTok presents the shared media. */
public enum Format {
    DEFAULT,
    GREEN_SCREEN
}
