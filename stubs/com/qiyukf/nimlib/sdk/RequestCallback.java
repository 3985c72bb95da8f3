// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's RequestCallback (com.qiyukf.nimlib.sdk), which
// is not served here. This is a stand-in, not the library.
package com.qiyukf.nimlib.sdk;

/** The answer to an asynchronous request. */
public interface RequestCallback<T> {

    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
