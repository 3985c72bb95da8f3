/*
 * Passed to queryProduct; success receives a raw, untyped product List.
 */
package com.kr.libcommon.listener;

import java.util.List;

public interface IQueryProductListener {
    void onSuccess(List productList);

    void onFailed(String errorMsg);
}
