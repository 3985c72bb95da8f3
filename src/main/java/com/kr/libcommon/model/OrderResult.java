package com.kr.libcommon.model;

/**
 * The SDK server's answer to an order: the SDK order number, and the product as the server sells
 * it (its store product id, channelGoodsId, and its price).
 */
public class OrderResult {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String orderNum;
        private String goodsId;
        private String channelGoodsId;
        private String price;
        private String currencyCode;

        public String getOrderNum() {
            return orderNum;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public String getChannelGoodsId() {
            return channelGoodsId;
        }

        public String getPrice() {
            return price;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }
    }
}
