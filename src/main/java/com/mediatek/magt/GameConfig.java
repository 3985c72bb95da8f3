/*
 * Carries one config id and its int value across a Parcel in the same size-prefixed layout that
 * BoostRequest uses. writeToParcel writes a placeholder and both fields, then back-patches the
 * placeholder with 12, the bytes from the prefix through value. For a non-negative size,
 * readFromParcel stops once the size is used up and then resumes at the prefix position plus size,
 * so longer records are skipped over.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

public class GameConfig implements Parcelable {
    public int configId;
    public int value;

    public final void readFromParcel(Parcel parcel) {
        int pos = parcel.dataPosition();
        int size = parcel.readInt();
        if (size < 0) {
            return;
        }
        try {
            configId = parcel.readInt();
            // With size 8 only configId is read, and value keeps whatever it already held.
            if (parcel.dataPosition() - pos >= size) {
                return;
            }
            value = parcel.readInt();
            if (parcel.dataPosition() - pos >= size) {
                return;
            }
        } finally {
            parcel.setDataPosition(pos + size);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int pos = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeInt(configId);
        parcel.writeInt(value);
        int endPos = parcel.dataPosition();
        parcel.setDataPosition(pos);
        parcel.writeInt(endPos - pos);
        parcel.setDataPosition(endPos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GameConfig> CREATOR = new Parcelable.Creator<GameConfig>() {
        @Override
        public GameConfig createFromParcel(Parcel parcel) {
            GameConfig object = new GameConfig();
            object.readFromParcel(parcel);
            return object;
        }

        @Override
        public GameConfig[] newArray(int size) {
            return new GameConfig[size];
        }
    };
}
