package com.kr.libcommon.pay;

/**
 * Pay state shared across the SDK: the currency the store prices products in, as the last
 * product query found it.
 */
public final class KrPayHelper {
    public static final KrPayHelper INSTANCE = new KrPayHelper();

    private volatile String storeCurrency;

    private KrPayHelper() {
    }

    public String getStoreCurrency() {
        return storeCurrency;
    }

    public void setStoreCurrency(String storeCurrency) {
        this.storeCurrency = storeCurrency;
    }
}
