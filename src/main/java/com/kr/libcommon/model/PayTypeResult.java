package com.kr.libcommon.model;

/**
 * The ways to pay a channel offers. A pay service orders with its own one, named by its pay and
 * channel names.
 */
public class PayTypeResult {

    public static class Data {

        public static class PayType {
            private final String payName;
            private final String channelName;

            public PayType(String payName, String channelName) {
                this.payName = payName;
                this.channelName = channelName;
            }

            public String getPayName() {
                return payName;
            }

            public String getChannelName() {
                return channelName;
            }
        }
    }
}
