package com.kr.libcommon.model;

import java.util.List;

/**
 * The SDK server's product list: each goods id with its store product id (channelGoodsId) and the
 * server's name, description, price and currency.
 */
public class QueryProductResult {
    private int code;
    private String msg;
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        private String goodsId;
        private String channelGoodsId;
        private String name;
        private String desc;
        private double price;
        private String currency;

        public String getGoodsId() {
            return goodsId;
        }

        public String getChannelGoodsId() {
            return channelGoodsId;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public double getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }
    }
}
