package com.kr.libcommon.model;

/**
 * A product as the game gets it from queryProduct: its goods id, name, description, price and
 * currency (the store's, or the server's when the store could not be asked).
 */
public class ProductInfo {
    private String goodsId;
    private String name;
    private String desc;
    private double price;
    private String currency;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
