// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's SDKEvents (com.qiyukf.unicorn.api.event).
// This is a stand-in, not the library.
package com.qiyukf.unicorn.api.event;

/** The app's SDK event handlers. */
public class SDKEvents {

    /** The chat screen was closed; the event is null. */
    public static final int EVENT_CHAT_CLOSED = 3;
    /** The SDK needs permissions; the event is a {@link RequestPermissionEventEntry}. */
    public static final int EVENT_REQUEST_PERMISSION = 5;

    public EventProcessFactory eventProcessFactory;
}
