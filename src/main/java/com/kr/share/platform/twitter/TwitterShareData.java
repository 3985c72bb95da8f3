package com.kr.share.platform.twitter;

import com.kr.share.platform.ImageShareData;

/**
 * An image share to Twitter: optional text and the image bytes.
 */
public class TwitterShareData extends ImageShareData {
}
