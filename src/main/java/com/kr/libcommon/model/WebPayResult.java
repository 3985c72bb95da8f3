/*
 * Immutable Parcelable pair of URLs. Both fields are final and set once, either by the public
 * constructor or from a parcel.
 */
package com.kr.libcommon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The two URLs that end a web payment page (INTENT_WEB_PAY extra): loading either closes it.
 */
public class WebPayResult implements Parcelable {

    /**
     * There are no setters, so a different pair of URLs needs a new instance.
     */
    private final String successUrl;
    private final String failedUrl;

    public WebPayResult(String successUrl, String failedUrl) {
        this.successUrl = successUrl;
        this.failedUrl = failedUrl;
    }

    /**
     * Reads successUrl and then failedUrl, the same order writeToParcel writes them; a null
     * written for either comes back as null.
     */
    protected WebPayResult(Parcel in) {
        successUrl = in.readString();
        failedUrl = in.readString();
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public String getFailedUrl() {
        return failedUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(successUrl);
        dest.writeString(failedUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebPayResult> CREATOR = new Creator<WebPayResult>() {
        @Override
        public WebPayResult createFromParcel(Parcel in) {
            return new WebPayResult(in);
        }

        @Override
        public WebPayResult[] newArray(int size) {
            return new WebPayResult[size];
        }
    };
}
