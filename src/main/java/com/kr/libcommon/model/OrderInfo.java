/*
 * Mutable holder the game fills for one purchase. BasePayServices keeps it as the running order
 * and reads its cpOrderId and extraParams when it tells the game's pay listener how the payment
 * ended.
 */
package com.kr.libcommon.model;

/**
 * The game's order for one product.
 */
public class OrderInfo {
    /**
     * This is the id the game's pay listener gets back on both success and failure.
     */
    private String cpOrderId;
    private String productId;
    private String callbackUrl;
    /**
     * A double, so amounts such as 0.1 are not held exactly; nothing here rounds or checks the
     * price, and it reads 0.0 until set.
     */
    private double price;
    private String goodsName;
    private String goodsDesc;
    private String currency;
    /**
     * May stay null; callbackSuccess then reports an empty string to the game instead.
     */
    private String extraParams;
    /**
     * Held by reference, so changing the RoleInfo after handing it over also changes what this
     * order carries.
     */
    private RoleInfo roleInfo;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }
}
