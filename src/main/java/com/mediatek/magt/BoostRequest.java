/*
 * Carries five int fields across a binder Parcel in a size-prefixed layout. writeToParcel writes a
 * placeholder int and the five fields, then back-patches the placeholder with the byte count from
 * its own start, 24 here. readFromParcel uses that count to stop early on shorter records and to
 * skip past longer ones. CREATOR builds a new instance and fills it through readFromParcel.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

public class BoostRequest implements Parcelable {
    public int mode;
    public int target;
    public int level;
    public int duration;
    public int flag;

    public final void readFromParcel(Parcel parcel) {
        int pos = parcel.dataPosition();
        int size = parcel.readInt();
        // A negative size leaves every field as it was, with the position just after the prefix.
        if (size < 0) {
            return;
        }
        try {
            mode = parcel.readInt();
            // The size counts from before the prefix, so size 12 reads mode (offset 8) and target
            // (offset 12, which meets 12) and leaves the later fields untouched.
            if (parcel.dataPosition() - pos >= size) {
                return;
            }
            target = parcel.readInt();
            if (parcel.dataPosition() - pos >= size) {
                return;
            }
            level = parcel.readInt();
            if (parcel.dataPosition() - pos >= size) {
                return;
            }
            duration = parcel.readInt();
            if (parcel.dataPosition() - pos >= size) {
                return;
            }
            flag = parcel.readInt();
            if (parcel.dataPosition() - pos >= size) {
                return;
            }
        } finally {
            // Runs on every early return too, moving past any trailing bytes that a longer record
            // carried.
            parcel.setDataPosition(pos + size);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int pos = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeInt(mode);
        parcel.writeInt(target);
        parcel.writeInt(level);
        parcel.writeInt(duration);
        parcel.writeInt(flag);
        int endPos = parcel.dataPosition();
        parcel.setDataPosition(pos);
        parcel.writeInt(endPos - pos);
        parcel.setDataPosition(endPos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BoostRequest> CREATOR = new Parcelable.Creator<BoostRequest>() {
        @Override
        public BoostRequest createFromParcel(Parcel parcel) {
            BoostRequest object = new BoostRequest();
            object.readFromParcel(parcel);
            return object;
        }

        @Override
        public BoostRequest[] newArray(int size) {
            return new BoostRequest[size];
        }
    };
}
