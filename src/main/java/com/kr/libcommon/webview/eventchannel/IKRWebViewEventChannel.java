package com.kr.libcommon.webview.eventchannel;

/**
 * The channel through which a dialog web view's bridge talks to the dialog that hosts it. The
 * repo's bridge only keeps a reference to it; no event is defined yet.
 */
public interface IKRWebViewEventChannel {
}
