/*
 * Parcelable pair of on/off switches, so the settings can travel inside an Intent extra. Each flag
 * is written as one byte, 1 for true and 0 for false, and the Parcel constructor reads the bytes
 * back in the same order, so writeToParcel and that constructor must always change together.
 */
package com.kr.libcommon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Web view settings for the customer-service page (INTENT_WEB_CONFIG extra): whether the page
 * view draws hardware accelerated and whether the title bar shows the refresh button (both on by
 * default).
 */
public class KRWebViewConfig implements Parcelable {
    /**
     * These initialisers only take effect through the no-argument constructor; the Parcel
     * constructor overwrites both flags from the parcel.
     */
    private boolean hardwareAccelerated = true;
    private boolean refreshButtonShowed = true;

    public KRWebViewConfig() {
    }

    protected KRWebViewConfig(Parcel in) {
        // Any non-zero byte reads as true, and the order must match writeToParcel:
        // hardwareAccelerated first, then refreshButtonShowed.
        hardwareAccelerated = in.readByte() != 0;
        refreshButtonShowed = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (hardwareAccelerated ? 1 : 0));
        dest.writeByte((byte) (refreshButtonShowed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild the object from an extra; newArray only
     * allocates an array of nulls.
     */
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

    public boolean isHardwareAccelerated() {
        return hardwareAccelerated;
    }

    /**
     * Setters return this so calls chain, e.g. new
     * KRWebViewConfig().setHardwareAccelerated(false).setRefreshButtonShowed(false) turns both
     * switches off.
     */
    public KRWebViewConfig setHardwareAccelerated(boolean hardwareAccelerated) {
        this.hardwareAccelerated = hardwareAccelerated;
        return this;
    }

    public boolean isRefreshButtonShowed() {
        return refreshButtonShowed;
    }

    public KRWebViewConfig setRefreshButtonShowed(boolean refreshButtonShowed) {
        this.refreshButtonShowed = refreshButtonShowed;
        return this;
    }
}
