// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's YSFUserInfo (com.qiyukf.unicorn.api).
// This is a stand-in, not the library.
package com.qiyukf.unicorn.api;

/** The user the chat belongs to; data is a JSON array of {key, value, label, ...} items. */
public class YSFUserInfo {

    public String userId;
    public String authToken;
    public String data;
}
