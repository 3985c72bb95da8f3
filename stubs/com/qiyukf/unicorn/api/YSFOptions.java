// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's YSFOptions (com.qiyukf.unicorn.api).
// This is a stand-in, not the library.
package com.qiyukf.unicorn.api;

import com.qiyukf.unicorn.api.event.SDKEvents;

/** SDK options. */
public class YSFOptions {

    public UICustomization uiCustomization;
    public SDKEvents sdkEvents;
    /** The message template of the chat. */
    public long templateId;
}
