// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's EventCallback (com.qiyukf.unicorn.api.event).
// This is a stand-in, not the library.
package com.qiyukf.unicorn.api.event;

/** How an app's event handler ends an SDK event. */
public interface EventCallback<T> {

    /** The event was handled; result is what the SDK continues with. */
    void onProcessEventSuccess(T result);

    /** The event could not be handled. */
    void onProcessEventError();

    /** The app stops the SDK's action. */
    void onInterceptEvent();
}
