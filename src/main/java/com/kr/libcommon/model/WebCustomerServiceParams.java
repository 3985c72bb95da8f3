package com.kr.libcommon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters of the customer-service page (INTENT_WEB_CUSTOM extra); sent to the main process as
 * Gson JSON when the page shows. The repo names no parameter yet, so it carries none.
 */
public class WebCustomerServiceParams implements Parcelable {

    public WebCustomerServiceParams() {
    }

    protected WebCustomerServiceParams(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebCustomerServiceParams> CREATOR = new Creator<WebCustomerServiceParams>() {
        @Override
        public WebCustomerServiceParams createFromParcel(Parcel in) {
            return new WebCustomerServiceParams(in);
        }

        @Override
        public WebCustomerServiceParams[] newArray(int size) {
            return new WebCustomerServiceParams[size];
        }
    };
}
