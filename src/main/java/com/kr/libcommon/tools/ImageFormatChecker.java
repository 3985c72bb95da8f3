package com.kr.libcommon.tools;

/**
 * Tells an image's format from its first bytes.
 */
public class ImageFormatChecker {

    public enum ImageFormat {
        JPG, PNG, GIF, WEBP, BMP, UNKNOWN
    }

    public static ImageFormat checkImageFormat(byte[] data) {
        if (data == null || data.length < 4) {
            return ImageFormat.UNKNOWN;
        }
        if (unsigned(data[0]) == 0xFF && unsigned(data[1]) == 0xD8 && unsigned(data[2]) == 0xFF) {
            return ImageFormat.JPG;
        }
        if (data.length >= 8 && unsigned(data[0]) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G'
                && unsigned(data[4]) == 0x0D && unsigned(data[5]) == 0x0A && unsigned(data[6]) == 0x1A && unsigned(data[7]) == 0x0A) {
            return ImageFormat.PNG;
        }
        if (data.length >= 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8'
                && (data[4] == '7' || data[4] == '9') && data[5] == 'a') {
            return ImageFormat.GIF;
        }
        if (data.length >= 12 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P') {
            return ImageFormat.WEBP;
        }
        if (data[0] == 'B' && data[1] == 'M') {
            return ImageFormat.BMP;
        }
        return ImageFormat.UNKNOWN;
    }

    private static int unsigned(byte b) {
        return b & 0xFF;
    }
}
