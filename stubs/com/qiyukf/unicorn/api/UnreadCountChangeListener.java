// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's UnreadCountChangeListener
// (com.qiyukf.unicorn.api). This is a stand-in, not the library.
package com.qiyukf.unicorn.api;

/** Told the new unread message count. */
public interface UnreadCountChangeListener {

    void onUnreadCountChange(int count);
}
