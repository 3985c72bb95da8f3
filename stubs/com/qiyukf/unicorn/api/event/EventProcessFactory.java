// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's EventProcessFactory
// (com.qiyukf.unicorn.api.event). This is a stand-in, not the library.
package com.qiyukf.unicorn.api.event;

/** Gives the app's handler for an event type, or null when the app does not handle it. */
public interface EventProcessFactory {

    UnicornEventBase eventOf(int eventType);
}
