package com.kr.share.platform;

/**
 * An image share: optional text and the image bytes. The platforms' share data extend it.
 */
public class ImageShareData {
    private String text;
    private byte[] image;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
