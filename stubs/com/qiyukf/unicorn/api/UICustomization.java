// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's UICustomization (com.qiyukf.unicorn.api).
// This is a stand-in, not the library.
package com.qiyukf.unicorn.api;

/** Chat screen options. */
public class UICustomization {

    public boolean isFullScreen;
    /** 0 portrait, 1 landscape. */
    public int screenOrientation;
    public boolean disableKeyboardOnEnterConsult;
    public boolean isRobotMessageFold;
}
