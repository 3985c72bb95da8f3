package com.kr.share.platform.facebook;

import com.kr.share.platform.ImageShareData;

/**
 * An image share to Facebook: optional text and the image bytes.
 */
public class FacebookShareData extends ImageShareData {
}
