// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's UnicornEventBase (com.qiyukf.unicorn.api.event).
// This is a stand-in, not the library.
package com.qiyukf.unicorn.api.event;

import android.content.Context;

/** An app's handler of one SDK event type. */
public interface UnicornEventBase<T> {

    void onEvent(T event, Context context, EventCallback<T> callback);
}
