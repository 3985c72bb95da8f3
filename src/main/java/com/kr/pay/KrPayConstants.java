package com.kr.pay;

/**
 * Names of the Google Play pay channel.
 */
public class KrPayConstants {
    /** The channel name the SDK server and the pay events know this channel by. */
    public static final String CHANNEL_NAME = "google";
}
