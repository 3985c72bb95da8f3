package com.kr.share.platform.instagram;

import com.kr.share.platform.ImageShareData;

/**
 * An image share to Instagram: optional text and the image bytes.
 */
public class InstagramShareData extends ImageShareData {
}
