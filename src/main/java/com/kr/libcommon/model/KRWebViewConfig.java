package com.kr.libcommon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Web view settings for the customer-service page (INTENT_WEB_CONFIG extra). The repo names no
 * setting yet, so it carries none.
 */
public class KRWebViewConfig implements Parcelable {

    public KRWebViewConfig() {
    }

    protected KRWebViewConfig(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KRWebViewConfig> CREATOR = new Creator<KRWebViewConfig>() {
        @Override
        public KRWebViewConfig createFromParcel(Parcel in) {
            return new KRWebViewConfig(in);
        }

        @Override
        public KRWebViewConfig[] newArray(int size) {
            return new KRWebViewConfig[size];
        }
    };
}
