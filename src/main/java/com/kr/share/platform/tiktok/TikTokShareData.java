package com.kr.share.platform.tiktok;

/**
 * An image share to TikTok: the image bytes only, TikTok shares carry no text.
 */
public class TikTokShareData {
    private byte[] image;

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
