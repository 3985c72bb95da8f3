package com.kr.sdk.feature.customerservice;

/**
 * Which customer-service provider the SDK uses. Only QiYu is here: the other provider (ZhiChi)
 * is not part of this program, so it is never available.
 */
public class CustomerService {
    public static boolean isZhiChiAvailable() {
        return false;
    }
}
