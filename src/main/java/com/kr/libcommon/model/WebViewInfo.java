/*
 * Parcelable description of one web page screen. The six constructor arguments stay fixed for the
 * object's life. refreshButtonShowed, transparentCloseButtonAlwaysShowed, showInDialog and
 * otherParamsJson are set afterwards through setters that return this for chaining. writeToParcel
 * and the Parcel constructor move all ten fields in one order: two ints, three strings, four
 * booleans as bytes, then otherParamsJson.
 */
package com.kr.libcommon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a web page screen needs, carried to KRWebViewActivity as the INTENT_WEB_INFO extra (or
 * handed to a KRWebViewDialog).
 * <ul>
 * <li>headVisibility: View.VISIBLE shows the title bar; anything else is a transparent page.</li>
 * <li>orientation: 1 portrait, otherwise landscape (or a raw ActivityInfo value for screens that
 * do not handle orientation themselves).</li>
 * <li>identifier: the open type the game names in CloseWebView; closing matches on it.</li>
 * </ul>
 */
public class WebViewInfo implements Parcelable {

    private int headVisibility;
    private int orientation;
    private String webViewTitle;
    private String url;
    private String identifier;
    private boolean isLogined;
    /**
     * True when built through the constructor; a parcel overwrites it with whatever was written.
     */
    private boolean refreshButtonShowed = true;
    private boolean transparentCloseButtonAlwaysShowed;
    private boolean showInDialog;
    /**
     * Starts as an empty string rather than null, and setOtherParamsJson keeps it non-null, so
     * getOtherParamsJson returns "" when no JSON was given.
     */
    private String otherParamsJson = "";

    /**
     * headVisibility and orientation are stored as given; nothing here checks them against View or
     * ActivityInfo constants.
     */
    public WebViewInfo(int headVisibility, int orientation, String webViewTitle, String url, String identifier, boolean isLogined) {
        this.headVisibility = headVisibility;
        this.orientation = orientation;
        this.webViewTitle = webViewTitle;
        this.url = url;
        this.identifier = identifier;
        this.isLogined = isLogined;
    }

    /**
     * This field order is the wire format and must match writeToParcel one for one, including the
     * four byte-coded booleans; a single missing or extra read shifts every later field.
     */
    protected WebViewInfo(Parcel in) {
        headVisibility = in.readInt();
        orientation = in.readInt();
        webViewTitle = in.readString();
        url = in.readString();
        identifier = in.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        isLogined = in.readByte() != 0;
        refreshButtonShowed = in.readByte() != 0;
        transparentCloseButtonAlwaysShowed = in.readByte() != 0;
        showInDialog = in.readByte() != 0;
        otherParamsJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(headVisibility);
        dest.writeInt(orientation);
        dest.writeString(webViewTitle);
        dest.writeString(url);
        dest.writeString(identifier);
        dest.writeByte((byte) (isLogined ? 1 : 0));
        dest.writeByte((byte) (refreshButtonShowed ? 1 : 0));
        dest.writeByte((byte) (transparentCloseButtonAlwaysShowed ? 1 : 0));
        dest.writeByte((byte) (showInDialog ? 1 : 0));
        dest.writeString(otherParamsJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebViewInfo> CREATOR = new Creator<WebViewInfo>() {
        @Override
        public WebViewInfo createFromParcel(Parcel in) {
            return new WebViewInfo(in);
        }

        @Override
        public WebViewInfo[] newArray(int size) {
            return new WebViewInfo[size];
        }
    };

    public int getHeadVisibility() {
        return headVisibility;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getWebViewTitle() {
        return webViewTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isLogined() {
        return isLogined;
    }

    public boolean getRefreshButtonShowed() {
        return refreshButtonShowed;
    }

    public WebViewInfo setRefreshButtonShowed(boolean refreshButtonShowed) {
        this.refreshButtonShowed = refreshButtonShowed;
        return this;
    }

    public boolean getTransparentCloseButtonAlwaysShowed() {
        return transparentCloseButtonAlwaysShowed;
    }

    public WebViewInfo setTransparentCloseButtonAlwaysShowed(boolean transparentCloseButtonAlwaysShowed) {
        this.transparentCloseButtonAlwaysShowed = transparentCloseButtonAlwaysShowed;
        return this;
    }

    public boolean isShowInDialog() {
        return showInDialog;
    }

    public WebViewInfo setShowInDialog(boolean showInDialog) {
        this.showInDialog = showInDialog;
        return this;
    }

    public String getOtherParamsJson() {
        return otherParamsJson;
    }

    public WebViewInfo setOtherParamsJson(String otherParamsJson) {
        // null is mapped to "": after setOtherParamsJson(null), getOtherParamsJson() returns "",
        // so readers need no null check.
        this.otherParamsJson = otherParamsJson == null ? "" : otherParamsJson;
        return this;
    }
}
